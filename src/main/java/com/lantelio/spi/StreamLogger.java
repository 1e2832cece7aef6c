package com.lantelio.spi;

import java.io.PrintStream;

/**
 * The default logger: writes each line to the stream suggested to it
 * (standard error until one is).
 */
public class StreamLogger implements Logger
{
  private PrintStream out = System.err;

  public synchronized void println(int level, String line)
  {
    out.println(line);
  }

  public synchronized void flush()
  {
    out.flush();
  }

  public synchronized void suggestOutput(PrintStream out)
  {
    this.out = out;
  }
}
