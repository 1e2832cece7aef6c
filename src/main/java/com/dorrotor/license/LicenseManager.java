package com.dorrotor.license;

/**
 * Loads the licence data and makes the licence from it.
 */
interface LicenseManager
{
	public void loadLicenseData();

	public CachedLicense getLicense();
}
