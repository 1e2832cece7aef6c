package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Base64;

/**
 * The server side of the client tests, from just behind the licence check:
 * this library's server (LoopbackServer), and the activation stand-in on a
 * port of its own on 127.0.0.1, which the client reaches as each host's
 * activator. Public, for the tests of ocxhost.
 */
public class Loopback
{
  private static boolean started;

  public static synchronized void start() throws IOException
  {
    if (started)
      return;
    LoopbackServer.start();
    ConnectionHandler2.defaultPort = ScmStandIn.serve(0).getLocalPort();
    started = true;
  }

  /** The OBJREF moniker of an object that this library's server exports, through interface iid (null: IDispatch). */
  public static String moniker(Object obj, String iid) throws IOException
  {
    start();
    StdObjRef ref = ServerContext.exportObject(obj, iid == null ? null : new Uuid(iid), null);
    NDROutputStream out = new NDROutputStream(true, null);
    StdObjRef.writeObjRef(out, iid == null ? ComClassInfo.IID_IDISPATCH : new Uuid(iid), ref.flags,
        ref.getCPublicRefs(), ref.getOxid(), ref.getOid(), ref.getIpid(), ref.getStringBindings());
    return Base64.getEncoder().encodeToString(out.toByteArray2());
  }
}
