package com.lantelio.jintegra;

import java.io.IOException;

/** Request to a host to remove callback advice.
 */
class UnAdvise extends Rpc {
    long cookie;

    /** Creates an UnAdvise object.
      * @param cookie Opaque context identifier returned from a
      *               previous Advise request, identifying the advise
      *               connection that you wish to release.
     */
    UnAdvise(long cookie) {
        this.cookie = cookie;
    }

    /** Gets the advice cookie being released.
     * @return The advice cookie
    */
    public long getCookie() {
        return cookie;
    }

    String describe() {
        return decodeString("");
    }

    void writeBody(NDROutputStream sos) throws
        IOException {
        sos.begin(decodeString(""));
        writeHeader(sos);
        sos.writeLong(cookie, decodeString(""), decodeString(""));
        sos.end();
    }

    void readBody(RpcChannel sis) throws IOException {
        sis.begin(decodeString(""));
        readResponse(sis);
        sis.readLong(decodeString(""), decodeString(""));
        sis.end();
    }

    int getOperation() {
        return 0x6;
    }

    private static String decodeString(String id) {
        char[] cs = id.toCharArray();
        int maxi = cs.length;
        for (int i=0; i<maxi; i++) {
            int magic = 0;
            switch (i % 5) {
                case 0: magic = 29; break;
                case 1: magic = 1; break;
                case 2: magic = 55; break;
                case 3: magic = 63; break;
                default: magic = 61; break;
            }
            cs[i] = (char)(((int)cs[i]) ^ magic);
        }
        return new String(cs);
    }
}
