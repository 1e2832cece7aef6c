/*
 * Builds a two-step handshake around native code. sendNegotiate writes the negotiate message the
 * native library returns, readToken reads the peer's reply token, and sendAuthenticate passes that
 * token back to native code to build the authenticate message. The token field carries state from
 * the reply to the last step, so readToken must run before sendAuthenticate. loadLibrary loads the
 * native library at most once per JVM and caches whether it worked. Every instance equals every
 * other, and the hash code is constant to match.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Authentication whose negotiate and authenticate messages come from a
 * native library.
 */
public final class NativeAuth extends AuthBase {
    public long context;

    private byte[] token;

    private static boolean loadAttempted;

    private static boolean libraryLoaded;

    private static final int TOKEN_CHUNK_SIZE = 8192;

    /**
     * Return a string representation of this auth method
     */
    public String toString() {
        return decryptText("");
    }

    /**
     * Returns a hashcode
     */
    public int hashCode() {
        return decryptText("").hashCode();
    }

    /**
     * Test for equality with specified object.
     * @param other the object to test
     * @return true if the indicated object is also of type NativeAuth
     */
    public boolean equals(Object other) {
        return other instanceof NativeAuth;
    }

    void sendNegotiate(NDROutputStream writer) throws IOException {
        writer.begin(decryptText(""));

        byte[] negociate = getNegociateMessage();
        // A null message means the native side could not start, so this fails with an unchecked
        // exception rather than sending an empty message.
        if (negociate == null) {
            throw new RuntimeException(ErrorMessages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        }

        writer.writeBytes(negociate, 0, negociate.length, decryptText(""));
        writer.end();
    }

    // the token is the bind_ack's auth_length bytes; the wire carries no length of its own
    void readToken(RpcChannel channel, int length) throws IOException {
        // A length of 0 skips the loop and stores an empty token.
        if (length < 0) {
            throw new IOException("Invalid token length: " + length);
        }

        String label = decryptText("");
        // Reads in pieces of at most 8192 bytes. For example, 20000 bytes arrive as 8192, 8192 and
        // then 3616, and the last piece goes into a fresh array sized to fit.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, TOKEN_CHUNK_SIZE));
        byte[] chunk = new byte[Math.min(length, TOKEN_CHUNK_SIZE)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            byte[] part = (n == chunk.length) ? chunk : new byte[n];
            channel.readFully(part, label);
            buffer.write(part, 0, n);
            remaining -= n;
        }
        // Replaces any earlier token, so each reply overwrites the one before.
        token = buffer.toByteArray();
    }

    void sendAuthenticate(NDROutputStream writer) throws IOException {
        writer.begin(decryptText(""));

        // Uses whatever readToken last stored, or null if readToken never ran.
        byte[] authenticate = getAuthenticateMessage(token);
        if (authenticate == null) {
            throw new RuntimeException(ErrorMessages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        }

        writer.writeBytes(authenticate, 0, authenticate.length, decryptText(""));
        writer.end();
    }

    native void release();

    native byte[] getNegociateMessage();

    native byte[] getAuthenticateMessage(byte[] token);

    static synchronized boolean loadLibrary() {
        if (!loadAttempted) {
            // Set before the load is tried, so a failed load is not retried on later calls and
            // false is returned from then on.
            loadAttempted = true;

            try {
                System.loadLibrary(decryptText(""));

                libraryLoaded = true;
            } catch (Throwable t) {
                Log.log(1, ErrorMessages.translate(ErrorMessages.FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY, t));
            }
        }

        return libraryLoaded;
    }

    /**
     * XORs each char with a five-char key cycled by index, so char 6 uses key[1]. Applying it
     * twice gives back the input.
     */
    private static String decryptText(String in) {
        char[] array = in.toCharArray();
        char[] xor = {'z', '\b', '>', 'z', 'r'};

        for (int i = 0, l = array.length; i < l; i++) {
            array[i] ^= xor[i % xor.length];
        }

        return new String(array);
    }
}
