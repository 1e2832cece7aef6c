/*
 * Reuses all of AuthBindPdu's encoding and decoding and changes only the header's packet type and
 * the section label, through the two overrides below. Its reading constructor passes no AuthBase
 * to the superclass.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class AuthBindResponsePdu extends AuthBindPdu {

    /**
     * The inherited writeTo takes the header's packet type from here.
     */
    int getHeaderType() {

        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return hdrObj.getValue(7);
    }

    /**
     * The superclass reading constructor calls this before this class's constructor body runs. It
     * reads no instance state, so the label is already correct at that point.
     */
    String getPacketType() {
        return (decodeXor2(""));
    }

    /**
     * The alter-context PDU is accepted where a bind is expected, so its sizes, call id, flags and
     * context count are copied the same way.
     */
    AuthBindResponsePdu(RpcAlterContextPdu pdu, long associationGroup, String principal) {
        super(pdu, associationGroup, principal);
    }

    AuthBindResponsePdu(RpcChannel inputStream, PduHeader header) throws IOException {
        super(inputStream, header, null);
    }

    /**
     * Does nothing; the superclass constructor parses the whole body.
     */
    void readBody(RpcChannel inputStream) throws IOException {
    }

    /**
     * Same XOR scheme with its own five keys, chosen by index mod 5.
     */
    private static String decodeXor2(String src) {
        char[] charArr = src.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            switch (i % 5) {
                case 0:
                    charArr[i] ^= 0x24;
                    break;
                case 1:
                    charArr[i] ^= 0x28;
                    break;
                case 2:
                    charArr[i] ^= 0x48;
                    break;
                case 3:
                    charArr[i] ^= 0x59;
                    break;
                default:
                    charArr[i] ^= 0x1f;
                    break;
            }
        }
        return new String(charArr);
    }
}
