package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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

	/** Events: two non-void methods sort before fired, and dropped is mapped to no name. */
	interface Events
	{
		int count();
		int depth();
		void dropped();
		void fired();
	}

	/** The IDL's dispatch ID of a member: the hex that its entry's line starts with. */
	private static String idlId(String idl, Object member)
	{
		for (String line : idl.split("\n"))
			if (line.endsWith(member.toString()))
				return line.substring(0, line.length() - member.toString().length());
		throw new AssertionError(member + " not in " + idl);
	}

	@Test
	void theWrapperAndTheEventSinkCallFieldsAndEventsByTheDispatchIdsOfTheIdl() throws Exception
	{
		GenNetClassLoader.createClassLoader(new String[] { J2cFixture.makeJar(dir).getPath() });
		Hashtable names = new Hashtable();
		names.put("dropped", "");
		// writeTypeLibrary stops before the wrappers (the name of its second file is hidden): they are written here
		for (Class c : new Class[] { GenNetClassLoader.getClassForName("pkg.Alpha"), Events.class })
		{
			ComClassInfo info = (ComClassInfo)Main.analyzeClasses(c.getName(), null, "", names).get(c);
			// the marker interface of event sources is named by a hidden string: Events is marked here
			java.lang.reflect.Field hasEvents = ComClassInfo.class.getDeclaredField("hasEvents");
			hasEvents.setAccessible(true);
			hasEvents.set(info, c == Events.class);
			ByteArrayOutputStream idl = new ByteArrayOutputStream();
			info.writeIdl(new PrintStream(idl, true));
			File out = new File(dir, c.getSimpleName());
			out.mkdir();
			info.writeWrapper(null, out.getPath());
			List<String> lines = new ArrayList<>();
			for (File f : out.listFiles())
				lines.addAll(Files.readAllLines(f.toPath()));
			if (c == Events.class)
			{
				String id = "" + Integer.parseInt(idlId(idl.toString(), c.getMethod("fired")), 16);
				assertTrue(lines.contains("fired" + id), "event sink: fired" + id);
				continue;
			}
			for (java.lang.reflect.Field f : c.getFields())
			{
				assertTrue(lines.contains(f.getName()), f.getName());
				for (int i = 0; i < lines.size() - 1; i++)
					if (lines.get(i).equals(f.getName()))
						assertEquals(idlId(idl.toString(), f), lines.get(i + 1), "wrapper: " + f.getName());
			}
		}
	}
}
