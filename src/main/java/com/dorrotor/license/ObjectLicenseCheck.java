/*
 * Serializes the given object, hashes the encoded bytes, then, when a non-empty license key is
 * found, runs a check on a daemon thread, or on the calling thread if no thread can start. Any
 * Exception on the way is logged rather than passed to the caller.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * <p>Description: Object license checker</p>
 */
public class ObjectLicenseCheck implements LicenseCheck, LicenseListener
{
	protected ObjectLicenseCheck() {}

	protected void verifyObject(Object o)
	{
		try
		{
			// serialize the object and hash its encoded form
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ObjectOutputStream b2 = new ObjectOutputStream(bOut);
			// The object must be serializable; otherwise writeObject throws and everything after
			// is skipped once the error is logged.
			b2.writeObject(o);

			JintegraHelpers.hashString(com.dorrotor.license.Acme.Crypto.a.c(bOut.toByteArray()));
			o = null;
			LicenseEntry le = (LicenseEntry)Container.getValue(xorDecode(""));
			JintegraHelpers.loadSerializedObject(this);
			String lKey = JintegraHelpers.lookup(xorDecode(""));
			if( (lKey!=null) && (!lKey.equals("")) )
			{	
				// chk is given this object and the key before it runs in either path.
				JintegraLastCheck.IntChk chk = new JintegraLastCheck.IntChk(this);
				chk.licenseKey = lKey;
				// run the check in the background, or inline if no thread can be started
				try
				{
					Thread t = new Thread(chk);
					// As a daemon thread, the check does not keep the JVM alive on shutdown.
					t.setDaemon(true);
					t.start();
				}
				catch (Throwable te)
				{
					// Catching Throwable means a thread that cannot be created or started still
					// gets its check, run inline.
					chk.run();
				}
			}
		}
		catch (Exception e)
		{
			JintegraHelpers.logError(e);
		}
	}

	private static String xorDecode(String source)
	{
		char[] cArr = source.toCharArray();
		int len = cArr.length;

		for (int i = 0; i < len; i++)
			switch (i % 5)
			{
				case 0:
					cArr[i] = (char)(cArr[i] ^ 80);
					break;
				case 1: 
					cArr[i] = (char)(cArr[i] ^ 108);
					break;
				case 2: 
					cArr[i] = (char)(cArr[i] ^ 37);
					break;
				case 3: 
					cArr[i] = (char)(cArr[i] ^ 17);
					break;
				default:
					cArr[i] = (char)(cArr[i] ^ 35);
					break;
			}

		return new String(cArr);
	}
}
