package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A client connection to a server. The connections are pooled per server and
 * authentication: one in use serves one call at a time, and is handed back
 * to the pool when the call is done. A connection binds the first interface
 * it carries and alters its context for each further one; it sends the
 * fragments of a call and hands back the fragments of its response.
 */
final class ConnectionHandler2 implements PDUFeedable {

    /** The port of a host's resolver and activator, which connections go to when the bindings name none. */
    static int defaultPort = 135;

    // every open connection, in use or not
    static Vector pool = new Vector();
    private static PDUManager transport;

    boolean inUse;

    private String host;
    private int port;
    private AuthInfo authInfo;
    private AuthBase auth;
    private OutputStream out;
    private boolean closed;

    private long callId = 1;
    private long assocGroupId;
    private long authContextId;
    private long sequence;
    private int fragSize = 5840;
    // the interfaces on this connection; the index is the context id
    private Vector interfaces = new Vector();
    // those the server has accepted
    private Vector bound = new Vector();
    private Uuid objectUuid;

    // the fragments received, per call id; a call's entry is whole once
    // its last fragment is in
    private Hashtable responses = new Hashtable();
    private Hashtable complete = new Hashtable();

    ConnectionHandler2() {
    }

    private ConnectionHandler2(String host, int port, AuthInfo authInfo) {
        this.host = host;
        this.port = port;
        this.authInfo = authInfo;
        this.auth = authInfo == null ? new NullAuth() : AuthBase.create(authInfo);
    }

    /**
     * A connection to the server of the bindings, bound to the interface:
     * one of the pool that is free, else a new one.
     */
    static ConnectionHandler2 get(StringBindings bindings, Uuid iid, AuthInfo authInfo) throws IOException {
        // the network address is "host[port]" (MS-DCOM string binding), or the host alone
        String host = bindings.getAddress();
        int port = bindings.getPort();
        int open = host.indexOf('[');
        if (open > 0 && host.endsWith("]")) {
            port = Integer.parseInt(host.substring(open + 1, host.length() - 1));
            host = host.substring(0, open);
        }
        if (port <= 0)
            port = defaultPort;
        ConnectionHandler2 handler = null;
        synchronized (pool) {
            for (int i = 0; i < pool.size() && handler == null; i++) {
                ConnectionHandler2 c = (ConnectionHandler2)pool.elementAt(i);
                if (!c.inUse && !c.closed && c.port == port && c.host.equals(host) && c.authInfo == authInfo)
                    handler = c;
            }
            if (handler != null)
                handler.inUse = true;
        }
        if (handler == null) {
            handler = new ConnectionHandler2(host, port, authInfo);
            handler.inUse = true;
            handler.out = getTransport().openConnection(host, port, -1, 0, handler);
            synchronized (pool) {
                pool.addElement(handler);
            }
        }
        try {
            handler.setInterfaceId(iid);
        } catch (IOException e) {
            handler.close();
            returnHandler(handler);
            throw e;
        } catch (RuntimeException e) {
            handler.close();
            returnHandler(handler);
            throw e;
        }
        return handler;
    }

    // the transport that opens connections: PDUManagerImpl, named here rather
    // than linked, as it builds only with the licence classes
    private static synchronized PDUManager getTransport() {
        if (transport == null)
            transport = (PDUManager)Manager.get(PDUManager.class,
                Dispatch.classForName("com.lantelio.jintegra.PDUManagerImpl"));
        return transport;
    }

    /** Hands a connection back to the pool when its call is done. */
    static void returnHandler(ConnectionHandler2 handler) {
        synchronized (pool) {
            handler.inUse = false;
            if (handler.closed)
                pool.removeElement(handler);
        }
    }

    AuthBase getAuth() {
        return auth;
    }

    // the auth context id that the verifier of each request carries
    long getSequence() {
        return authContextId;
    }

    long getCallId() {
        return callId;
    }

    // a fresh call id
    synchronized long nextCallId() {
        return callId++;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    long getAuthContextId() {
        return authContextId;
    }

    int getFragSize() {
        return fragSize;
    }

    // The presentation context of an interface, a new one the first time
    synchronized int getContextId(Uuid iid) {
        int index = interfaces.indexOf(iid);
        if (index == -1) {
            interfaces.addElement(iid);
            index = interfaces.size() - 1;
        }
        return index;
    }

    int getUuidIndex(Uuid iid) {
        return getContextId(iid);
    }

    /** The interface the next call goes to: bound now if it is not yet. */
    void setInterfaceId(Uuid iid) throws IOException {
        if (!bound.contains(iid))
            bind(iid);
    }

    void setObjectUuid(Uuid iid) throws IOException {
        objectUuid = iid;
        setInterfaceId(iid);
    }

    NDROutputStream newWriter() {
        return new NDROutputStream(true, null);
    }

    RpcChannel createReader(byte[] data) {
        return createReaderFor(data, PduHeader.isLittleEndian(data));
    }

    RpcChannel createReaderFor(byte[] data, boolean littleEndian) {
        return new RpcChannel(littleEndian, new ByteArrayInputStream(data), null);
    }

    // Binds the first interface, alters the context for the others
    private void bind(Uuid iid) throws IOException {
        IRpcCommonHeader common = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        boolean first = bound.isEmpty();
        RpcBindPdu pdu = first ? new RpcBindPdu(iid, 0, this, auth) : new RpcAlterContextPdu(iid, 0, this);
        long id = nextCallId();
        NDROutputStream writer = newWriter();
        pdu.writeBindRequest(writer);
        byte[] bytes = writer.toByteArray2();
        PduHeader.writeLengths(bytes, bytes.length, pdu.getAuthLength(), true);
        send(bytes);

        byte[] data = (byte[])takeResponses(new Long(id)).firstElement();
        RpcChannel in = createReader(data);
        PduHeader header = new PduHeader(in);
        if (header.getPacketType() == common.getValue(4)) {
            AuthBindPdu ack = new AuthBindPdu(in, header, auth);
            assocGroupId = ack.getAssociationGroup();
            authContextId = ack.getAuthContextId();
            if (ack.maxRecvFrag > 0 && ack.maxRecvFrag < fragSize)
                fragSize = ack.maxRecvFrag;
        } else if (header.getPacketType() == common.getValue(7)) {
            new AuthBindResponsePdu(in, header);
        } else {
            Log.logInfo(ErrorMessages.RPC_BIND_PROTOCOL_ERROR);
            throw new IOException(ErrorMessages.RPC_BIND_ERROR);
        }
        if (first && !(auth instanceof NullAuth))
            sendAuth3(id);
        bound.addElement(iid);
    }

    // the auth3 that carries the AUTHENTICATE of an authenticated bind; it has no response
    private void sendAuth3(long id) throws IOException {
        IRpcCommonHeader common = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        NDROutputStream token = newWriter();
        auth.writeAuthenticate(token);
        byte[] authBytes = token.toByteArray2();
        NDROutputStream writer = newWriter();
        new PduHeader(common.getValue(8), common.getValue(24) | common.getValue(25), id,
            16 + 4 + 8 + authBytes.length, authBytes.length).writeTo(writer);
        writer.writeLongTagged(id, null, null);      // PduHeader writes no call id for an auth3
        writer.writeLongTagged(0, null, null);       // pad
        writer.writeByteAligned(10, null, null);     // NTLM
        writer.writeByteAligned(2, null, null);      // connect level
        writer.writeByteAligned(0, null, null);
        writer.writeByteAligned(0, null, null);
        writer.writeLongTagged(0, null, null);       // auth context id
        writer.writeBytes(authBytes, 0, authBytes.length, null);
        send(writer.toByteArray2());
    }

    synchronized void send(byte[] data) throws IOException {
        if (closed)
            throw new IOException(ErrorMessages.RPC_CONNECTION_HANDLER_SEND_FAILED);
        out.write(data);
        out.flush();
    }

    /** The fragments of the response to a call, once the last is in. */
    Vector takeResponses(Long id) throws IOException {
        synchronized (responses) {
            while (complete.get(id) == null) {
                if (closed)
                    throw new IOException(ErrorMessages.RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED);
                try {
                    responses.wait();
                } catch (InterruptedException e) {
                    throw new IOException(e.toString());
                }
            }
            complete.remove(id);
            return (Vector)responses.remove(id);
        }
    }

    /** No response is taken for this call. */
    void release(Long id) {
        synchronized (responses) {
            responses.remove(id);
            complete.remove(id);
        }
    }

    public void newPDU(InputStream in) throws IOException {
        byte[] data = new byte[in.available()];
        int n = 0;
        while (n < data.length) {
            int r = in.read(data, n, data.length - n);
            if (r < 0)
                break;
            n += r;
        }
        Long id = new Long(PduHeader.readCallId(data, PduHeader.isLittleEndian(data)));
        synchronized (responses) {
            Vector fragments = (Vector)responses.get(id);
            if (fragments == null) {
                fragments = new Vector();
                responses.put(id, fragments);
            }
            fragments.addElement(data);
            if (PduHeader.isLastFragFlagSet(data)) {
                complete.put(id, id);
                responses.notifyAll();
            }
        }
    }

    public void connectionClosed() {
        synchronized (responses) {
            closed = true;
            responses.notifyAll();
        }
        synchronized (pool) {
            if (!inUse)
                pool.removeElement(this);
        }
    }

    private void close() {
        connectionClosed();
        try {
            out.close();
        } catch (Exception e) {
        }
    }
}
