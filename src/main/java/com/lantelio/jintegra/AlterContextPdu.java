/*
 * Writes and reads one small PDU: a word count, two byte fields and an unsigned int, with a
 * PduHeader in front when written. Outgoing instances take the call id from an RpcBindPdu, so the
 * reply carries the id of its request. Incoming instances parse the body from an RpcChannel and
 * accept a body that ends early.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class AlterContextPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    int contextCount;
    long callId;
    long optionalValue;

    AlterContextPdu(RpcBindPdu pdu, int contextCount) {
        this.callId = pdu.getCallId();
        this.contextCount = contextCount;
    }

    /**
     * Reads a section marker, the word count, two discarded bytes and an unsigned int. An
     * EOFException in the last three reads leaves optionalValue at 0, and the section is still
     * closed.
     */
    AlterContextPdu(RpcChannel inputStream) throws IOException {
        inputStream.readMagic(decodeXor(""));
        this.contextCount = inputStream.readWord(decodeXor(""), decodeXor(""));

        try {
            inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
            inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
            this.optionalValue = inputStream.readUnsignedInt(decodeXor(""), decodeXor(""));
        } catch (EOFException e) {
            // the trailing fields may be absent
        }

        inputStream.endSection();
    }

    void writeTo(NDROutputStream writer) throws IOException {

        writer.writeString(decodeXor(""));
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // Type and flags come from the common-header object for this instance. The frag length is
        // passed as a fixed 20 rather than measured from the body.
        new PduHeader(hdrObj.getValue(5), hdrObj.getValue(26), this.callId,
                20).writeTo(writer);

        writer.writeShortAligned(this.contextCount, decodeXor(""), decodeXor(""));

        writer.writeByteAligned(hdrObj.getValue(22), decodeXor(""), decodeXor(""));
        writer.writeByteAligned(hdrObj.getValue(23), decodeXor(""), decodeXor(""));
        // The value 5 is written as a constant.
        writer.writeLongTagged(5L, decodeXor(""), decodeXor(""));

        writer.endSection();
    }

    /**
     * XORs each char with one of five keys chosen by its index mod 5, so index 7 uses the case 2
     * key. Applying it twice gives back the input.
     */
    private static String decodeXor(String src) {
        char[] charArr = src.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            switch (i % 5) {
                case 0:
                    charArr[i] ^= 0x7b;
                    break;
                case 1:
                    charArr[i] ^= 0x79;
                    break;
                case 2:
                    charArr[i] ^= 0x70;
                    break;
                case 3:
                    charArr[i] ^= 0x17;
                    break;
                default:
                    charArr[i] ^= 0x2c;
                    break;
            }
        }
        return new String(charArr);
    }
}
