package com.dorrotor.license;

import java.util.Hashtable;

/**
 * The licence data read from the licence file, kept by name for the whole JVM.
 */
public class Container
{
	private static Hashtable values = new Hashtable();

	private Container()
	{
	}

	public static Object getValue(String name)
	{
		return values.get(name);
	}

	public static void put(String name, Object value)
	{
		values.put(name, value);
	}
}
