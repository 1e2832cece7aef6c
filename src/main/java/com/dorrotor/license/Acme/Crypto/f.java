package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stream cipher (RC4, keyed by a hash of the key string); encrypting and
 * decrypting are the same operation and go on from where the last call stopped.
 */
public class f
{
	private Cipher cipher;

	public f(String key) throws Exception
	{
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "ARCFOUR"));
	}

	// encrypt
	public void c(byte[] in, int inOff, byte[] out, int outOff, int len) throws Exception
	{
		cipher.update(in, inOff, len, out, outOff);
	}

	// decrypt
	public void d(byte[] in, int inOff, byte[] out, int outOff, int len) throws Exception
	{
		cipher.update(in, inOff, len, out, outOff);
	}
}
