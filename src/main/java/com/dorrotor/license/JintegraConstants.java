package com.dorrotor.license;

import java.util.Hashtable;

/**
 * The named parts of the licence file's key. This build holds none of them,
 * so every lookup fails and no licence file can be read.
 */
class JintegraConstants
{
	private Hashtable constants = new Hashtable();

	protected JintegraConstants()
	{
	}

	protected String getConstant(String name, Object caller)
	{
		if (!(caller instanceof LicenseCheck))
			throw new LicenseException();
		String value = (String)constants.get(name);
		if (value == null)
			throw new LicenseException();
		return value;
	}
}
