package com.lantelio.jintegra;

import java.lang.reflect.Field;

/**
 * One parameter of a member of a COM interface, or one field of a structure:
 * its name, its VT code and how it is passed.
 */
public class Param
{
    // attribute bits, as the descriptors use them (2 in, 10 in and optional, 20 out and retval)
    static final int SKIPPED = 1;
    static final int IN = 2;
    static final int OUT = 4;
    static final int OPTIONAL = 8;
    static final int RETVAL = 16;

    String name;
    int vt;
    int attrs;
    int assocKind;          // 1 record, 3/4/5 interface, dispatch, coclass, 8 none
    Uuid assocUuid;
    Class assocClass;
    Field field;
    int arraySizeParamIndex = -1;
    int[] fixedArrayDimensions;

    public Param(String name, int vt, int attrs, int assocKind, Object assocUuid, Object assocClass)
    {
        this.name = name;
        this.vt = vt;
        this.attrs = attrs;
        this.assocKind = assocKind;
        this.assocUuid = (Uuid) assocUuid;
        this.assocClass = (Class) assocClass;
    }

    /** A proxy of this parameter's class for the reference ref. */
    Object wrap(StdObjRef ref) throws java.io.IOException
    {
        return InterfaceDesc.newProxy(assocClass, ref);
    }

    boolean isIn()
    {
        return (attrs & IN) != 0;
    }

    boolean isOut()
    {
        return (attrs & OUT) != 0;
    }

    boolean isReturnValue()
    {
        return (attrs & RETVAL) != 0;
    }

    boolean isSkipped()
    {
        return (attrs & SKIPPED) != 0;
    }

    boolean isArray()
    {
        return (vt & Variant.VT_ARRAY) != 0 || fixedArrayDimensions != null;
    }

    public String toString()
    {
        return name + "(vt " + vt + ")";
    }
}
