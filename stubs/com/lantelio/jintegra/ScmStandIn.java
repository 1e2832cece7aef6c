package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Stand-in for the service control manager of a Windows host (the
 * IRemoteActivation interface that DCOM clients reach on port 135 to create
 * an object by its CLSID). It serves 127.0.0.1 on the port it is given:
 * a request for RemoteActivation (opnum 0, no object id) creates an object
 * of the class registered for the CLSID, exports it through ServerContext
 * and answers with its OXID, the bindings of this library's server, its
 * IRemUnknown and the object's OBJREF. Binds are answered as this library's
 * server answers them.
 */
public class ScmStandIn implements ConnectionHandler
{
  private static Hashtable classes = new Hashtable();

  /** The class whose instances activation by this CLSID makes. */
  public static void register(String clsid, Class objectClass)
  {
    classes.put(new Uuid(clsid), objectClass);
  }

  /** Serves 127.0.0.1 on the port (0: any free port). */
  public static ServerSocket serve(int port) throws IOException
  {
    final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    final ScmStandIn scm = new ScmStandIn();
    Thread accept = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          while (true)
          {
            Socket s = serverSocket.accept();
            s.setTcpNoDelay(true);
            PDUFeedable feedable = scm.newConnection(s.getOutputStream(), s.getInetAddress(), s.getPort());
            Thread reader = new Thread(new PDUManagerImpl(feedable, s, null));
            reader.setDaemon(true);
            reader.start();
          }
        }
        catch (IOException e)
        {
          // the socket was closed
        }
      }
    });
    accept.setDaemon(true);
    accept.start();
    return serverSocket;
  }

  public PDUFeedable newConnection(final OutputStream out, InetAddress remoteAddress, int remotePort)
  {
    // binds and the rest are answered as this library's server answers them
    final PDUFeedable delegate = new PduConnectionHandler(out, new String[] { "127.0.0.1" }, 0, remoteAddress, remotePort);
    return new PDUFeedable()
    {
      public void newPDU(InputStream in) throws IOException
      {
        byte[] pdu = new byte[in.available()];
        new java.io.DataInputStream(in).readFully(pdu);
        boolean littleEndian = PduHeader.isLittleEndian(pdu);
        RpcChannel header = new RpcChannel(littleEndian, new ByteArrayInputStream(pdu, 20, 4), null);
        int contextId = header.readWord(null, null);
        int opnum = header.readWord(null, null);
        if (pdu[2] == 0 && (pdu[3] & 0x80) == 0 && opnum == 0)
          activate(out, pdu, littleEndian, contextId);
        else
          delegate.newPDU(new ByteArrayInputStream(pdu));
      }

      public void connectionClosed()
      {
        delegate.connectionClosed();
      }
    };
  }

  // RemoteActivation: ORPCTHIS, the CLSID, then what this stand-in does not need
  private void activate(OutputStream out, byte[] pdu, boolean littleEndian, int contextId) throws IOException
  {
    RpcChannel in = new RpcChannel(littleEndian, new ByteArrayInputStream(pdu, 24, pdu.length - 24), null);
    in.readWord(null, null);
    in.readWord(null, null);
    in.readUnsignedInt(null, null);
    in.readUnsignedInt(null, null);
    in.readUuid(null, null);
    in.readUnsignedInt(null, null);
    Uuid clsid = in.readUuid(null, null);

    NDROutputStream stub = new NDROutputStream(true, null);
    stub.setFlag(true);
    stub.reserve(24);
    PduConnectionHandler.writeErrorPdu(stub, null);
    Class objectClass = (Class)classes.get(clsid);
    StdObjRef ref = null;
    long hresult = 0x80040154L; // REGDB_E_CLASSNOTREG
    if (objectClass != null)
    {
      try
      {
        ref = ServerContext.exportObject(objectClass.newInstance(), null, null); // its IDispatch
        hresult = 0;
      }
      catch (Exception e)
      {
        hresult = 0x80004005L; // E_FAIL
      }
    }
    StringBindings bindings = ServerContext.getSettings();
    stub.writeHyper(ref == null ? 0 : OxidRequestHandler.localOxid, null, null);
    stub.writePointer(null, null);
    stub.writeUnsignedInt(bindings.getEncodedLength() - 2, null, null);
    bindings.writeTo(stub);
    stub.writeUuid(ServerContext.getSessionUuid(), null);
    stub.writeUnsignedInt(1, null, null);
    stub.writeShort(5, null, null);
    stub.writeShort(2, null, null);
    stub.writeUnsignedInt(hresult, null, null);
    if (ref != null)
    {
      stub.writeUnsignedInt(1, null, null);
      stub.writePointer(null, null);
      ref.marshal(stub, ComClassInfo.IID_IDISPATCH, false);
      stub.writeUnsignedInt(1, null, null);
      stub.writeUnsignedInt(0, null, null);
    }
    byte[] body = stub.toByteArray2();

    IRpcCommonHeader common = (IRpcCommonHeader)InternalInstanciator.getObj(this);
    NDROutputStream response = new NDROutputStream(true, null);
    new PduHeader(common.getValue(1), common.getValue(26), PduHeader.readCallId(pdu, littleEndian),
      24 + body.length).writeTo(response);
    response.writeUnsignedInt(body.length, null, null);
    response.writeShort(contextId, null, null);
    response.writeByte(0, null, null);
    response.writeByte(0, null, null);
    response.writeBytes(body, 0, body.length, null);
    synchronized (out)
    {
      out.write(response.toByteArray2());
      out.flush();
    }
  }
}
