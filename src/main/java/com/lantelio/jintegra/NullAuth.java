package com.lantelio.jintegra;

/**
 * No authentication: a bind carries no token, and none is read.
 */
final class NullAuth extends AuthBase {

    void sendNegotiate(NDROutputStream out) {
    }

    void readToken(RpcChannel in, int length) {
    }

    void sendAuthenticate(NDROutputStream out) {
    }
}
