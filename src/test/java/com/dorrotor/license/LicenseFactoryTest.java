/*
 * Checks three refusals of the licence code: no licence object for a class that has none, a parser
 * that throws on content it cannot decrypt, and a SecureVector that reports its size to a
 * JintegraLicenseTool but throws for a plain Object.
 */
package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class LicenseFactoryTest
{
	@Test
	void noLicenceForAClassWhenThereIsNone()
	{
		Object licence = null;
		// A null return and a LicenseException both pass, since licence stays null when the call
		// throws.
		try
		{
			licence = LicenseFactory.getLicense(com.lantelio.jintegra.Version.class);
		}
		catch (LicenseException refused)
		{
		}
		assertNull(licence);
	}

	@Test
	void parserRefusesContentThatDoesNotDecrypt()
	{
		byte[] garbage = {(byte)0x9c, 0x11, (byte)0xf3, 0x07, 0x5a, (byte)0xe0, 0x42, 0x00, 0x3b};
		JintegraLicParser parser = new JintegraLicParser();
		assertThrows(LicenseException.class,
			() -> parser.load("file:/nowhere/licence.xml", new ByteArrayInputStream(garbage)));
	}

	@Test
	void licenceDataOnlyForTheLicenceCodesOwnObjects()
	{
		SecureVector v = new SecureVector();
		v.addItem(new JintegraLicParser(), "product");
		assertEquals(1, v.size(new JintegraLicenseTool()));
		assertThrows(RuntimeException.class, () -> v.size(new Object()));
	}
}
