package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenseKeyTest
{
	@Test
	void keyNotMadeWithTheSecretIsNotValid() throws Exception
	{
		// 21 Base32 symbols: the 13 bytes of a key
		LicenseKey key = new LicenseKey("ABCDEFGHIJKLMNOPQRSTU", "some secret");
		assertFalse(key.isValid());
		assertNull(key.getProduct());
	}

	@Test
	void malformedKeyFailsToParse()
	{
		// a length no key has, and a symbol outside Base32
		assertThrows(IllegalArgumentException.class, () -> new LicenseKey("ABC", "some secret"));
		assertThrows(IllegalArgumentException.class, () -> new LicenseKey("AB1CDEFG", "some secret"));
	}
}
