/*
 * Wraps one MD5 MessageDigest: callers feed bytes with update, read the hash with digest and may
 * call reset to drop partial input.
 */
package com.lantelio.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest.
 */
class Md5Digest {

    private MessageDigest md;

    Md5Digest() {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.toString());
        }
    }

    void reset() {
        md.reset();
    }

    /** Adds the first len bytes of buf. */
    void update(byte[] buf, int len) {
        md.update(buf, 0, len);
    }

    byte[] digest() {
        // MessageDigest.digest also resets its state, so the next update begins a fresh hash.
        return md.digest();
    }
}
