package com.lantelio.jintegra;

/**
 * The native side of exporting a Java object: a thunk that the native COM
 * library makes for it. Without that library (as on this machine) no object
 * gets a thunk or a native proxy.
 */
final class NativeObjectProxy
{
  static void licenseClass(Class licensedClass)
  {
  }

  static ObjectProxy proxyFor(Object object)
  {
    return null;
  }

  /** The thunk of object for the interface iid: 0, as the library is absent. */
  static long thunkFor(Object object, String iid)
  {
    return 0L;
  }
}
