package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * The object that stands for this JVM: it is exported under a fixed object
 * id, which GetJvmMoniker writes into the moniker that names it, and it is
 * registered under the names that in-process starts give it.
 */
public class Jvm
{
  static final long objectId = 0x4A564D4A564DL;

  private static Jvm current;
  private static Hashtable registered = new Hashtable();

  private Jvm()
  {
  }

  /** This JVM's object, exported under objectId on its first use. */
  static synchronized Object current()
  {
    if (current == null)
    {
      current = new Jvm();
      RemoteObjectProxy proxy = new RemoteObjectProxy(current, objectId, null);
      ServerContext.putByIpid(ComClassInfo.ACTIVATOR_IPID, proxy);
    }
    return current;
  }

  /** Registers this JVM under name and wakes those waiting for it. */
  static void register(String name)
  {
    registered.put(name, current());
    NativeInitInproc.notifyWaiters();
  }

  static Object lookup(String name)
  {
    return registered.get(name);
  }
}
