package com.dorrotor.license;

/**
*
*<p>Description: A factory to provide implementations of the license manager.</p>
 */
public class LicenseManagerFactory {
	private LicenseManagerFactory() {
	}

	/**
	 * Returns a license manager based on implementation name.
	 * @param implementationType the name of the implementation.
	 * @return returns a new instance of the license manager, or null for an unknown name.
	 */
	public static LicenseManager createManager(String implementationType)
	{
		try
		{
			if(implementationType.equals(xorDecode("")))
				return new JintegraLicenseManager();
		}
		catch(Exception e){throw new LicenseException(e.getMessage());}
		return null;
	}

	private static String xorDecode(String source)
	{
		char[] cArr = source.toCharArray();
		int len = cArr.length;

		for (int i = 0; i < len; i++)
			switch (i % 5)
			{
				case 0:
					cArr[i] = (char)(cArr[i] ^ 26);
					break;
				case 1: 
					cArr[i] = (char)(cArr[i] ^ 36);
					break;
				case 2: 
					cArr[i] = (char)(cArr[i] ^ 4);
					break;
				case 3: 
					cArr[i] = (char)(cArr[i] ^ 44);
					break;
				default:
					cArr[i] = (char)(cArr[i] ^ 119);
					break;
			}

		return new String(cArr);
	}
}
