/*
 * Drives the DCOM server of LoopbackServer over a TCP socket on 127.0.0.1. It covers bind and
 * alter-context, a bind with two presentation contexts, the OXID resolver's operations and a
 * fragmented request. One further test feeds an unexpected PDU type straight to a connection. The
 * helpers build each PDU with NDROutputStream, patch its lengths with PduHeader.writeLengths and
 * send it, then read the reply by its fragment length. The server started once in serve is shared;
 * the licence test clears RpcRuntime's manager and transport and restores them afterwards.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DCOM server over 127.0.0.1, from just behind the licence check (see
 * LoopbackServer).
 */
class ServerTest {

	/**
	 * Port of the server LoopbackServer starts once for the whole class.
	 */
	static int port;
	/**
	 * The interface each bind here offers in its first presentation context.
	 */
	static final Uuid IID = new Uuid("99fcfec4-5260-101b-bbcb-00aa0021347a");
	Socket socket;
	DataInputStream in;
	OutputStream out;

	@BeforeAll
	static void serve() throws Exception {
		port = LoopbackServer.start();
	}

	private void connect() throws IOException {
		socket = new Socket("127.0.0.1", port);
		// A five-second read timeout makes a missing reply fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	private static byte[] framed(NDROutputStream writer) throws IOException {
		byte[] bytes = writer.toByteArray();
		// Fills in the fragment length, with an auth length of 0, once the whole PDU is written.
		PduHeader.writeLengths(bytes, bytes.length, 0, true);
		return bytes;
	}

	/**
	 * Reads one PDU: the 16-byte common header first, then as many more bytes as its fragment
	 * length gives.
	 */
	private byte[] readPdu() throws IOException {
		byte[] header = new byte[16];
		in.readFully(header);
		int length = PduHeader.readFragLength(header, true);
		byte[] pdu = Arrays.copyOf(header, length);
		in.readFully(pdu, 16, length - 16);
		return pdu;
	}

	/**
	 * Reads from offset from: 24 skips a response's header and its 8-byte body prefix, while 16
	 * skips only the common header.
	 */
	private static RpcChannel reader(byte[] bytes, int from) {
		RpcChannel channel = new RpcChannel(true, new ByteArrayInputStream(bytes, from, bytes.length - from), null);
		channel.setFlag(true);
		return channel;
	}

	private byte[] bind() throws IOException {
		ConnectionHandler2 ch = new ConnectionHandler2();
		NDROutputStream writer = new NDROutputStream(true, null);
		new RpcBindPdu(IID, 0, ch, null).writeBindRequest(writer);
		return framed(writer);
	}

	/** A request PDU: header, alloc_hint, p_cont_id, opnum, then the body. */
	private static byte[] request(int flags, long callId, int opnum, byte[] body, int from, int length) throws IOException {
		// alloc_hint is the whole body's length even when only length bytes starting at from go
		// into this fragment.
		NDROutputStream writer = new NDROutputStream(true, null);
		writer.setFlag(true);
		new PduHeader(0, flags, callId).writeTo(writer);
		writer.writeLongTagged(body.length, null, null);
		writer.writeShortTagged(0, null, null);
		writer.writeShortTagged(opnum, null, null);
		writer.writeBytes(body, from, length, null);
		return framed(writer);
	}

	private byte[] call(long callId, int opnum, NDROutputStream body) throws IOException {
		byte[] bytes = body.toByteArray();
		// Flags 3 set both the first- and last-fragment bits, so the call goes out as a single
		// PDU.
		out.write(request(3, callId, opnum, bytes, 0, bytes.length));
		byte[] reply = readPdu();
		assertEquals(callId, PduHeader.readCallId(reply, true));
		return reply;
	}

	private static NDROutputStream body() {
		NDROutputStream writer = new NDROutputStream(true, null);
		writer.setFlag(true);
		return writer;
	}

	/**
	 * Body of ResolveOxid2 (opnum 4): the local OXID, then an array of one protocol sequence,
	 * written as count, conformance and value 7.
	 */
	private static NDROutputStream resolveOxid2Body() throws IOException {
		NDROutputStream body = body();
		body.writeAlignedLongTagged(OxidRequestHandler.localOxid, null, null);
		body.writeShortTagged(1, null, null);
		body.writeLongTagged(1, null, null);
		body.writeShortTagged(7, null, null);
		return body;
	}

	/**
	 * A ResolveOxid2 reply must be packet type 2. After the 24 bytes of header and response prefix
	 * come the bindings' referent and conformance, then string bindings naming this server's port.
	 * Then come the session UUID, the auth hint, version 5.2 and status 0.
	 */
	private static void assertResolved(byte[] reply) throws IOException {
		assertEquals(2, PduHeader.getPacketTypeByte(reply));
		RpcChannel r = reader(reply, 24);
		r.readUnsignedInt(null, null);                     // referent
		r.readUnsignedInt(null, null);                     // conformance
		StringBindings bindings = new StringBindings(r);
		assertEquals(RpcRuntime.getStringBindings()[0], bindings.getAddress());
		assertEquals("127.0.0.1[" + port + "]", bindings.getAddress());
		assertEquals(ServerContext.getSessionUuid(), r.readUuid(null, null));
		r.readUnsignedInt(null, null);                     // authentication hint
		assertEquals(5, r.readWord(null, null));
		assertEquals(2, r.readWord(null, null));
		assertEquals(0, r.readUnsignedInt(null, null));
	}

	@Test
	void withoutLicenceTheServerRefusesToStartAndOpensNoPort() throws Exception {
		// Binding port 0 and closing again yields a port that was free a moment ago.
		ServerSocket probe = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		int free = probe.getLocalPort();
		probe.close();
		PDUManager started = RpcRuntime.manager;
		PDUManager transport = RpcRuntime.transport;
		// Clearing the runtime's manager and transport lets initialize run as on a fresh start.
		RpcRuntime.manager = null;
		RpcRuntime.transport = null;
		try {
			assertThrows(LicenseException.class, () -> RpcRuntime.initialize(free));
			assertNull(RpcRuntime.manager);
			// Binding the port again succeeds only if initialize left nothing listening on it.
			new ServerSocket(free).close();
		} finally {
			// Restores the shared loopback server for the other tests.
			RpcRuntime.manager = started;
			RpcRuntime.transport = transport;
		}
	}

	@Test
	void bindIsAnsweredByBindAckAndAlterContextByItsResponse() throws Exception {
		connect();
		ConnectionHandler2 ch = new ConnectionHandler2();
		NDROutputStream writer = new NDROutputStream(true, null);
		new RpcBindPdu(IID, 0, ch, null).writeBindRequest(writer);
		out.write(framed(writer));
		byte[] ack = readPdu();
		RpcChannel r = reader(ack, 0);
		PduHeader header = new PduHeader(r);
		// 12 is the bind_ack packet type, and it answers the bind's call id.
		assertEquals(12, header.getPacketType());
		assertEquals(ch.getCallId(), header.getCallId());
		AuthBindPdu read = new AuthBindPdu(r, header, null);   // throws unless one accepted result
		assertEquals(5840, read.getMaxXmitFrag());

		writer = new NDROutputStream(true, null);
		new RpcAlterContextPdu(new Uuid("00000143-0000-0000-c000-000000000046"), 0, ch).writeBindRequest(writer);
		byte[] alter = framed(writer);
		alter[12] = 9;                                       // call_id
		out.write(alter);
		byte[] resp = readPdu();
		r = reader(resp, 0);
		header = new PduHeader(r);
		// The alter-context response, type 15, carries the call id 9 set above.
		assertEquals(15, header.getPacketType());
		assertEquals(9, header.getCallId());
		// in the association the bind made
		assertEquals(read.getAssociationGroup(), new AuthBindResponsePdu(r, header).getAssociationGroup());
		socket.close();
	}

	@Test
	void bindAckHasOneResultForEachContextOfTheBind() throws Exception {
		connect();
		byte[] bind = bind();
		// a second presentation context, a copy of the first with p_cont_id 1
		byte[] two = Arrays.copyOf(bind, bind.length + 44);
		System.arraycopy(bind, 28, two, bind.length, 44);
		two[bind.length] = 1;
		// Offset 24 holds the context count, now 2; the lengths are then rewritten for the longer
		// PDU.
		two[24] = 2;
		PduHeader.writeLengths(two, two.length, 0, true);
		out.write(two);
		byte[] ack = readPdu();
		int secondaryLength = (ack[24] & 255) | (ack[25] & 255) << 8;
		// The results list follows the secondary address, padded to a multiple of 4. For example,
		// a 5-byte address gives (26 + 5 + 3) & ~3 = 32.
		int results = (26 + secondaryLength + 3) & ~3;
		assertEquals(2, ack[results]);
		// Four bytes of result count and padding, then 24 bytes per result, and nothing after
		// them.
		assertEquals(results + 4 + 2 * 24, ack.length);
		socket.close();
	}

	@Test
	void aPduTypeTheServerDoesNotTakeIsRefused() throws Exception {
		// Uses the running loopback server's connection handler to feed a PDU to a new connection
		// directly, without a socket.
		ConnectionHandler handler = ((LoopbackServer) RpcRuntime.manager).handler;
		PDUFeedable connection = handler.newConnection(new ByteArrayOutputStream(), InetAddress.getByName("127.0.0.1"), 1);
		byte[] response = request(3, 5, 0, new byte[8], 0, 8);
		// Byte 2 is the packet type; 2 turns the request into a response, which a server
		// connection refuses.
		response[2] = 2;
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> connection.newPDU(new ByteArrayInputStream(response)));
		assertEquals(ErrorMessages.translate(ErrorMessages.EXPECTED_REQUEST_BUT_GOT, "2"), e.getMessage());
	}

	@Test
	void theOxidResolverAnswersItsCalls() throws Exception {
		connect();
		out.write(bind());
		readPdu();
		assertResolved(call(2, 4, resolveOxid2Body()));

		// ServerAlive
		byte[] reply = call(3, 3, body());
		assertEquals(0, reader(reply, 24).readUnsignedInt(null, null));

		// ComplexPing makes a set, SimplePing pings it
		NDROutputStream ping = body();
		Vector add = new Vector();
		add.addElement(new Long(1));
		// The set adds OID 1 and removes none.
		new ConnectionSet(add, new Vector(), 0, 0).writeBody(ping);
		reply = call(4, 2, ping);
		ConnectionSet set = new ConnectionSet();
		set.readBody(reader(reply, 24));
		// ComplexPing answers with a new nonzero set id, which SimplePing then pings and gets
		// status 0.
		assertNotEquals(0, set.getSetId());
		NDROutputStream simple = body();
		simple.writeAlignedLongTagged(set.getSetId(), null, null);
		reply = call(5, 1, simple);
		assertEquals(0, reader(reply, 24).readUnsignedInt(null, null));

		// an operation the resolver does not have
		reply = call(6, 9, body());
		assertEquals(3, PduHeader.getPacketTypeByte(reply));
		// The fault's status follows the 16-byte common header.
		assertEquals(1745, new ProxyException(reader(reply, 16)).getErrorCode());
		socket.close();
	}

	@Test
	void aRequestInFragmentsIsReassembledAndAnsweredOnce() throws Exception {
		connect();
		out.write(bind());
		readPdu();
		byte[] body = resolveOxid2Body().toByteArray();
		// The body is split at 8 and 12 into three fragments with flags 1 (first), 0 (middle) and
		// 2 (last), all with call id 7.
		out.write(request(1, 7, 4, body, 0, 8));
		out.write(request(0, 7, 4, body, 8, 4));
		out.write(request(2, 7, 4, body, 12, body.length - 12));
		// Only one reply comes back for the three fragments.
		byte[] reply = readPdu();
		assertEquals(7, PduHeader.readCallId(reply, true));
		assertResolved(reply);
		// the next reply is that of the next call
		assertEquals(8, PduHeader.readCallId(call(8, 3, body()), true));
		socket.close();
	}
}
