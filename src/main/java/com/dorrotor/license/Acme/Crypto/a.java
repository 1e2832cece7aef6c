package com.dorrotor.license.Acme.Crypto;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.Inflater;

/**
 * Text and byte helpers of the licence code: bytes to Base64 text and back,
 * and the inflating of the compressed data the licence file carries.
 */
public class a
{
	// bytes to text
	public static String c(byte[] b)
	{
		return Base64.getEncoder().encodeToString(b);
	}

	// text to bytes
	public static byte[] b(String s)
	{
		return Base64.getMimeDecoder().decode(s);
	}

	// inflates zlib data
	public static byte[] a(byte[] b)
	{
		try
		{
			Inflater inf = new Inflater();
			inf.setInput(b);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (!inf.finished())
			{
				int n = inf.inflate(buf);
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
					throw new IllegalArgumentException("truncated data");
				out.write(buf, 0, n);
			}
			inf.end();
			return out.toByteArray();
		}
		catch (java.util.zip.DataFormatException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
