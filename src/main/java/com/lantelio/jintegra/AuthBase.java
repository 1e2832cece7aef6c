package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The authentication of a client connection: what its bind carries and what it reads
 * from the server's answer. Only the members the PDU classes call so far.
 */
abstract class AuthBase {

    // writes the token a bind carries
    abstract void write(NDROutputStream out) throws IOException;

    // reads the token of the server's answer
    abstract void readFrom(RpcChannel in) throws IOException;

    // the authentication of a connection made with these credentials; so far
    // only unauthenticated connections (NTLM is issue 12's)
    static AuthBase create(AuthInfo authInfo) {
        return new NullAuth();
    }

    // the authentication of calls made without credentials
    static AuthBase getDefault() {
        return new NullAuth();
    }

    // the impersonation level an activation asks for
    int getLevel() {
        return 2;
    }
}
