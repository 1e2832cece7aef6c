package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The authentication of a client connection: the NTLM NEGOTIATE its bind
 * carries, the CHALLENGE it reads from the bind_ack and the AUTHENTICATE its
 * auth3 carries.
 */
abstract class AuthBase {

    // NTLM NEGOTIATE, the token of the bind
    abstract void sendNegotiate(NDROutputStream out) throws IOException;

    // NTLM CHALLENGE, the length bytes of the bind_ack's token
    abstract void readToken(RpcChannel in, int length) throws IOException;

    // NTLM AUTHENTICATE, the token of the auth3
    abstract void sendAuthenticate(NDROutputStream out) throws IOException;

    // writes the token a bind carries
    void write(NDROutputStream out) throws IOException {
        sendNegotiate(out);
    }

    // reads the token of the server's answer (length: the header's auth_length)
    void readFrom(RpcChannel in, int length) throws IOException {
        readToken(in, length);
    }

    // writes the token of the auth3
    void writeAuthenticate(NDROutputStream out) throws IOException {
        sendAuthenticate(out);
    }

    // NullAuth without credentials, the native library's where it loads, else NTLM in Java
    static AuthBase create(AuthInfo authInfo) {
        if (authInfo == null || authInfo.user == null)
            return new NullAuth();
        if (NativeAuth.loadLibrary())
            return new NativeAuth();
        return new PureAuth(authInfo);
    }

    // the authentication of calls made without credentials
    static AuthBase getDefault() {
        return create(null);
    }

    // the impersonation level an activation asks for (RPC_C_IMP_LEVEL_IDENTIFY)
    int getLevel() {
        return 2;
    }
}
