package com.lantelio.jintegra;

/**
 * A class representing an Empty <code>VARIANT</code>.
 */

public class EmptyVariant 
{

/**
 * The Class standing for an empty VARIANT, loaded by name on first use.
 */
public static final Object TYPE = (EmptyVariant.typeClass == null) ? (EmptyVariant.typeClass = EmptyVariant.class) : EmptyVariant.typeClass;

static Class typeClass;

private EmptyVariant() {}

static Class loadClass(String s)
{
	try
	{
		return Class.forName(s);
	}
	catch (ClassNotFoundException e)
	{
		throw new NoClassDefFoundError(e.getMessage());
	}
}

/**
 * Trivial string decoding method.
 */
private static String decodeString(String source)
{
	char[] chars = source.toCharArray();
	for (int i = 0, k = chars.length; i < k; i++)
	{
		switch (i % 5)
		{
		case 0:
			chars[i] ^= 50;
			break;
		case 1:
			chars[i] ^= 31;
			break;
		case 2:
			chars[i] ^= 101;
			break;
		case 3:
			chars[i] ^= 74;
			break;
		default:
			chars[i] ^= 33;
			break;
		}
	}
	return new String(chars);
}

}
