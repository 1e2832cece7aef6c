/*
 * Wraps a Vector so each access needs a first argument that is a LicenseCheck instance; any other
 * object, including null, makes checkType throw a RuntimeException before the vector is touched.
 * The constructors pass their arguments on to the matching Vector constructors as initial capacity
 * and capacity increment.
 */
package com.dorrotor.license;

import java.util.Enumeration;
import java.util.Vector;

// A vector that can only be accessed by passing a LicenseCheck instance
class SecureVector
{
	/**
	 * Private, so it is reached only through methods that run checkType first.
	 */
	private Vector items = null;

	protected SecureVector()
	{
		items = new Vector();
	}

	protected SecureVector(int k1)
	{
		items = new Vector(k1);
	}

	protected SecureVector(int k1,int k2)
	{
		items = new Vector(k1,k2);
	}

	protected int size(Object k1)
	{
		checkType(k1);
		return items.size();
	}

	protected boolean isEmpty(Object k1)
	{
		checkType(k1);
		return items.isEmpty();
	}

	/**
	 * The enumeration reads the vector directly, so it needs no further key once returned.
	 */
	protected Enumeration elements(Object k1)
	{
		checkType(k1);
		return items.elements();
	}

	protected Object elementAt(Object k1,int ndx)
	{
		checkType(k1);
		// An index out of range still throws from Vector after the key check passes.
		return items.elementAt(ndx);
	}

	protected void addItem(Object k1,Object item)
	{
		checkType(k1);
		items.addElement(item);
	}

	private void checkType(Object k1)
	{
		// instanceof is false for null, so a null key is rejected too.
		if(!(k1 instanceof LicenseCheck))
			throw new RuntimeException(xorDecode(""));
	}

	private static String xorDecode(String source)
	{
		char[] cArr = source.toCharArray();
		int len = cArr.length;

		for (int i = 0; i < len; i++)
			switch (i % 5)
			{
				case 0:
					cArr[i] = (char)(cArr[i] ^ 123);
					break;
				case 1: 
					cArr[i] = (char)(cArr[i] ^ 25);
					break;
				case 2: 
					cArr[i] = (char)(cArr[i] ^ 99);
					break;
				case 3: 
					cArr[i] = (char)(cArr[i] ^ 126);
					break;
				default:
					cArr[i] = (char)(cArr[i] ^ 33);
					break;
			}

		return new String(cArr);
	}
}
