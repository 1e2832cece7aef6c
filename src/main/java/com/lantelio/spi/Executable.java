package com.lantelio.spi;

/**
 * A task handed to an Executor.
 */
public interface Executable
{
  void execute();
}
