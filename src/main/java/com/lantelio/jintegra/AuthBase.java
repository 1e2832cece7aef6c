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
}
