/*
 * Serves one server-side connection that is fed whole PDUs from an input stream. newPDU reads each
 * PDU and routes it by its packet type byte: bind, alter-context and authentication PDUs are
 * answered or recorded here. Request PDUs are joined by call id when fragmented, then
 * dispatchRequest hands them to one of two OxidRequestHandler targets. A bind must come before the
 * other kinds, because it records the acknowledgement and the peer's maximum receive fragment size
 * that later steps read. Replies are written to the same output stream, with sendFragments cutting
 * response bodies to fit that fragment size.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements the server-side logic for a connection
 * It performs authentication and dispatches request to the main
 * request handler
 */
class PduConnectionHandler implements PDUFeedable,PduConnection {

	private String[] serverNames;
	private int serverId;
	private OutputStream outputStream;
	/**
	 * Association group id for the next bind acknowledgement; it starts at 1 and grows by one per
	 * bind, so the first bind gets 1 and the second gets 2.
	 */
	private int nextAssocGroupId; 
	private PrintStream log;
	/**
	 * Peer's maximum receive fragment size from the last bind; sendFragments subtracts 24 from it
	 * to get the largest body chunk per response fragment.
	 */
	private int fragmentSize;
	/**
	 * Stays true until the first request without an object id, so the listener check in
	 * dispatchRequest runs at most once per connection.
	 */
	private boolean authPending;
	private String connectionName = decodeString("");
	/**
	 * Number of PDUs passed to newPDU so far; it appears only in log messages.
	 */
	private int pduCount;
	private Uuid activityId;
	private int port;
	private InetAddress remoteAddress;	
	/**
	 * Static, so every connection shares one listener list; Vector synchronizes each add, remove
	 * and element access.
	 */
	private static Vector listeners = new Vector();
	/**
	 * Set by each bind; handleAlterContext reuses its association group, and handleAuthentication
	 * and newPDU read or clear its ntlmAuth.
	 */
	private AuthBindPdu bindAck;
	/**
	 * Maps a call id, boxed as Long, to the buffer that collects that call's fragments until one
	 * with the last-fragment flag arrives.
	 */
	private Hashtable pendingFragments;
	/**
	 * Null until an authentication PDU is handled; in that case notifyListeners passes null domain
	 * and user and false for authentication.
	 */
	private CallerCredentials callerCredentials;

	/**
	 * Create an instance of PduConnectionHandler 
	 * @param outputStream The stream responses are written to
	 * @param serverNames the names of the server this instance represents
	 * @param serverId an id for this server
	 */
	PduConnectionHandler(OutputStream outputStream,String[] serverNames,int serverId,InetAddress address,int port) {
		// fragmentSize and bindAck keep their defaults until the first bind PDU is handled.
		this.serverNames = serverNames;
		this.serverId = serverId;
		this.nextAssocGroupId = 1;
		pendingFragments = new Hashtable();
		authPending = true;
		this.outputStream = outputStream;
		this.remoteAddress = address;
		this.port = port;
	}

	/**
	 * Parses the bind from a channel over the buffered PDU bytes and records the peer's maximum
	 * receive fragment size. It sends the acknowledgement before storing the bind's object id as
	 * activityId.
	 */
	private final void handleBind(RpcChannel channel) throws IOException
	{
		RpcBindPdu bind = new RpcBindPdu(channel);
		fragmentSize = bind.getMaxRecvFrag();
		sendBindAck(bind);
		activityId = bind.getObjectId();
	}

	/**
	 * The lengths are written into the finished bytes by PduHeader.writeLengths, because the total
	 * length and auth length are known only after the whole acknowledgement is serialized. The
	 * bytes are written without a flush.
	 */
	private final AuthBindPdu sendBindAck(RpcBindPdu bind) throws IOException
	{
		NDROutputStream writer = new NDROutputStream(true,log);
		bindAck = new AuthBindPdu(bind,nextAssocGroupId++,serverId+"");
		bindAck.writeTo(writer);
		byte[] bytes = writer.toByteArray2();
		PduHeader.writeLengths(bytes,bytes.length,bindAck.getAuthLength(),true);
		writer.replaceContents(bytes);
		outputStream.write(bytes);
		return bindAck;
	}
	
	/**
	 * Builds callerCredentials from the domain and user in the response PDU. Verification against
	 * bindAck's NTLM state happens only when that state and an NT response both exist; otherwise
	 * the caller is recorded as not authenticated. Each call replaces earlier credentials.
	 */
	private final void handleAuthentication(RpcChannel channel) throws IOException {
		PduHeader header = new PduHeader(channel);
		ResponsePdu auth3 = new ResponsePdu(channel,header);
		if(bindAck.ntlmAuth != null && auth3.ntResponse != null) {
			boolean authorized = bindAck.ntlmAuth.verifyResponse(
				auth3.domain,auth3.user,auth3.ntResponse,auth3.lmResponse);
			callerCredentials = new CallerCredentialsImpl(auth3.domain,auth3.user,authorized);
		} else {
			callerCredentials = new CallerCredentialsImpl(auth3.domain,auth3.user,false);
		}
	}

	private final void handleAlterContext(RpcChannel channel) throws IOException {
		PduHeader header = new PduHeader(channel);
		RpcAlterContextPdu pdu = new RpcAlterContextPdu(channel,header);
		activityId = pdu.getObjectId();
		AuthBindResponsePdu response = new AuthBindResponsePdu(pdu,bindAck.getAssociationGroup(),serverId+"");
		NDROutputStream writer = new NDROutputStream(true,log);
		response.writeTo(writer);
		byte[] bytes = writer.toByteArray2();
		PduHeader.writeLengths(bytes,bytes.length,0,true);
		writer.replaceContents(bytes);
		outputStream.write(bytes);
	}	

	static void setLog(PrintStream out) {
	}	

	/**
	 * Adds listeners of connection events.
	 */
	static void addConnectionListener(ConnectionListener listener) {
		listeners.addElement(listener);
	}
	
	/**
	 * Removes listeners.
	 */
	static void removeConnectionListener(ConnectionListener listener) {
		listeners.removeElement(listener);
	}
	
	/**
	 * Notify listeners
	 */
	private final void notifyListeners(boolean create) throws IOException {
		for(Enumeration elements = listeners.elements();elements.hasMoreElements();) {
			ConnectionListener listener = (ConnectionListener)elements.nextElement();
			if(create) {
				String domain = callerCredentials == null ? null : callerCredentials.getCallerDomain();
				String user = callerCredentials == null ? null : callerCredentials.getCallerUser();
				boolean authenticated = callerCredentials == null ? false : callerCredentials.isCallerAuthenticated();
				if(!listener.newConnection(remoteAddress,domain,user,authenticated)) {
					throw new IOException(ErrorMessages.CONNECTION_LISTENER_REJECTED_CONNECTION);
				}
			} else {
				listener.connectionClosed(remoteAddress);				
			}
		}		
	}
	
	/**
	 * Reads the request header fields in wire order: alloc hint, context id and opnum, then the
	 * optional object id and activity block, and aligns before the body.
	 */
	private final void dispatchRequest(RpcChannel channel) throws IOException {
		PduHeader header = new PduHeader(channel);
		long allocHint = channel.readUnsignedInt(decodeString(""),decodeString(""));
		int contextId = channel.readWord(decodeString(""),decodeString(""));
		int opnum = channel.readWord(decodeString(""),decodeString(""));
		
		Uuid objectId = null;
		// This local shadows the activityId field and stays null unless the header has an object
		// uuid, so the id recorded at bind or alter-context is not passed on from here.
		Uuid activityId = null;
		
		if(header.hasObjectUuid()) {
			objectId = channel.readUuid(decodeString(""),decodeString(""));
			channel.alignRead(true);	
			activityId = readActivityId(channel);
		}
		
		channel.alignRead(true);
		// Requests that carry an object id go to objectExporter together with the caller
		// credentials, and they skip the listener check.
		if (objectId != null) {
			connectionName = ErrorMessages.PRODUCT_NAME+decodeString("");
			OxidRequestHandler.objectExporter.handleRequest(this,channel,opnum,
				header.getCallId(),contextId,objectId,activityId,header.getAuthLength(),callerCredentials,log);
			return;
		}	
		// If a listener rejects the connection, the IOException leaves through newPDU and this
		// request is not handled.
		if (authPending) {
			connectionName = ErrorMessages.PRODUCT_NAME+decodeString("");
			authPending = false;
			notifyListeners(true);
		}
		OxidRequestHandler.instance.handleRequest(this,channel,opnum,
			header.getCallId(),contextId,objectId,activityId,header.getAuthLength(),log);
	}

	/**
	 * Walks the activity block: it skips two tags and two words, then two ints, and keeps the next
	 * uuid. If the following int is non-zero, it reads an entry count and skips each entry's two
	 * uuids and its size-prefixed bytes, then aligns to 8. Only the kept uuid is returned.
	 */
	private final Uuid readActivityId(RpcChannel channel) throws IOException {
		channel.readTag(decodeString(""));
		channel.readTag(decodeString(""));
		channel.readWord(decodeString(""),decodeString(""));
		channel.readWord(decodeString(""),decodeString(""));
		channel.end();

		channel.readUnsignedInt(decodeString(""),decodeString(""));
		channel.readUnsignedInt(decodeString(""),decodeString(""));

		Uuid uuid = channel.readUuid(decodeString(""),decodeString(""));
		if(channel.readUnsignedInt(decodeString(""),decodeString("")) != 0) {
			channel.readTag(decodeString(""));
			long count = channel.readUnsignedInt(decodeString(""),decodeString(""));
			channel.readUnsignedInt(decodeString(""),decodeString(""));

			for(int i=0;i<count;i++) {
				channel.readTag(decodeString(""));
				channel.readUuid(decodeString(""),decodeString(""));
				long size = channel.readUnsignedInt(decodeString(""),decodeString(""));
				channel.readUuid(decodeString(""),decodeString(""));
				channel.readUnsignedInt(decodeString(""),decodeString(""));
				// The buffer is capped at 4096 bytes and reused; for example, a size of 10000 is
				// read as chunks of 4096, 4096 and 1808.
				byte[] buffer = new byte[(int)Math.min(size,4096)];
				for(long remaining = size; remaining > 0;) {
					int n = (int)Math.min(remaining,buffer.length);
					channel.readFully(buffer,0,n,decodeString(""));
					remaining -= n;
				}
			}
			channel.alignTo(8);
			channel.end();
		}
		channel.end();
		return uuid;
	}

		
	public void connectionClosed() {
	}
	
	/**
	 * This method is called to notify the instance of a newly received PDU
	 */
	public void newPDU(InputStream in) throws IOException {
		IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		pduCount++;
		RpcChannel channel = new RpcChannel(true,in,log);
		// A fixed-size prefix, sized by commonHeader.getValue(21), is read first so readFragLength
		// can take the full fragment length from it.
		byte[] buffer = new byte[commonHeader.getValue(21)];
		channel.readFully(buffer,0,buffer.length,null);
		
		// read context identifier
		int fragLength = PduHeader.readFragLength(buffer,true);
		byte[] pdu = new byte[fragLength];
		// A fragment length smaller than the prefix already read is logged and the prefix is
		// pushed back; this PDU is then dropped.
		if(fragLength < buffer.length) {
			Object[] params = new Object[]{connectionName,Integer.toString(pduCount),
				Integer.toString(buffer.length),Integer.toString(fragLength)};
			Log.logInfo(ErrorMessages.translate(ErrorMessages.PDU_HEADER_LARGER_THAN_BODY,params));
			channel.pushBack(buffer);
			return;
		}
			
		// After the copy, pdu holds exactly fragLength bytes: the prefix followed by the rest read
		// from the stream.
		System.arraycopy(buffer,0,pdu,0,buffer.length);
		channel.readFully(pdu,buffer.length,pdu.length-buffer.length,null);
		
		int packetType = PduHeader.getPacketTypeByte(pdu);
		if(packetType == commonHeader.getValue(3)) {
			channel.pushBack(pdu);
			RpcChannel tmpChannel = new RpcChannel(true,new ByteArrayInputStream(pdu),log);
			handleBind(tmpChannel);
			return;
		}
		if(packetType == commonHeader.getValue(6)) {
			RpcChannel tmpChannel = new RpcChannel(true,new ByteArrayInputStream(pdu),log);
			handleAlterContext(tmpChannel);
			return;			
		}
		if(packetType == commonHeader.getValue(8)) {
			RpcChannel tmpChannel = new RpcChannel(true,new ByteArrayInputStream(pdu),log);
			handleAuthentication(tmpChannel);
			return;			
		}
		// Any type other than the request type from getValue(0) is logged and ends this call with
		// a RuntimeException.
		if(packetType != commonHeader.getValue(0)) {
			channel.pushBack(pdu);			
			Object[] params = new Object[] {connectionName,Integer.toString(pduCount),Integer.toString(packetType)};
			Log.logInfo(ErrorMessages.translate(ErrorMessages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER,params));
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_REQUEST_BUT_GOT,Integer.toString(packetType)));
		}
		
		// Once a request arrives, the bind's NTLM state is released and cleared, so a later
		// authentication PDU records the caller as not authenticated.
		if(bindAck.ntlmAuth != null) {
			bindAck.ntlmAuth.release();
			bindAck.ntlmAuth = null;
		}
		
		// read fragment
		Long callIdKey = new Long(PduHeader.readCallId(pdu,true));
		boolean isFirstFragment;
		ByteArrayOutputStream fragment = (ByteArrayOutputStream) pendingFragments.get(callIdKey);
		// With no pending entry and the last-fragment flag set, the PDU is a whole request and is
		// dispatched directly.
		if(fragment==null) {
			if(PduHeader.isLastFragFlagSet(pdu)) {
				channel.pushBack(pdu);
				dispatchRequest(new RpcChannel(true,new ByteArrayInputStream(pdu),log));					
				return;
			}
			// first fragment
			isFirstFragment = true;
		} else {
			isFirstFragment = false;
		}

		RpcChannel ch = channel.fromBytes(pdu);
		PduHeader head = new PduHeader(ch);
		int authLength = head.getAuthLength();
		// A non-zero auth length is widened by 8 so it covers the whole trailer; for example, 16
		// becomes 24 bytes to drop.
		if(authLength != 0) {
			authLength += 8;
		}
		// The fixed header is 24 bytes, or 40 when an object uuid is present; later fragments drop
		// this header so only their body is appended.
		int headerLength = 24+(head.hasObjectUuid() ? 16 : 0);
		
		if(isFirstFragment) {	
			ch.readUnsignedInt(decodeString(""),decodeString("")) ;
			// The first fragment is stored with its header but without its auth trailer, so the
			// joined request parses as one PDU with the first fragment's header.
			fragment = new ByteArrayOutputStream(pdu.length + headerLength);
			pendingFragments.put(callIdKey,fragment);
			fragment.write(pdu,0,pdu.length - authLength);
			return;
		}
		// The last fragment's body is appended without trimming an auth trailer, unlike middle
		// fragments. The entry is then removed, and the joined bytes are dispatched as a single
		// request.
		if(PduHeader.isLastFragFlagSet(pdu)) {
			fragment.write(pdu,headerLength,pdu.length-headerLength);
			pendingFragments.remove(callIdKey);
			byte[] request = fragment.toByteArray();
			ch.pushBack(request);
			dispatchRequest(new RpcChannel(true,new ByteArrayInputStream(request),log));
		} else {
			fragment.write(pdu,headerLength,pdu.length - authLength - headerLength);
		}
	}
		
	/**
	 *  sends a response for a particular request id.
	 *	@param fault The data to be sent.
	 *	@param requestId The request id of the request for which a response is sent.
	 */
	final synchronized void sendResponse(ProxyException fault,long requestId,int contextId) {
		IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		try {
			NDROutputStream writer = new NDROutputStream(true,log);
			fault.writeTo(writer);
			byte[] bytes = writer.toByteArray2();
			
			NDROutputStream pduWriter = new NDROutputStream(true,log);
			new PduHeader(commonHeader.getValue(2),commonHeader.getValue(26),requestId).writeTo(pduWriter);
			pduWriter.writeBytes(bytes,0,bytes.length,null);
			bytes = pduWriter.toByteArray2();
			PduHeader.writeLengths(bytes,bytes.length,0,true);
			pduWriter.replaceContents(bytes);
			outputStream.write(bytes);
			outputStream.flush();
		} catch(IOException ioe) {
			/* don't care */
		}
	}
	
	/**
	 * sends a fault carrying the exception's status
	 */
	final void sendFault(RpcException exception,long requestId,int contextId) {
		sendResponse(new ProxyException(exception.getStatus()),requestId,contextId);
	}

	/**
	 * sends the written response body, split in fragments as needed
	 */
	final void sendResponse(NDROutputStream writer,long callId,int contextId,long authContextId) {
		sendFragments(writer,callId,contextId,authContextId);
	}

	/**
	 * writes the error part of a response; an empty one when exception is null
	 */
	static final void writeErrorPdu(NDROutputStream writer,AutomationException exception) throws IOException {
		writer.writeText(decodeString(""));
	 	writer.writeLongTagged(0,decodeString(""),decodeString(""));
		if(exception==null) {
			writer.writeLongTagged(0,decodeString(""),decodeString(""));
			writer.finish();
			return;
		}

		writer.writeIntTagged(writer.nextCallId(),decodeString(""),decodeString(""));
		writer.writeText(decodeString(""));
		writer.writeLongTagged(1,decodeString(""),decodeString(""));
		writer.writeLongTagged(0,decodeString(""),decodeString(""));
		writer.writeText(decodeString(""));
		writer.writeUuid(new Uuid(decodeString("")),decodeString(""));		
		NDROutputStream refWriter = new NDROutputStream(true,null);
		StdObjRef.writeErrorCustomObjRef(refWriter,exception);
		int length = refWriter.toByteArray2().length-4;
		int paddingSize = 8 - length % 8;
		// Rounds the length up to a multiple of 8; length 37 gives padding 3 and writes 40, while
		// 40 gives padding 8, which the conditional turns into 0.
		writer.writeLongTagged((long)(length+(paddingSize==8 ? 0 : paddingSize)),decodeString(""),decodeString(""));
		writer.writeUuid(new Uuid(decodeString("")),decodeString(""));
		refWriter = writer.copy(true);
		StdObjRef.writeErrorCustomObjRef(refWriter,exception);
		byte[] bytes = refWriter.toByteArray2();
		writer.writeBytes(bytes,0,bytes.length,null);
	}

	/*
	 *  splits the written packet into fragments and sends each with its own header
	 */
	final synchronized void sendFragments(NDROutputStream writer,
	long callId,int contextId,long authContextId) {
		IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		int maxPacketSize = fragmentSize - 24; // 24 = size of common header
		try {
			byte[] buf = writer.toByteArray2();
			for(int pos = 0;pos < buf.length;) {
				int bytesLeftInPdu = buf.length - pos;
				int bytesToSendInPdu = bytesLeftInPdu;
				if(bytesToSendInPdu > maxPacketSize) {
					bytesToSendInPdu = maxPacketSize;
					// A body that needs more than one fragment clears authContextId on the first
					// pass, so only a single-fragment response carries the auth trailer.
					authContextId = 0;
				}
				int flags = 0;
				if(pos == 0) {
					flags |= commonHeader.getValue(24);
				}
				if(bytesToSendInPdu == bytesLeftInPdu) {
					flags |= commonHeader.getValue(25);
				}
				NDROutputStream pduWriter = new NDROutputStream(true,log);
				new PduHeader(commonHeader.getValue(1),flags,callId).writeTo(pduWriter);
				pduWriter.writeLongTagged((long)buf.length,decodeString(""),decodeString(""));
				pduWriter.writeShortAligned(contextId,decodeString(""),decodeString(""));
				pduWriter.writeByteAligned(0,decodeString(""),decodeString(""));
				pduWriter.writeByteAligned(0,decodeString(""),decodeString(""));
				pduWriter.writeBytes(buf,pos,bytesToSendInPdu,null);
				if(authContextId != 0) {
					pduWriter.writeText(decodeString(""));
					int markPos = pduWriter.position();
					pduWriter.mark(true);
					pduWriter.writePadding(16);
					int padLength = pduWriter.position() - markPos;
					pduWriter.writeByteAligned(0x0a,decodeString(""),decodeString(""));
					pduWriter.writeByteAligned(2,decodeString(""),decodeString(""));
					pduWriter.writeByteAligned(padLength,decodeString(""),decodeString(""));		// pad length
					pduWriter.writeByteAligned(0,decodeString(""),decodeString(""));
					pduWriter.writeLongTagged(authContextId,decodeString(""),decodeString(""));
					byte[] zero = new byte[16];
					zero[0] = 1;
					pduWriter.writeBytes(zero,0,zero.length,decodeString(""));
					pduWriter.finish();
				}
				byte[] bufToSend = pduWriter.toByteArray2();
				PduHeader.writeLengths(bufToSend,bufToSend.length,(authContextId==0 ? 0 : 16),true);				
				pduWriter.replaceContents(bufToSend);
				outputStream.write(bufToSend);
				outputStream.flush();
				pos += bytesToSendInPdu;
				
			}
		} catch(IOException ioe) {
			
		}
	}

	/**
	 * XORs each character with one of five fixed values, chosen by index modulo 5, and returns a
	 * new string; applying it twice gives back the input.
	 */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for(int i=0,n=chars.length;i<n;i++) {
			switch(i%5) {
				case 0: 
					chars[i] = (char) (chars[i] ^ 'f');
					break;
				case 1: 
					chars[i] = (char) (chars[i] ^ 'x');
					break;
				case 2: 
					chars[i] = (char) (chars[i] ^ 'I');
					break;
				case 3: 
					chars[i] = (char) (chars[i] ^ (char)5);
					break;
				default: 
					chars[i] = (char) (chars[i] ^ '7');
					break;
			}
		}
		return new String(chars);
	}

}
