package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;

/**
 * A SHA-1 hash of strings (two bytes per char), shown as lowercase hex.
 */
public class h
{
	private MessageDigest md;

	public h()
	{
		try
		{
			md = MessageDigest.getInstance("SHA-1");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	// adds a string
	public void d(String s)
	{
		try
		{
			md.update(s.getBytes("UTF-16BE"));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public String toString()
	{
		byte[] b = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < b.length; x++)
		{
			sb.append(Character.forDigit((b[x] >> 4) & 15, 16));
			sb.append(Character.forDigit(b[x] & 15, 16));
		}
		return sb.toString();
	}
}
