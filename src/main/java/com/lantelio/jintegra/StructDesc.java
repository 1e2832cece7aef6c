/*
 * Each StructDesc constructed records itself in a static table under its Java class, and
 * marshalling code later finds a record's layout through forClass, which throws for a class never
 * described. The constructor binds each Param to the public field of the same name by reflection,
 * so a missing field fails at construction rather than at marshalling time. A record's alignment
 * is the widest alignment that Marshaller reports for any of its fields.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * The description of a COM structure (a record) that a Java class stands for:
 * its fields as Params, in the order of the record.
 */
public class StructDesc
{
    /**
     * Keyed by Class; describing the same class a second time replaces the earlier entry.
     */
    static Hashtable structDescs = new Hashtable();

    Class targetClass;
    Param[] fields;

    public StructDesc(Class targetClass, Param[] fields)
    {
        this.targetClass = targetClass;
        this.fields = fields;
        if (fields != null)
        {
            for (int i = 0; i < fields.length; ++i)
            {
                try
                {
                    // getField finds public fields only, including inherited ones.
                    fields[i].field = targetClass.getField(fields[i].name);
                }
                catch (NoSuchFieldException ex)
                {
                    throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, ex, fields[i].name));
                }
            }
        }
        structDescs.put(targetClass, this);
    }

    static StructDesc forClass(Class c)
    {
        StructDesc desc = (StructDesc) structDescs.get(c);
        if (desc == null)
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, c));
        }
        return desc;
    }

    static int alignmentOf(Class c)
    {
        return forClass(c).alignment();
    }

    // a record aligns to its widest member
    int alignment()
    {
        int alignment = 1;
        // A record with no fields, or null fields, aligns to 1.
        for (int i = 0; fields != null && i < fields.length; ++i)
        {
            alignment = Math.max(alignment, Marshaller.alignmentOf(fields[i]));
        }
        return alignment;
    }

    public String toString()
    {
        return String.valueOf(targetClass);
    }
}
