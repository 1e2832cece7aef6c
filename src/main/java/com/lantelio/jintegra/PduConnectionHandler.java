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
	private int nextCallId; 
	private PrintStream log;
	private int fragmentSize;
	private boolean authPending;
	private String connectionName = decodeString("");
	private int pduCount;
	private Uuid activityId;
	private int port;
	private InetAddress remoteAddress;	
	private static Vector listeners = new Vector();
	private AuthBindPdu currentRequest;
	private Hashtable pendingFragments;
	private CallerCredentials callerCredentials;

	/**
	 * Create an instance of PduConnectionHandler 
	 * @param outputStream The stream responses are written to
	 * @param serverNames the names of the server this instance represents
	 * @param serverId an id for this server
	 */
	PduConnectionHandler(OutputStream outputStream,String[] serverNames,int serverId,InetAddress address,int port) {
		this.serverNames = serverNames;
		this.serverId = serverId;
		this.nextCallId = 1;
		pendingFragments = new Hashtable();
		authPending = true;
		this.outputStream = outputStream;
		this.remoteAddress = address;
		this.port = port;
	}

	private final void readFirstFragment(RpcChannel channel) throws IOException
	{
		RpcBindPdu bind = new RpcBindPdu(channel);
		fragmentSize = bind.getMaxRecvFrag();
		sendRequest(bind);
		activityId = bind.getObjectId();
	}

	private final AuthBindPdu sendRequest(RpcBindPdu bind) throws IOException
	{
		NDROutputStream writer = new NDROutputStream(true,log);
		currentRequest = new AuthBindPdu(bind,nextCallId++,serverId+"");
		currentRequest.writeTo(writer);
		byte[] bytes = writer.toByteArray2();
		PduHeader.writeLengths(bytes,bytes.length,currentRequest.getAuthLength(),true);
		writer.replaceContents(bytes);
		outputStream.write(bytes);
		return currentRequest;
	}
	
	private final void handleAuthentication(RpcChannel channel) throws IOException {
		PduHeader header = new PduHeader(channel);
		ResponsePdu response = new ResponsePdu(channel,header);
		if(currentRequest.ntlmAuth != null && response.extraData != null) {
			boolean authorized = currentRequest.ntlmAuth.verifyResponse(
				response.ownerName,response.typeName,response.extraData,response.data);
			callerCredentials = new CallerCredentialsImpl(response.ownerName,response.typeName,authorized);
		} else {
			callerCredentials = new CallerCredentialsImpl(response.ownerName,response.typeName,false);
		}
	}

	private final void handleResponse(RpcChannel channel) throws IOException {
		PduHeader header = new PduHeader(channel);
		RpcAlterContextPdu pdu = new RpcAlterContextPdu(channel,header);
		activityId = pdu.getObjectId();
		AuthBindResponsePdu response = new AuthBindResponsePdu(pdu,currentRequest.getAssociationGroup(),serverId+"");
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
	
	private final void dispatchRequest(RpcChannel channel) throws IOException {
		PduHeader header = new PduHeader(channel);
		long objectUuid1 = channel.readUnsignedInt(decodeString(""),decodeString(""));
		int objectUuid2 = channel.readWord(decodeString(""),decodeString(""));
		int objectUuid3 = channel.readWord(decodeString(""),decodeString(""));
		
		Uuid objectId = null;
		Uuid activityId = null;
		
		if(header.hasObjectUuid()) {
			objectId = channel.readUuid(decodeString(""),decodeString(""));
			channel.alignRead(true);	
			activityId = readActivityId(channel);
		}
		
		channel.alignRead(true);
		if (objectId != null) {
			connectionName = ErrorMessages.PRODUCT_NAME+decodeString("");
			OxidRequestHandler.objectExporter.handleRequest(this,channel,objectUuid3,
				header.getCallId(),objectUuid2,objectId,activityId,header.getAuthLength(),callerCredentials,log);
			return;
		}	
		if (authPending) {
			connectionName = ErrorMessages.PRODUCT_NAME+decodeString("");
			authPending = false;
			notifyListeners(true);
		}
		OxidRequestHandler.instance.handleRequest(this,channel,objectUuid3,
			header.getCallId(),objectUuid2,objectId,activityId,header.getAuthLength(),log);
	}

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
		byte[] buffer = new byte[commonHeader.getValue(21)];
		channel.readFully(buffer,0,buffer.length,null);
		
		// read context identifier
		int contextIdLength = PduHeader.readFragLength(buffer,true);
		byte[] contextIdBuf = new byte[contextIdLength];
		if(contextIdLength < buffer.length) {
			Object[] params = new Object[]{connectionName,Integer.toString(pduCount),
				Integer.toString(buffer.length),Integer.toString(contextIdLength)};
			Log.logInfo(ErrorMessages.translate(ErrorMessages.PDU_HEADER_LARGER_THAN_BODY,params));
			channel.pushBack(buffer);
			return;
		}
			
		System.arraycopy(buffer,0,contextIdBuf,0,buffer.length);
		channel.readFully(contextIdBuf,buffer.length,contextIdBuf.length-buffer.length,null);
		
		int packetType = PduHeader.getPacketTypeByte(contextIdBuf);
		if(packetType == commonHeader.getValue(3)) {
			channel.pushBack(contextIdBuf);
			RpcChannel tmpChannel = new RpcChannel(true,new ByteArrayInputStream(contextIdBuf),log);
			readFirstFragment(tmpChannel);
			return;
		}
		if(packetType == commonHeader.getValue(6)) {
			RpcChannel tmpChannel = new RpcChannel(true,new ByteArrayInputStream(contextIdBuf),log);
			handleResponse(tmpChannel);
			return;			
		}
		if(packetType == commonHeader.getValue(8)) {
			RpcChannel tmpChannel = new RpcChannel(true,new ByteArrayInputStream(contextIdBuf),log);
			handleAuthentication(tmpChannel);
			return;			
		}
		if(packetType != commonHeader.getValue(0)) {
			channel.pushBack(contextIdBuf);			
			Object[] params = new Object[] {connectionName,Integer.toString(pduCount),Integer.toString(packetType)};
			Log.logInfo(ErrorMessages.translate(ErrorMessages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER,params));
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_REQUEST_BUT_GOT,Integer.toString(packetType)));
		}
		
		if(currentRequest.ntlmAuth != null) {
			currentRequest.ntlmAuth.release();
			currentRequest.ntlmAuth = null;
		}
		
		// read fragment
		Long callIdKey = new Long(PduHeader.readCallId(contextIdBuf,true));
		boolean isFirstFragment;
		ByteArrayOutputStream fragment = (ByteArrayOutputStream) pendingFragments.get(callIdKey);
		if(fragment==null) {
			if(PduHeader.isLastFragFlagSet(contextIdBuf)) {
				channel.pushBack(contextIdBuf);
				dispatchRequest(new RpcChannel(true,new ByteArrayInputStream(contextIdBuf),log));					
				return;
			}
			// first fragment
			isFirstFragment = true;
		} else {
			isFirstFragment = false;
		}

		RpcChannel ch = channel.fromBytes(contextIdBuf);
		PduHeader head = new PduHeader(ch);
		int authLength = head.getAuthLength();
		if(authLength != 0) {
			authLength += 8;
		}
		int headerLength = 24+(head.hasObjectUuid() ? 16 : 0);
		
		if(isFirstFragment) {	
			ch.readUnsignedInt(decodeString(""),decodeString("")) ;
			fragment = new ByteArrayOutputStream(contextIdBuf.length + headerLength);
			pendingFragments.put(callIdKey,fragment);
			fragment.write(contextIdBuf,0,contextIdBuf.length - authLength);
			return;
		}
		if(PduHeader.isLastFragFlagSet(contextIdBuf)) {
			fragment.write(contextIdBuf,headerLength,contextIdBuf.length-headerLength);
			pendingFragments.remove(callIdKey);
			byte[] buffer2 = fragment.toByteArray();
			ch.pushBack(buffer2);
			dispatchRequest(new RpcChannel(true,new ByteArrayInputStream(buffer2),log));
		} else {
			fragment.write(contextIdBuf,headerLength,contextIdBuf.length - authLength - headerLength);
		}
	}
		
	/**
	 *  sends a response for a particular request id.
	 *	@param data The data to be sent.
	 *	@param requestId The request id of the request for which a response is sent.
	 */
	final synchronized void sendResponse(ProxyException data,long requestId,int errorCode) {
		IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		try {
			NDROutputStream writer = new NDROutputStream(true,log);
			data.writeTo(writer);
			byte[] bytes = writer.toByteArray2();
			
			NDROutputStream writer2 = new NDROutputStream(true,log);
			new PduHeader(commonHeader.getValue(2),commonHeader.getValue(26),requestId).writeTo(writer2);
			writer2.writeBytes(bytes,0,bytes.length,null);
			bytes = writer2.toByteArray2();
			PduHeader.writeLengths(bytes,bytes.length,0,true);
			writer2.replaceContents(bytes);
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
		NDROutputStream writer2 = new NDROutputStream(true,null);
		StdObjRef.writeErrorCustomObjRef(writer2,exception);
		int length = writer2.toByteArray2().length-4;
		int paddingSize = 8 - length % 8;
		writer.writeLongTagged((long)(length+(paddingSize==8 ? 0 : paddingSize)),decodeString(""),decodeString(""));
		writer.writeUuid(new Uuid(decodeString("")),decodeString(""));
		writer2 = writer.copy(true);
		StdObjRef.writeErrorCustomObjRef(writer2,exception);
		byte[] bytes = writer2.toByteArray2();
		writer.writeBytes(bytes,0,bytes.length,null);
	}

	/*
	 *  splits the written packet into fragments and sends each with its own header
	 */
	final synchronized void sendFragments(NDROutputStream writer,
	long callId,int allocHint,long contextId) {
		IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		int maxPacketSize = fragmentSize - 24; // 24 = size of common header
		try {
			byte[] buf = writer.toByteArray2();
			for(int pos = 0;pos < buf.length;) {
				int bytesLeftInPdu = buf.length - pos;
				int bytesToSendInPdu = bytesLeftInPdu;
				if(bytesToSendInPdu > maxPacketSize) {
					bytesToSendInPdu = maxPacketSize;
					contextId = 0;
				}
				int flags = 0;
				if(pos == 0) {
					flags |= commonHeader.getValue(24);
				}
				if(bytesToSendInPdu == bytesLeftInPdu) {
					flags |= commonHeader.getValue(25);
				}
				NDROutputStream writer2 = new NDROutputStream(true,log);
				new PduHeader(commonHeader.getValue(1),flags,callId).writeTo(writer2);
				writer2.writeLongTagged((long)buf.length,decodeString(""),decodeString(""));
				writer2.writeShortAligned(allocHint,decodeString(""),decodeString(""));
				writer2.writeByteAligned(0,decodeString(""),decodeString(""));
				writer2.writeByteAligned(0,decodeString(""),decodeString(""));
				writer2.writeBytes(buf,pos,bytesToSendInPdu,null);
				if(contextId != 0) {
					writer2.writeText(decodeString(""));
					int markPos = writer2.position();
					writer2.mark(true);
					writer2.writePadding(16);
					int sizeOfAuthBlob = writer2.position() - markPos;
					writer2.writeByteAligned(0x0a,decodeString(""),decodeString(""));
					writer2.writeByteAligned(2,decodeString(""),decodeString(""));
					writer2.writeByteAligned(sizeOfAuthBlob,decodeString(""),decodeString(""));		// pad length
					writer2.writeByteAligned(0,decodeString(""),decodeString(""));
					writer2.writeLongTagged(contextId,decodeString(""),decodeString(""));
					byte[] zero = new byte[16];
					zero[0] = 1;
					writer2.writeBytes(zero,0,zero.length,decodeString(""));
					writer2.finish();
				}
				byte[] bufToSend = writer2.toByteArray2();
				PduHeader.writeLengths(bufToSend,bufToSend.length,(contextId==0 ? 0 : 16),true);				
				writer2.replaceContents(bufToSend);
				outputStream.write(bufToSend);
				outputStream.flush();
				pos += bytesToSendInPdu;
				
			}
		} catch(IOException ioe) {
			
		}
	}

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
