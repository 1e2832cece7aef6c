/*
 * Orders ComClassInfo objects by the fully qualified name of their wrappedClass. MappingDialog
 * uses it to sort classes before adding them to its panel.
 */
package com.lantelio.java2com;

import java.util.Comparator;

class ClassNameComparator
    implements Comparator
{

    ClassNameComparator(MappingDialog dialog)
    {
		parentDialog = dialog;
    }

    public int compare(Object obj1, Object obj2)
    {
		if((obj1 instanceof ComClassInfo) && (obj2 instanceof ComClassInfo))
		{
			ComClassInfo classInfo1 = (ComClassInfo)obj1;
			ComClassInfo classInfo2 = (ComClassInfo)obj2;
			return classInfo1.wrappedClass.getName().compareTo(classInfo2.wrappedClass.getName());
		} else
		{
			// A pair in which either argument is not a ComClassInfo returns -1, whichever side it
			// is on.
			return -1;
		}
	}

    private final MappingDialog parentDialog;
}
