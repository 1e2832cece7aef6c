package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A Java Enumeration handed to COM clients as an IEnumVARIANT.
 */
public class EnumerationWrapper implements Enumeration
{
    Enumeration enumeration;

    public EnumerationWrapper(Enumeration enumeration)
    {
        this.enumeration = enumeration;
    }

    public boolean hasMoreElements()
    {
        return enumeration.hasMoreElements();
    }

    public Object nextElement()
    {
        return enumeration.nextElement();
    }
}
