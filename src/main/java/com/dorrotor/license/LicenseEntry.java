package com.dorrotor.license;

/**
 * One licence entry of the licence file: the class that checks it, its name and its data.
 */
class LicenseEntry
{
	protected String provider = null;
	protected String name = null;
	protected String value = null;

	protected LicenseEntry()
	{
	}
}
