package com.lantelio.jintegra;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * Releases the COM references that client proxies hold: when a proxy is
 * released, or when it is no longer reachable. An object reference shared
 * by several proxies is released when the last of them lets it go. The
 * listeners hear of each object released.
 */
public final class Cleaner
{
  private static Vector listeners = new Vector();
  // StdObjRef -> int[1], the proxies that hold it
  private static IdentityHashMap holders = new IdentityHashMap();
  private static ReferenceQueue queue = new ReferenceQueue();
  private static Vector tracked = new Vector();
  private static Thread reaper;

  private static final class ProxyReference extends WeakReference
  {
    StdObjRef ref;
    boolean released;

    ProxyReference(Dispatch proxy, StdObjRef ref)
    {
      super(proxy, queue);
      this.ref = ref;
    }
  }

  private Cleaner()
  {
  }

  static void addUnreferencedListener(Unreferenced listener)
  {
    listeners.addElement(listener);
  }

  /** A proxy now holds this reference. */
  static void track(Dispatch proxy, StdObjRef ref)
  {
    synchronized (holders)
    {
      int[] count = (int[])holders.get(ref);
      if (count == null)
        holders.put(ref, count = new int[1]);
      count[0]++;
    }
    tracked.addElement(new ProxyReference(proxy, ref));
    startReaper();
  }

  /**
   * Releases an object: a proxy (or what stands for one), or an object
   * reference that no proxy holds.
   */
  public static void release(Object o)
  {
    if (o instanceof RemoteObjRef)
      o = ((RemoteObjRef)o).getJintegraDispatch();
    if (o instanceof Dispatch)
    {
      Dispatch proxy = (Dispatch)o;
      for (int i = 0; i < tracked.size(); i++)
      {
        ProxyReference pr = (ProxyReference)tracked.elementAt(i);
        if (pr.get() == proxy && !pr.released)
        {
          pr.released = true;
          tracked.removeElement(pr);
          let(pr.ref);
          break;
        }
      }
    }
    else if (o instanceof StdObjRef)
    {
      boolean held;
      synchronized (holders)
      {
        held = holders.get(o) != null;
      }
      if (!held)
        releaseRef((StdObjRef)o);
    }
    else
      return;
    for (int i = 0; i < listeners.size(); i++)
      ((Unreferenced)listeners.elementAt(i)).objectUnreferenced(o);
  }

  // one holder lets the reference go; the last releases it
  private static void let(StdObjRef ref)
  {
    synchronized (holders)
    {
      int[] count = (int[])holders.get(ref);
      if (count != null && --count[0] > 0)
        return;
      holders.remove(ref);
    }
    releaseRef(ref);
  }

  private static void releaseRef(StdObjRef ref)
  {
    RemObjExporter exporter = ref.getExporter();
    if (exporter == null || ref.getCPublicRefs() <= 0)
      return;
    try
    {
      exporter.release(ref.getIpid(), ref.getOid(), ref.getCPublicRefs(), false, exporter.authInfo);
    }
    catch (Exception e)
    {
      Log.logInfo(ErrorMessages.translate(ErrorMessages.RELEASER_GOT_EXCEPTION, e, ref.getIpid()));
    }
  }

  private static synchronized void startReaper()
  {
    if (reaper != null)
      return;
    reaper = new Thread(new Runnable()
    {
      public void run()
      {
        while (true)
        {
          ProxyReference pr;
          try
          {
            pr = (ProxyReference)queue.remove();
          }
          catch (InterruptedException e)
          {
            return;
          }
          if (tracked.removeElement(pr) && !pr.released)
          {
            pr.released = true;
            let(pr.ref);
            for (int i = 0; i < listeners.size(); i++)
              ((Unreferenced)listeners.elementAt(i)).objectUnreferenced(pr.ref);
          }
        }
      }
    });
    reaper.setDaemon(true);
    reaper.start();
  }
}
