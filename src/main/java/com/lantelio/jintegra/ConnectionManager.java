package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The client's side of one OXID resolver: the remote object exporters of the
 * objects that resolver's host serves, the resolution of their OXIDs to the
 * bindings their calls go to, and the pinging that keeps their objects alive.
 */
final class ConnectionManager
{
  private static Hashtable managers = new Hashtable();
  private static Thread pinger;

  private StringBindings resolverBindings;
  private AuthInfo authInfo;
  private Hashtable exporters = new Hashtable();
  private int majorVersion = 5;
  private int minorVersion = 2;

  // the ping set: its id, the sequence of its changes and the OIDs it holds
  long setId;
  private int sequence;
  private Vector pinged = new Vector();

  private ConnectionManager(StringBindings resolverBindings, AuthInfo authInfo)
  {
    this.resolverBindings = resolverBindings;
    this.authInfo = authInfo;
  }

  /** The manager of the resolver these bindings name. */
  static ConnectionManager get(StringBindings bindings, AuthInfo authInfo)
  {
    String key = bindings.getAddress() + ' ' + bindings.getPort() + ' '
      + (authInfo == null ? 0 : System.identityHashCode(authInfo));
    synchronized (managers)
    {
      ConnectionManager cm = (ConnectionManager)managers.get(key);
      if (cm == null)
      {
        cm = new ConnectionManager(bindings, authInfo);
        managers.put(key, cm);
        startPinger();
      }
      return cm;
    }
  }

  /** The exporter of an OXID, a new one the first time. */
  RemObjExporter getExporter(long oxid)
  {
    synchronized (exporters)
    {
      Long key = new Long(oxid);
      RemObjExporter ex = (RemObjExporter)exporters.get(key);
      if (ex == null)
      {
        ex = new RemObjExporter(oxid, this);
        ex.authInfo = authInfo;
        exporters.put(key, ex);
      }
      return ex;
    }
  }

  void removeExporter(long oxid)
  {
    exporters.remove(new Long(oxid));
  }

  Object getContext()
  {
    return this;
  }

  int getMajorVersion()
  {
    return majorVersion;
  }

  int getMinorVersion()
  {
    return minorVersion;
  }

  /** Resolves the OXID of an exporter to the bindings and IRemUnknown its calls go to. */
  void connect(RemObjExporter exporter, AuthInfo authInfo) throws IOException
  {
    ResolveOxidRequest r = new ResolveOxidRequest(exporter.getExporterId());
    r.invoke(ConnectionHandler2.get(resolverBindings, ComClassInfo.IID_IOXID_RESOLVER, authInfo),
      null, 0, ComClassInfo.IID_IOXID_RESOLVER);
    exporter.setConnection(r.getIpid(), r.getStringBindings());
  }

  /**
   * Pings the OIDs held through this resolver: a complex ping when the set
   * changed since the last, a simple one when it did not.
   */
  void ping()
  {
    Vector oids = new Vector();
    for (Enumeration e = ((Hashtable)exporters.clone()).elements(); e.hasMoreElements();)
      ((RemObjExporter)e.nextElement()).collectKeysInto(oids);

    Vector added = new Vector();
    Vector deleted = new Vector();
    for (int i = 0; i < oids.size(); i++)
      if (!pinged.contains(oids.elementAt(i))) added.addElement(oids.elementAt(i));
    for (int i = 0; i < pinged.size(); i++)
      if (!oids.contains(pinged.elementAt(i))) deleted.addElement(pinged.elementAt(i));
    if (oids.size() == 0 && deleted.size() == 0)
      return;

    try
    {
      if (setId == 0 || added.size() != 0 || deleted.size() != 0)
      {
        ConnectionSet cs = new ConnectionSet(added, deleted, setId, ++sequence);
        cs.invoke(ConnectionHandler2.get(resolverBindings, ComClassInfo.IID_IOXID_RESOLVER, authInfo),
          null, 0, ComClassInfo.IID_IOXID_RESOLVER);
        setId = cs.getSetId();
        pinged = oids;
      }
      else
      {
        new PingRequest(setId).invoke(
          ConnectionHandler2.get(resolverBindings, ComClassInfo.IID_IOXID_RESOLVER, authInfo),
          null, 0, ComClassInfo.IID_IOXID_RESOLVER);
      }
    }
    catch (IOException e)
    {
      Log.logInfo(ErrorMessages.translate(ErrorMessages.UNABLE_TO_ESTABLISH_RPC_CONNECTION, this, e));
    }
  }

  private static synchronized void startPinger()
  {
    if (pinger != null)
      return;
    pinger = new Thread(new Runnable()
    {
      public void run()
      {
        while (true)
        {
          try
          {
            Thread.sleep(ComClassInfo.PONG_SLEEP_INTERVAL_MILLIS);
          }
          catch (InterruptedException e)
          {
            return;
          }
          Vector all = new Vector();
          synchronized (managers)
          {
            for (Enumeration e = managers.elements(); e.hasMoreElements();)
              all.addElement(e.nextElement());
          }
          for (int i = 0; i < all.size(); i++)
            ((ConnectionManager)all.elementAt(i)).ping();
        }
      }
    });
    pinger.setDaemon(true);
    pinger.start();
  }

  public String toString()
  {
    return String.valueOf(resolverBindings);
  }
}
