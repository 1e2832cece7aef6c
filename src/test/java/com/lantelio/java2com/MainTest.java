package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Main on the command line. */
class MainTest
{
	@TempDir
	File dir;

	private int run(String arg) throws Exception
	{
		String classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
			"com.lantelio.java2com.Main", arg).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "log")).start();
		return p.waitFor();
	}

	@Test
	void aSettingsFileLoadsItsClassesFromItsClassPathAndWritesTheIdl() throws Exception
	{
		File jar = J2cFixture.makeJar(dir);
		// the library attributes are read by hidden names, so the library and output folder are both "null"
		new File(dir, "null").mkdir();
		Files.writeString(new File(dir, "settings.xml").toPath(), "<settings><classes>pkg.Alpha</classes><library/>"
			+ "<autosave>false</autosave><names></names><guids></guids><classpath>" + jar + "</classpath></settings>");
		run("settings.xml");
		String idl = J2cFixture.read(new File(dir, "null/null"));
		assertTrue(idl.contains("PkgAlpha") && idl.contains("public int pkg.Alpha.count") && idl.contains("PkgBeta"), idl);
	}

	@Test
	void aMissingSettingsFileWritesNothingAndTwoArgumentsPrintTheHelp() throws Exception
	{
		run("missing.xml");
		assertArrayEquals(new String[] { "log" }, dir.list());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			Main.main(new String[] { "a", "b" });
		}
		finally
		{
			System.setOut(old);
		}
		assertEquals(Messages.MAIN_HELP_MESSAGE + System.lineSeparator(), out.toString());
	}
}
