package com.dorrotor.license;

import com.lantelio.spi.License;

/**
 * A licence that its checker has passed; the factory keeps it per package.
 */
class CachedLicense implements License
{
	private Object checker = null;
	private String data = null;

	protected CachedLicense()
	{
	}

	/**
	 * Runs the checker and keeps the licence when it passes; refuses otherwise.
	 */
	protected void store(Object checker, String data)
	{
		StringBuffer errMsg = new StringBuffer();
		StringBuffer info = new StringBuffer();
		if (!(checker instanceof LicenseChecker) || !((LicenseChecker)checker).doCheck(errMsg, info))
			throw new LicenseException(errMsg.toString());
		this.checker = checker;
		this.data = data;
	}
}
