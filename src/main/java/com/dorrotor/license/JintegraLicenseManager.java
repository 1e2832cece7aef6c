/*
 * Supplies license data: loadLicenseData parses the license resource found by JintegraHelpers, and
 * getLicense builds a CachedLicense from the entry stored in Container.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

class JintegraLicenseManager implements LicenseManager
{
	protected JintegraLicenseManager()
	{
	}

	public void loadLicenseData()
	{
		JintegraLicParser parser = null;
		String resourceUrl = JintegraHelpers.getResourceUrl();
		InputStream jintegraStream = JintegraHelpers.openResourceStream();
		// The stream is opened before the URL is checked, and a null URL aborts loading.
		if (null == resourceUrl) throw new LicenseException(decodeString(""));
		parser = new JintegraLicParser();
		parser.load(resourceUrl, jintegraStream);
		parser = null;
	}

	public CachedLicense getLicense()
	{
		CachedLicense license = new CachedLicense();

		LicenseEntry le = (LicenseEntry)Container.getValue(decodeString(""));
		Object ody = null;
		try
		{
			// Instantiates the provider through its no-arg constructor, then serializes that
			// instance and hashes the transformed bytes; the hash result is not kept.
			ody = Class.forName(le.provider).newInstance();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(ody);
			JintegraHelpers.hashString(com.dorrotor.license.Acme.Crypto.a.c(bos.toByteArray()));

		}
		catch (Throwable t)
		{
			// Any failure, including a missing class or non-serializable provider, is logged and
			// rethrown as LicenseException.
			JintegraHelpers.logError(t);
			throw new LicenseException(decodeString(""));
		}

		license.store(ody, le.value);
		return license;
	}

	/**
	 * Same position-keyed XOR as the checker's routine, but with a different five-value key.
	 */
	private static String decodeString(String s)
	{
		char src[] = s.toCharArray();
		int len = src.length;
		char tgt[] = src;
		for (int x = 0; x < len; x++)
		{
			int shift = 0;
			switch (x % 5)
			{
				case 0:
					shift = 0x75;
					break;
				case 1:
					shift = 0x6;
					break;
				case 2:
					shift = 0x1d;
					break;
				case 3:
					shift = 0x5a;
					break;
				case 4:
					shift = 0x3e;
					break;
			}
			tgt[x] = (char)(src[x] ^ shift);
		}
		return new String(tgt);
	}
}
