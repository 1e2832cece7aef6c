/*
 * Checks that GenNetStreamClassLoader loads classes and finds resources both from a jar and from a
 * class folder.
 */
package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenNetStreamClassLoaderTest
{
	@TempDir
	File dir;

	@Test
	void loadsClassesAndResourcesFromJarsAndFoldersAndEndsOnAMissingResource() throws Exception
	{
		File jar = J2cFixture.makeJar(dir);
		GenNetStreamClassLoader fromJar = new GenNetStreamClassLoader(new String[] { jar.getPath() });
		// assertSame proves this loader defined the class itself.
		assertSame(fromJar, fromJar.loadClass("pkg.Alpha").getClassLoader());
		assertNotNull(fromJar.getResource("pkg/Beta.class"));
		// A missing resource gives an empty enumeration, not null or an exception.
		assertFalse(fromJar.getResources("pkg/Missing.class").hasMoreElements());
		GenNetStreamClassLoader fromFolder = new GenNetStreamClassLoader(new String[] { new File(dir, "classes").getPath() });
		assertEquals("pkg.Beta", fromFolder.loadClass("pkg.Beta").getName());
	}
}
