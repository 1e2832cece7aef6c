package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JintegraLicenseToolTest
{
	private static String runTool(String[] args)
	{
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try
		{
			JintegraLicenseTool.main(args);
		}
		finally
		{
			System.setErr(old);
		}
		return err.toString();
	}

	@Test
	void noArgumentPrintsUsageOnly()
	{
		// the usage line (its text is hidden), and no failure report
		assertEquals(System.lineSeparator(), runTool(new String[0]));
	}

	@Test
	void showOnJarWithoutLicenceRefusesAndChangesNothing(@TempDir File dir) throws Exception
	{
		File jar = new File(dir, "plain.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("a.txt"));
		out.write("hello".getBytes());
		out.close();
		byte[] before = Files.readAllBytes(jar.toPath());

		// the show command's name is hidden (empty)
		String err = runTool(new String[] {"", jar.getAbsolutePath()});

		String[] lines = err.split(System.lineSeparator(), -1);
		// version, the jar asked for, the jar found, the refusal naming it, its second line
		assertEquals(6, lines.length);
		assertEquals(jar.getAbsolutePath(), lines[3]);
		assertArrayEquals(before, Files.readAllBytes(jar.toPath()));
		assertEquals(1, dir.list().length);
	}
}
