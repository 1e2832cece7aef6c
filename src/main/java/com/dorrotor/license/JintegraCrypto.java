package com.dorrotor.license;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the fields of the licence file: Base64 text, AES with a key hashed from the key string.
 */
class JintegraCrypto
{
	private SecretKeySpec key = null;

	protected JintegraCrypto(String key)
	{
		try
		{
			byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			this.key = new SecretKeySpec(k, "AES");
		}
		catch (Exception e)
		{
			throw new LicenseException(e.getMessage());
		}
	}

	protected String decrypt(String text)
	{
		try
		{
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim())), "UTF-8");
		}
		catch (Exception e)
		{
			throw new LicenseException(e.getMessage());
		}
	}
}
