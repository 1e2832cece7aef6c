/*
 * Builds and parses a DCE/RPC alter-context PDU by reusing RpcBindPdu's body reading and
 * bind-request writing. It changes only three hooks: the packet type in the header, the name that
 * labels sections, and a fixed auth verifier body. Client code builds it from an interface and a
 * ConnectionHandler2. Server code reads it from a channel whose header has already been consumed.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAlterContextPdu extends RpcBindPdu
{
    RpcAlterContextPdu(Uuid interf, int interVersion, ConnectionHandler2 ch) {
        super(interf, interVersion, ch, null);
    }
    /**
     * Works like the base version, but the packet type comes from rch.getValue(6) instead of
     * getValue(3), with the same 0 and caller-supplied call id.
     */
    void writeWithCallId(NDROutputStream out, long id) throws IOException {
        IRpcCommonHeader rch = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        PduHeader header = new PduHeader(rch.getValue(6), 0, id);
        header.writeTo(out);
    }

    /**
     * The caller must already have read the PduHeader. The base channel constructor reads its own
     * header; this one runs the no-arg super constructor and leaves every field to readBindBody.
     */
    RpcAlterContextPdu(RpcChannel input, PduHeader header) throws IOException {
        input.beginSection(getPduName());
        readBindBody(input, header);
        input.endSection();
    }

    /**
     * Writes a fixed verifier: a string, a zero byte and the long 3, then 52 zero bytes except
     * index 40, which holds 23. authLength is measured from the position before the first field to
     * the position after endSection.
     */
    void writeAuth(NDROutputStream out) throws IOException {
        out.beginSection(xorDecodeAlter(""));
        int start = out.getPosition();
        out.writeStringBytes(xorDecodeAlter(""), xorDecodeAlter(""));
        out.writeByteAligned(0, xorDecodeAlter(""), xorDecodeAlter(""));
        out.writeLongTagged(3, xorDecodeAlter(""), xorDecodeAlter(""));
        byte[] bytes = new byte[52];
        bytes[40] = 23;
        out.writeBytes(bytes, 0, bytes.length, xorDecodeAlter(""));
        out.endSection();
        authLength = out.getPosition() - start;
    }

    String getPduName() {
        return xorDecodeAlter("");
    }

    /**
     * XORs each char with a key char chosen by its position mod 5. Applying it twice returns the
     * input.
     */
    private static String xorDecodeAlter(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= '_'; break;
                case 1: chars[i] ^= 'G'; break;
                case 2: chars[i] ^= '\u001a'; break;
                case 3: chars[i] ^= '\u0018'; break;
                default: chars[i] ^= 'Z'; break;
            }
        }
        return new String(chars);
    }
}
