package com.lantelio.jintegra;

/**
 * The base of every proxy to a COM object.
 */
public class Dispatch
{
  static int flowFlag;
  static int traceMode;
  static int branchFlag;
  static int controlFlag;
  static int traceCount;

  static String infoText = ErrorMessages.CONFIG_VERSION;

  static Class executorClass;
  static Class executorImplClass;
  private static com.lantelio.spi.Executor threadManager;
  private static boolean threadManagerReady;

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Called first when the thread manager is set up. */
  static void initialize()
  {
  }

  static com.lantelio.spi.Executor getThreadManager()
  {
    return threadManager;
  }

  static void setThreadManager(com.lantelio.spi.Executor executor)
  {
    threadManager = executor;
  }

  static synchronized void threadManagerReady()
  {
    threadManagerReady = true;
  }

  /** The executor the library runs its tasks on, set up on first use. */
  static synchronized com.lantelio.spi.Executor getExecutor()
  {
    if (!threadManagerReady)
      java.security.AccessController.doPrivileged(new ThreadManagerInitAction());
    return threadManager;
  }

  /** References are released on the caller's thread. */
  static boolean isAsyncRelease()
  {
    return false;
  }

  /** The native (JNI) library does not load here; the library talks DCOM in Java. */
  static boolean isNativeMode()
  {
    return false;
  }
}
