package com.lantelio.spi;

import java.io.PrintStream;

/**
 * Where the library's log lines go.
 */
public interface Logger
{
  void println(int level, String line);

  void flush();

  /** The library suggests the stream that the log should go to. */
  void suggestOutput(PrintStream out);
}
