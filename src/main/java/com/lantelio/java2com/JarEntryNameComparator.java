/*
 * Sorts JarEntry objects by entry name with case-sensitive String.compareTo.
 */
package com.lantelio.java2com;

import java.util.Comparator;
import java.util.jar.JarEntry;

class JarEntryNameComparator
    implements Comparator
{

    JarEntryNameComparator(ClassTreeViewPanel panel)
    {
		treePanel = panel;
    }

    public int compare(Object obj1, Object obj2)
    {
        // Arguments that are not JarEntry objects throw ClassCastException.
        JarEntry o1 = (JarEntry)obj1;
        JarEntry o2 = (JarEntry)obj2;
        return o1.getName().compareTo(o2.getName()); 
    }

    private final ClassTreeViewPanel treePanel;
}
