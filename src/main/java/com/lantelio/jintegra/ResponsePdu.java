package com.lantelio.jintegra;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The auth3 PDU a client sends after the bind_ack: its NTLM AUTHENTICATE
 * message gives the caller's domain and user and the responses to the
 * server's challenge.
 */
class ResponsePdu {

	String domain;
	String user;
	byte[] ntResponse;   // null when absent
	byte[] lmResponse;   // null when absent

	private static final int NEGOTIATE_UNICODE = 0x1;

	ResponsePdu(RpcChannel channel, PduHeader header) throws IOException {
		int authLength = header.getAuthLength();
		channel.readBytes(4, null);                          // pad
		if (authLength == 0)
			return;
		channel.readBytes(8, null);                          // sec_trailer
		byte[] token = new byte[authLength];
		channel.readFully(token, null);
		if (token.length < 64)
			return;
		long flags = RpcChannel.decodeUnsignedInt(true, token, 60);
		boolean unicode = (flags & NEGOTIATE_UNICODE) != 0;
		lmResponse = field(token, 12);
		ntResponse = field(token, 20);
		domain = text(field(token, 28), unicode);
		user = text(field(token, 36), unicode);
	}

	// a (length, maximum length, offset) field of the message, or null when empty
	private static byte[] field(byte[] token, int at) {
		int length = (token[at] & 255) | (token[at + 1] & 255) << 8;
		int offset = (int) RpcChannel.decodeUnsignedInt(true, token, at + 4);
		if (length == 0 || offset < 0 || offset + length > token.length)
			return null;
		byte[] bytes = new byte[length];
		System.arraycopy(token, offset, bytes, 0, length);
		return bytes;
	}

	private static String text(byte[] bytes, boolean unicode) throws UnsupportedEncodingException {
		if (bytes == null)
			return null;
		return new String(bytes, unicode ? "UTF-16LE" : "ISO-8859-1");
	}
}
