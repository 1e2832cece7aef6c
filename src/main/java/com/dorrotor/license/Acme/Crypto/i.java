package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;

/**
 * An MD5 hash of bytes, used as a checksum; the result is kept once taken.
 */
public class i
{
	private MessageDigest md;
	private byte[] result = null;

	public i()
	{
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	// adds bytes
	public void d(byte[] b, int off, int len)
	{
		md.update(b, off, len);
	}

	// the hash
	public byte[] d()
	{
		if (result == null)
			result = md.digest();
		return result;
	}
}
