/*
 * Checks that a made-up licence code, with a company and email filled in, leaves isValid false.
 */
package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenseInfoTest
{
	@Test
	void aWrongCodeIsNotValid()
	{
		LicenseInfo info = new LicenseInfo();
		info.company = "Example Company";
		info.contactEmail = "someone@example.com";
		info.licenseCode = "0123456789abcdef0123456789abcdef";
		assertFalse(info.isValid());
	}
}
