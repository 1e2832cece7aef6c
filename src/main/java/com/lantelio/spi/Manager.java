package com.lantelio.spi;

/**
 * Finds the provider of a service: the library asks it for an
 * implementation of a service type, naming the class to fall back on.
 */
public class Manager
{
  /**
   * Returns a new instance of the fallback class when it is a concrete
   * implementation of the service type, else null (no provider).
   */
  public static Object get(Class serviceType, Class fallback)
  {
    if (fallback == null || fallback.isInterface()
        || java.lang.reflect.Modifier.isAbstract(fallback.getModifiers())
        || !serviceType.isAssignableFrom(fallback))
      return null;
    try
    {
      java.lang.reflect.Constructor c = fallback.getDeclaredConstructor(new Class[0]);
      c.setAccessible(true);
      return c.newInstance(new Object[0]);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.toString());
    }
  }
}
