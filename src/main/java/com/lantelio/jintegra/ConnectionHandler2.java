package com.lantelio.jintegra;

import java.util.Vector;

/**
 * A client connection to a server. So far only what its bind and alter-context
 * PDUs read: the call id, the association group, the auth context and the
 * presentation context of each interface.
 */
final class ConnectionHandler2 {

    private long callId = 1;
    private long assocGroupId;
    private long authContextId;
    // the interfaces bound on this connection; the index is the context id
    private Vector interfaces = new Vector();

    long getCallId() {
        return callId;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    long getAuthContextId() {
        return authContextId;
    }

    // The presentation context of an interface, a new one the first time
    synchronized int getContextId(Uuid iid) {
        int index = interfaces.indexOf(iid);
        if (index == -1) {
            interfaces.addElement(iid);
            index = interfaces.size() - 1;
        }
        return index;
    }
}
