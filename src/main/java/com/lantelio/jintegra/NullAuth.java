package com.lantelio.jintegra;

/**
 * No authentication: a bind carries no token, and none is read.
 */
final class NullAuth extends AuthBase {

    void write(NDROutputStream out) {
    }

    void readFrom(RpcChannel in) {
    }
}
