package com.dorrotor.license;

/**
 * The lines of one product licence: its type, issue date (ms), licensed version and usage limit.
 */
class JintegraLicenseStruct
{
	protected String licenseType = "";
	protected String issueDate = "";
	protected String checkValue = "";
	protected int usageLimit = 0;

	protected JintegraLicenseStruct()
	{
	}
}
