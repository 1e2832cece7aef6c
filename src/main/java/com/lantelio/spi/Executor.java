package com.lantelio.spi;

/**
 * Runs the library's tasks on threads: once, on a thread kept for a key,
 * or repeatedly.
 */
public interface Executor
{
  boolean executeOnce(Executable executable, Object key, CallerCredentials creds);

  void executeRepeatedly(Executable executable, long time);

  Object getCurrentThreadContext();

  void setCurrentThreadContext(Object key);

  void clearCurrentThreadContext();

  void releaseThreadContext(Object key);

  boolean isThreadingAvailable();

  void setIdleThreadTimeout(long time);
}
