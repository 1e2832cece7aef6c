package com.dorrotor.license;

import com.lantelio.spi.License;

import java.util.Hashtable;

/**
 * <b>Implementation-specific, do not modify!</b>This factory is used to access a license.
 *
 */
public class LicenseFactory 
{
	/**
	 * A collection of managed licenses for classes of different package.
	 * This saves having to do license checking many times.
	 */
	protected static Hashtable licenseCache = new Hashtable();
	protected static final String suffixA = "";
	protected static final String suffixB = "";
	
	/**
	 * Returns a License for the class object.
	 * @param c the class to get a license for.
	 * @return a License object.
	 */	
	public static License getLicense(Class c) 
	{
		try
		{
			return findLicense(c);
		}
		catch(Throwable e)
		{
			JintegraHelpers.logError(e);
			if(e instanceof LicenseException) throw new LicenseException(e.getMessage());
			throw new LicenseException(xorDecode(""));
		}	
	}
	
	/**
	* Perform the actual license lookup.
	*/
	private static License findLicense(Class c) 
	{
		synchronized(licenseCache) {
			
			String packageName = c.getName();

			// make a key we can look up in the license table
			packageName = packageName.substring(0,packageName.lastIndexOf(""));

			// return the cached license if it exists.
			CachedLicense cfg = (CachedLicense)licenseCache.get(packageName);

			if (null != cfg)
				return cfg;
			
			if(!packageName.equals(xorDecode("")) && !packageName.equals(xorDecode(""))) return null;
			
			try
			{
				LicenseManager lm = LicenseManagerFactory.createManager(xorDecode(""));
				lm.loadLicenseData();
				cfg = lm.getLicense();
				licenseCache.put(packageName,cfg);
				return cfg;
			}
			catch(Throwable e)
			{
				JintegraHelpers.logError(e);
				if(e instanceof LicenseException) throw new LicenseException(e.getMessage());
				throw new LicenseException(xorDecode(""));
			}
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
					cArr[i] = (char)(cArr[i] ^ 42);
					break;
				case 1: 
					cArr[i] = (char)(cArr[i] ^ 24);
					break;
				case 2: 
					cArr[i] = (char)(cArr[i] ^ 124);
					break;
				case 3: 
					cArr[i] = (char)(cArr[i] ^ 28);
					break;
				default:
					cArr[i] = (char)(cArr[i] ^ 108);
					break;
			}

		return new String(cArr);
	}
	
}
