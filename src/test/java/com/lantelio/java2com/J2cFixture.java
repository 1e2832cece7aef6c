package com.lantelio.java2com;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/** Test helpers: a jar of two small classes, and finding windows and components. */
class J2cFixture
{
	/** Compiles pkg.Alpha (fields, one of type pkg.Beta) and pkg.Beta into dir/lib.jar. */
	static File makeJar(File dir) throws IOException
	{
		File src = new File(dir, "src/pkg");
		File classes = new File(dir, "classes");
		src.mkdirs();
		classes.mkdirs();
		Files.writeString(new File(src, "Alpha.java").toPath(),
			"package pkg; public class Alpha { public int count; public String label; public Beta beta; }");
		Files.writeString(new File(src, "Beta.java").toPath(),
			"package pkg; public class Beta { public double weight; }");
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				new File(src, "Alpha.java").getPath(), new File(src, "Beta.java").getPath()) != 0)
			throw new IOException("compile failed");
		File jar = new File(dir, "lib.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			for (String name : new String[] { "pkg/Alpha.class", "pkg/Beta.class" })
			{
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(new File(classes, name).toPath()));
			}
		}
		return jar;
	}

	/** Waits for a showing window of the given type. */
	static Window waitForWindow(Class type) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError(type + " did not open");
	}

	/** The first component of the given type inside a container. */
	static Component find(Container c, Class type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return child;
			if (child instanceof Container)
			{
				Component found = find((Container)child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static String read(File f) throws IOException
	{
		return Files.readString(f.toPath());
	}
}
