package com.dorrotor.license;

/**
 * Thrown when a licence is missing, cannot be read or does not allow the use.
 */
public class LicenseException extends RuntimeException
{
	// opaque flag read by the licence code; it stays 0
	public static int flag;

	public LicenseException()
	{
		super();
	}

	public LicenseException(String msg)
	{
		super(msg);
	}
}
