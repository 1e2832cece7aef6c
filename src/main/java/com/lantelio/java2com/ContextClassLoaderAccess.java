/*
 * Reads and sets the current thread's context class loader through two Thread methods found once
 * by reflection in the static initializer. Their names come from decode. When a lookup fails, its
 * Method stays null and the matching accessor does nothing or returns null. Callers can check
 * isContextLoaderAvailable before relying on either one.
 */
package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ContextClassLoaderAccess
{

    public static void setContextClassLoader(ClassLoader cl)
    {
        // Does nothing when the static lookup left the setter unresolved.
        if(setterMethod == null)
            return;
        try
        {
            Thread myThread = Thread.currentThread();
            // Calls the method on the calling thread only. Reflection failures are swallowed, so
            // the caller cannot tell whether the loader was set.
            setterMethod.invoke(myThread, new Object[] {
                cl
            });
        }
        catch(IllegalAccessException ignored) { }
        catch(InvocationTargetException ignored) { }
    }

    public static ClassLoader getContextClassLoader()
    {
        if(getterMethod == null)
            return null;
        try
        {
            Thread myThread = Thread.currentThread();
            // The result is cast to ClassLoader. Any reflection failure gives null, the same value
            // as an unresolved getter.
            return (ClassLoader)getterMethod.invoke(myThread);
        }
        catch(IllegalAccessException e)
        {
            return null;
        }
        catch(InvocationTargetException e)
        {
            return null;
        }
    }

    public static boolean isContextLoaderAvailable()
    {
        // True only when both lookups succeeded. The getter alone may still work when this returns
        // false.
        return getterMethod != null && setterMethod != null;
    }
	
	static Class classForName(String className) {
		try {
			// Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so
			// callers need no try block.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
    // Reverses the position-dependent XOR applied to string literals
	 private static String decode(String s) {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int l = j;
            char c = ac[l];
            int key;
            // The XOR key cycles every five characters. For example, index 7 gives 7 % 5 = 2 and
            // key 32, and index 4 falls to the default key 27. XOR is its own inverse, so the same
            // routine both encodes and decodes.
            switch(j % 5)
            {
            default:
                key = 27;
                break;

            case 0: // '\0'
                key = 115;
                break;

            case 1: // '\001'
                key = 6;
                break;

            case 2: // '\002'
                key = 32;
                break;

            case 3: // '\003'
                key = 86;
                break;
            }
            ac[l] = (char)(c ^ key);
        }
        return new String(ac);
    }

    private static Method getterMethod;
    private static Method setterMethod;
    /**
     * These are filled in lazily by the ternaries below, which assign Thread.class and
     * ClassLoader.class on first use.
     */
    static Class threadClass;
    static Class classLoaderClass;
    static 
    {
        // The setter is looked up with a single ClassLoader parameter. An exception at any point
        // leaves the later Method, and possibly both, null.
        try
        {
            getterMethod = (threadClass != null ? threadClass : (threadClass = Thread.class)).getMethod(decode(""));
            Class params[] = new Class[1];
            params[0] = classLoaderClass != null ? classLoaderClass : (classLoaderClass = ClassLoader.class);
            setterMethod = (threadClass != null ? threadClass : (threadClass = Thread.class)).getMethod(decode(""), params);
        }
        catch(Exception ignored) { }
    }
}
