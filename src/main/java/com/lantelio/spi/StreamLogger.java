package com.lantelio.spi;

import java.io.PrintStream;

/**
 * The default logger: writes each line to the stream suggested to it
 * (nothing until one is: the log is off until Log.logImmediately).
 */
public class StreamLogger implements Logger
{
  private PrintStream out;

  public synchronized void println(int level, String line)
  {
    if (out != null)
      out.println(line);
  }

  public synchronized void flush()
  {
    if (out != null)
      out.flush();
  }

  public synchronized void suggestOutput(PrintStream out)
  {
    this.out = out;
  }
}
