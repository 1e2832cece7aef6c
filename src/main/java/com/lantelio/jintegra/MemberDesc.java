package com.lantelio.jintegra;

import java.lang.reflect.Method;

/**
 * One member of a COM interface: its name, the Java parameter types and the
 * COM parameters, the last of which is the return value.
 */
public class MemberDesc
{
    String name;
    Class[] paramTypes;
    Param[] params;
    Method method;

    public MemberDesc(String name, Class[] paramTypes, Param[] params)
    {
        this.name = name;
        this.paramTypes = paramTypes;
        this.params = params;
    }

    public String toString()
    {
        return name;
    }
}
