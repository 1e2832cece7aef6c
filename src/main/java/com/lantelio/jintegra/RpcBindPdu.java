/*
 * Builds and parses a DCE/RPC bind PDU. The outgoing path starts with the ConnectionHandler2
 * constructor, which copies the call id, auth context id, context id and association group.
 * writeBindRequest then emits the header, the fragment sizes, one presentation context pairing the
 * interface with the NDR transfer syntax, and an auth verifier when there is a real authenticator.
 * The incoming path reads and checks the header, then readBindBody fills the fields; only the
 * first presentation context is kept. Subclasses change the packet type, section name and verifier
 * by overriding writeWithCallId, getPduName and writeAuth.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/** Class to encapsulate a DCE/RPC Bind PDU.
 */
class RpcBindPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
    /**
     * Written by writeBindRequest in place of maxXmitFrag and maxRecvFrag, which are only filled
     * when reading.
     */
    private static final int DEFAULT_MAX_XMIT_FRAG = 5840;
    private static final int DEFAULT_MAX_RECV_FRAG = 5840;
    /**
     * Transfer syntax written with version 2 into every outgoing presentation context.
     */
    private static final Uuid NDR_SYNTAX_UUID = new Uuid(xorDecode(""));
    private static final int NDR_SYNTAX_VERSION = 2;
    /**
     * Written as the first verifier byte. The second byte reuses NDR_SYNTAX_VERSION, value 2.
     */
    static final int AUTH_TYPE_NTLM = 10;
    int maxXmitFrag;
    int maxRecvFrag;
    long flags;
    private int contextId;
    private Uuid interfaceUuid;
    private int interfaceVersion;
    private long callId;
    private long authContextId;
    private AuthBase authenticator;
    Uuid objectId;
    private long assocGroupId;
    /**
     * Taken from the header when reading and recomputed by writeAuth when writing.
     */
    int authLength = 0;
    /**
     * Replaced by the context count byte in readBindBody.
     */
    int contextCount = 1;   // the presentation contexts of a bind


    /**
     * The header must already be read, since the call id and auth length come from it and the
     * channel must sit at the body.
     */
    void readBindBody(RpcChannel input, PduHeader header) throws IOException {
        callId = header.getCallId();
        authLength = header.getAuthLength();
        maxXmitFrag = input.readShortAligned(xorDecode(""), xorDecode(""));
        maxRecvFrag = input.readShortAligned(xorDecode(""), xorDecode(""));
        assocGroupId = input.readLongTagged(xorDecode(""), xorDecode(""));
        input.beginSection(xorDecode(""));
        // Counts the presentation contexts. With a count of 3, the first context is read below and
        // the loop reads the other two.
        int numResults = input.readByteAligned(xorDecode(""), xorDecode(""));
        contextCount = numResults;
        input.readByteAligned(xorDecode(""), xorDecode(""));
        input.readShortAligned(xorDecode(""), xorDecode(""));
        input.beginSection(xorDecode(""));
        contextId = input.readShortAligned(xorDecode(""), xorDecode(""));
        int transferSyntaxCount = input.readByteAligned(xorDecode(""), xorDecode(""));
        // Only a single transfer syntax per context is accepted; any other count is logged and
        // ends the parse with a RuntimeException.
        if ( transferSyntaxCount != 1) {
            Log.logInfo(ErrorMessages.RPC_BIND_PROTOCOL_ERROR);
            throw new RuntimeException(ErrorMessages.RPC_BIND_ERROR);
        }
        input.readByteAligned(xorDecode(""), xorDecode(""));
        input.beginSection(xorDecode(""));
        // The context's first UUID and its long go to objectId. The UUID in the nested section,
        // with its version, goes to interfaceUuid and interfaceVersion.
        objectId = input.readUuid(xorDecode(""), xorDecode(""));
        input.readLongTagged(xorDecode(""), xorDecode(""));
        input.beginSection(xorDecode(""));
        interfaceUuid = input.readUuid(xorDecode(""), xorDecode(""));
        interfaceVersion = (int)input.readLongTagged(xorDecode(""), xorDecode(""));
        // Closes, in reverse, the four sections opened for the result list, the context, the first
        // syntax and the nested syntax.
        input.endSection();
        input.endSection();
        input.endSection();
        input.endSection();
        // Remaining presentation contexts are read and checked but not kept
        for (int i = 1; i < numResults; i++) {
            input.beginSection(xorDecode(""));
            input.readShortAligned(xorDecode(""), xorDecode(""));
            int transferSyntaxes = input.readByteAligned(xorDecode(""), xorDecode(""));
            if ( transferSyntaxes != 1) {
                Log.logInfo(ErrorMessages.RPC_BIND_PROTOCOL_ERROR);
                throw new RuntimeException(ErrorMessages.RPC_BIND_ERROR);
            }
            input.readByteAligned(xorDecode(""), xorDecode(""));
            input.beginSection(xorDecode(""));
            input.readUuid(xorDecode(""), xorDecode(""));
            input.readLongTagged(xorDecode(""), xorDecode(""));
            input.beginSection(xorDecode(""));
            input.readUuid(xorDecode(""), xorDecode(""));
            input.readLongTagged(xorDecode(""), xorDecode(""));
            input.endSection();
            input.endSection();
            input.endSection();
        }
        // The verifier is parsed only when the header reports a nonzero auth length.
        if ( authLength != 0 ) {
            input.beginSection(xorDecode(""));
            int authType = input.readByteAligned(xorDecode(""), xorDecode(""));
            input.readByteAligned(xorDecode(""), xorDecode(""));
            input.readByteAligned(xorDecode(""), xorDecode(""));
            input.readByteAligned(xorDecode(""), xorDecode(""));
            authContextId = input.readLongTagged(xorDecode(""), xorDecode(""));
            // Auth type 9 carries 68 extra bytes that are skipped before the 7 bytes common to
            // every type.
            if (authType == 9)
                input.readBytes(68, xorDecode(""));
            input.readBytes(7, xorDecode(""));
            input.align(4);
            input.readLongTagged(xorDecode(""), xorDecode(""));
            flags = input.readLongTagged(xorDecode(""), xorDecode(""));
            boolean firstLeg = false;
            // Bit 0x2000000 is stripped from flags and remembered in firstLeg, so getFlags never
            // reports it.
            if ((flags & 0x2000000) != 0) {
                flags &= ~0x2000000;
                firstLeg = true;
            }
            int startKeyLen = 0;
            // Bits 0x1000 and 0x2000 each announce a length, a short and a long. With flags 0x3000
            // and lengths 16 and 8, the 8 accept bytes are read before the 16 start bytes.
            if ((flags & 0x1000) != 0) {
                startKeyLen = input.readShortAligned(xorDecode(""), xorDecode(""));
                input.readShortAligned(xorDecode(""), xorDecode(""));
                input.readLongTagged(xorDecode(""), xorDecode(""));
            }
            int acceptKeyLen = 0;
            if ((flags & 0x2000) != 0) {
                acceptKeyLen = input.readShortAligned(xorDecode(""), xorDecode(""));
                input.readShortAligned(xorDecode(""), xorDecode(""));
                input.readLongTagged(xorDecode(""), xorDecode(""));
            }
            // The first leg carries 8 more bytes ahead of the key bytes.
            if ( firstLeg ) {
                input.readBytes(8, xorDecode(""));
            }
            input.readBytes(acceptKeyLen, xorDecode(""));
            input.readBytes(startKeyLen, xorDecode(""));
            input.endSection();
        }
    }

    /**
     * Reads a header and rejects any packet type other than rch.getValue(3) by logging and
     * throwing a RuntimeException.
     */
    PduHeader readHeader(RpcChannel input) throws IOException {
        PduHeader header = new PduHeader(input);
        IRpcCommonHeader rch = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        if ( header.getPacketType() != rch.getValue(3) ) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
        }
        return header;
    }

    /**
     * Reads a complete bind from the channel (header plus body) inside a section named by
     * getPduName.
     */
    RpcBindPdu(RpcChannel input) throws IOException {
        input.beginSection(getPduName());
        PduHeader header = readHeader(input);
        IRpcCommonHeader rch = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        if ( header.getPacketType() != rch.getValue(3) ) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
        }
        readBindBody(input, header);
        input.endSection();
    }

    /**
     * A null authenticator or a NullAuth makes writeBindRequest leave out the verifier.
     */
    RpcBindPdu(Uuid interf,int interVersion, ConnectionHandler2 ch, AuthBase authenticator) {
        interfaceUuid = interf;
        interfaceVersion = interVersion;
        callId = ch.getCallId();
        authContextId = ch.getAuthContextId();
        contextId = ch.getContextId(interfaceUuid);
        assocGroupId = ch.getAssocGroupId();
        this.authenticator = authenticator;
    }

    /**
     * Used by subclasses that fill fields through readBindBody.
     */
    RpcBindPdu() {
    }

    Uuid getObjectId() {
        return objectId;
    }

    long getFlags() {
        return flags;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    int getMaxXmitFrag() {
        return maxXmitFrag;
    }

    int getMaxRecvFrag() {
        return maxRecvFrag;
    }

    Uuid getInterfaceUuid() {
        return interfaceUuid;
    }

    int getInterfaceVersion() {
        return interfaceVersion;
    }

    final int getAuthLength() {
        return authLength;
    }

    long getAuthContextId() {
        return authContextId;
    }

    long getCallId() {
        return callId;
    }

    /**
     * Writes the common header with the bind packet type, 0 and the given call id; subclasses
     * override this to change the packet type.
     */
    void writeWithCallId(NDROutputStream out, long id) throws IOException {
        IRpcCommonHeader rch = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        PduHeader header = new PduHeader(rch.getValue(3), 0, id);
        header.writeTo(out);
    }

    String getPduName() {
        return xorDecode("");
    }

    /**
     * Field order must match readBindBody on the receiving side: header, two fragment sizes,
     * association group, the context list, then the optional verifier.
     */
    final void writeBindRequest(NDROutputStream out) throws IOException {
        out.beginSection(getPduName());
        writeWithCallId(out, callId);
        out.writeShortAligned(DEFAULT_MAX_XMIT_FRAG, xorDecode(""), xorDecode(""));
        out.writeShortAligned(DEFAULT_MAX_RECV_FRAG, xorDecode(""), xorDecode(""));
        out.writeLongTagged(assocGroupId, xorDecode(""), xorDecode(""));
        out.beginSection(xorDecode(""));
        // Writes one context, followed by a zero byte and a zero short.
        out.writeByteAligned(1, xorDecode(""), xorDecode(""));
        out.writeByteAligned(0, xorDecode(""), xorDecode(""));
        out.writeShortAligned(0, xorDecode(""), xorDecode(""));
        out.beginSection(xorDecode(""));
        out.writeShortAligned(contextId, xorDecode(""), xorDecode(""));
        // Writes exactly one transfer syntax, which satisfies the one-syntax check in
        // readBindBody.
        out.writeByteAligned(1, xorDecode(""), xorDecode(""));
        out.writeByteAligned(0, xorDecode(""), xorDecode(""));
        out.beginSection(xorDecode(""));
        out.writeUuid(interfaceUuid, xorDecode(""));
        out.writeLongTagged(interfaceVersion, xorDecode(""), xorDecode(""));
        out.beginSection(xorDecode(""));
        out.writeUuid(NDR_SYNTAX_UUID, xorDecode(""));
        out.writeLongTagged(NDR_SYNTAX_VERSION, xorDecode(""), xorDecode(""));
        out.endSection();
        out.endSection();
        out.endSection();
        out.endSection();
        // Auth verifier is only written for a real authenticator
        if ( authenticator != null && !(authenticator instanceof NullAuth)) {
            out.beginSection(xorDecode(""));
            out.writeByteAligned(AUTH_TYPE_NTLM, xorDecode(""), xorDecode(""));
            out.writeByteAligned(NDR_SYNTAX_VERSION, xorDecode(""), xorDecode(""));
            out.writeByteAligned(0, xorDecode(""), xorDecode(""));
            out.writeByteAligned(0, xorDecode(""), xorDecode(""));
            out.writeLongTagged(authContextId, xorDecode(""), xorDecode(""));
            writeAuth(out);
            out.endSection();
        }
    }

    /**
     * authLength is the number of bytes the authenticator wrote, found from the stream positions
     * before and after.
     */
    void writeAuth(NDROutputStream out) throws IOException {
        int start = out.getPosition();
        authenticator.write(out);
        authLength = out.getPosition() - start;
    }

    /**
     * XORs each char with a key char chosen by its position mod 5. Applying it twice restores the
     * input.
     */
    private static String xorDecode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= '\u001b'; break;
                case 1: chars[i] ^= 'v'; break;
                case 2: chars[i] ^= 'W'; break;
                case 3: chars[i] ^= 'w'; break;
                default: chars[i] ^= ','; break;
            }
        }
        return new String(chars);
    }
}
