package com.lantelio.jintegra;

/**
 * Hands every caller the one table of RPC header constants (DCE 1.1 RPC, chapter 12,
 * and MS-RPCE 2.2.2): packet types, header length, version and pfc_flags.
 */
final class InternalInstanciator {

    private static final IRpcCommonHeader HEADER = new IRpcCommonHeader() {
        public int getValue(int index) {
            switch (index) {
                case 0: return 0;     // request
                case 1: return 2;     // response
                case 2: return 3;     // fault
                case 3: return 11;    // bind
                case 4: return 12;    // bind_ack
                case 5: return 13;    // bind_nak
                case 6: return 14;    // alter_context
                case 7: return 15;    // alter_context_resp
                case 8: return 16;    // auth3
                case 21: return 16;   // length of the common header
                case 22: return 5;    // rpc_vers
                case 23: return 0;    // rpc_vers_minor
                case 24: return 0x01; // PFC_FIRST_FRAG
                case 25: return 0x02; // PFC_LAST_FRAG
                case 26: return 0x03; // PFC_FIRST_FRAG | PFC_LAST_FRAG
                case 27: return 0x80; // PFC_OBJECT_UUID
                default: throw new IllegalArgumentException(Integer.toString(index));
            }
        }
    };

    static Object getObj(Object requester) {
        return HEADER;
    }
}
