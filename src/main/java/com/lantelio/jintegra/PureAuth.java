/*
 * Builds the NTLM messages of a bind. sendNegotiate writes a fixed 32-byte NEGOTIATE. readToken
 * keeps the server CHALLENGE's flags and its 8-byte challenge. sendAuthenticate uses both to build
 * the AUTHENTICATE with the LM and NT responses, domain, user and host. readToken must run before
 * sendAuthenticate, which reads challenge and challengeFlags. Integers go into the byte arrays
 * through putInt and putField, low 16 bits first.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * NTLM (version 1, MS-NLMP) written in Java: the NEGOTIATE of a bind, the
 * server's CHALLENGE, and the AUTHENTICATE with the LM and NT responses
 * computed from the credentials.
 */
final class PureAuth extends AuthBase {

    private static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
    private static final byte[] LM_MAGIC = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

    // UNICODE | OEM | REQUEST_TARGET | NTLM | ALWAYS_SIGN
    static final long NEGOTIATE_FLAGS = 0x00008207L;
    /**
     * This bit of the server's flags decides whether sendAuthenticate encodes the strings as
     * UTF-16LE or as ISO-8859-1.
     */
    private static final long NEGOTIATE_UNICODE = 0x1L;

    private AuthInfo authInfo;
    /**
     * Both fields are set by readToken. Until then challenge is null and sendAuthenticate cannot
     * compute responses.
     */
    private byte[] challenge;
    private long challengeFlags;

    PureAuth(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    void sendNegotiate(NDROutputStream out) throws IOException {
        // The layout is the signature at 0, message type 1 at 8, flags at 12, and empty domain and
        // workstation fields whose offset 32 points at the end of the message.
        byte[] message = new byte[32];
        System.arraycopy(SIGNATURE, 0, message, 0, 8);
        putInt(message, 8, 1);
        putInt(message, 12, NEGOTIATE_FLAGS);
        putField(message, 16, 0, 32);      // domain: none
        putField(message, 24, 0, 32);      // workstation: none
        out.writeBytes(message, 0, message.length, null);
    }

    void readToken(RpcChannel in, int length) throws IOException {
        byte[] message = new byte[length];
        // The whole token is consumed before the size check, and a token shorter than 32 bytes
        // cannot hold the flags at 20 and the challenge at 24.
        in.readFully(message, null);
        if (length < 32)
            throw new IOException(ErrorMessages.UNABLE_TO_ESTABLISH_PURE_AUTH);
        challengeFlags = RpcChannel.decodeUnsignedInt(true, message, 20);
        challenge = new byte[8];
        System.arraycopy(message, 24, challenge, 0, 8);
    }

    void sendAuthenticate(NDROutputStream out) throws IOException {
        String encoding = (challengeFlags & NEGOTIATE_UNICODE) != 0 ? "UTF-16LE" : "ISO-8859-1";
        byte[] lm = lmResponseForChallenge(challenge);
        byte[] nt = ntResponseForChallenge(challenge);
        byte[] domain = text(authInfo.domain, encoding);
        byte[] user = text(authInfo.user, encoding);
        byte[] host = text(AuthInfo.getLocalHostName(), encoding);
        // A 64-byte header precedes the payloads. Example: 24-byte LM and NT responses, a
        // one-letter domain and user in UTF-16LE (2 bytes each) and a 4-byte host name give
        // 64+24+24+2+2+4 = 120 bytes.
        byte[] message = new byte[64 + lm.length + nt.length + domain.length + user.length + host.length];
        System.arraycopy(SIGNATURE, 0, message, 0, 8);
        putInt(message, 8, 3);
        // Payloads are laid out in call order. Each putPayload returns the next free offset, so LM
        // sits at 64, NT at 88, and the domain at 112 in the example above.
        int offset = 64;
        offset = putPayload(message, 12, lm, offset);
        offset = putPayload(message, 20, nt, offset);
        offset = putPayload(message, 28, domain, offset);
        offset = putPayload(message, 36, user, offset);
        offset = putPayload(message, 44, host, offset);
        // The session key field has length 0 and points at the end of the payloads.
        putField(message, 52, 0, offset);  // session key: none
        // The flags the server sent in its challenge are echoed back.
        putInt(message, 60, challengeFlags);
        out.writeBytes(message, 0, message.length, null);
    }

    // the 24-byte LM response: the challenge DES-encrypted under the LM hash
    byte[] lmResponseForChallenge(byte[] challenge) {
        try {
            // The upper-cased password is zero-padded or cut to 14 bytes, and characters past the
            // 14th are dropped.
            byte[] password = new byte[14];
            byte[] upper = authInfo.password.toUpperCase().getBytes("ISO-8859-1");
            System.arraycopy(upper, 0, password, 0, Math.min(14, upper.length));
            byte[] hash = new byte[16];
            // Each 7-byte half of the padded password encrypts LM_MAGIC, and together they give
            // the 16-byte LM hash.
            System.arraycopy(des(password, 0, LM_MAGIC), 0, hash, 0, 8);
            System.arraycopy(des(password, 7, LM_MAGIC), 0, hash, 8, 8);
            return response(hash, challenge);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // the 24-byte NT response: the challenge DES-encrypted under the MD4 of the password
    byte[] ntResponseForChallenge(byte[] challenge) {
        try {
            // MD4 of the UTF-16LE password gives the 16-byte NT hash.
            byte[] password = authInfo.password.getBytes("UTF-16LE");
            MD4Digest md4 = new MD4Digest();
            md4.update(password, 0, password.length);
            byte[] hash = new byte[16];
            md4.doFinal(hash, 0);
            return response(hash, challenge);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // the 16-byte hash padded to 21 and cut into three DES keys
    private static byte[] response(byte[] hash, byte[] challenge) {
        // The 16-byte hash is padded with 5 zero bytes to 21, making three 7-byte keys at offsets
        // 0, 7 and 14. Each key encrypts the challenge into result bytes 0-7, 8-15 and 16-23.
        byte[] keys = new byte[21];
        System.arraycopy(hash, 0, keys, 0, 16);
        byte[] result = new byte[24];
        for (int i = 0; i < 3; i++)
            System.arraycopy(des(keys, i * 7, challenge), 0, result, i * 8, 8);
        return result;
    }

    // DES-ECB of 8 bytes under the 7 key bytes at offset, spread over 8 (parity bits unset)
    private static byte[] des(byte[] key7, int offset, byte[] data) {
        byte[] key = new byte[8];
        // The 56 key bits are packed into a long. Key byte i takes the 7 bits starting at bit
        // 49-7i, shifted left by one, so its lowest bit is 0. For i=0 the shift by 49 takes the
        // top 7 bits of key7[offset].
        long bits = 0;
        for (int i = 0; i < 7; i++)
            bits = (bits << 8) | (key7[offset + i] & 0xff);
        for (int i = 0; i < 8; i++)
            key[i] = (byte) (((bits >>> (49 - 7 * i)) & 0x7f) << 1);
        try {
            // NoPadding needs exactly one 8-byte block, which doFinal takes from the start of
            // data.
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(data, 0, 8);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static byte[] text(String s, String encoding) throws UnsupportedEncodingException {
        // A null string becomes empty, so its field gets length 0.
        return s == null ? new byte[0] : s.getBytes(encoding);
    }

    private static int putPayload(byte[] message, int at, byte[] bytes, int offset) {
        // The field descriptor is written at at, the bytes are copied at offset, and the offset
        // just past them is returned.
        putField(message, at, bytes.length, offset);
        System.arraycopy(bytes, 0, message, offset, bytes.length);
        return offset + bytes.length;
    }

    // a (length, maximum length, offset) field
    private static void putField(byte[] message, int at, int length, int offset) {
        // The length is written twice, as length and maximum length, followed by the 32-bit
        // offset.
        NDROutputStream.writeShortInOrder(message, at, length, true);
        NDROutputStream.writeShortInOrder(message, at + 2, length, true);
        putInt(message, at + 4, offset);
    }

    private static void putInt(byte[] message, int at, long value) {
        // The value is written as two 16-bit halves, the low half at at and the high half at at+2.
        NDROutputStream.writeShortInOrder(message, at, (int) (value & 0xffff), true);
        NDROutputStream.writeShortInOrder(message, at + 2, (int) ((value >>> 16) & 0xffff), true);
    }
}
