/*
 * Orders reflected members by simple name with case-sensitive String.compareTo. Overloads with
 * equal names compare as 0.
 */
package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.util.Comparator;

class MemberNameComparator
    implements Comparator
{

    MemberNameComparator(ClassNode node)
    {
        classNode = node;
    }

    public int compare(Object obj1, Object obj2)
    {
        Member o1 = (Member)obj1;
        Member o2 = (Member)obj2;
        
        return o1.getName().compareTo(o2.getName());
    }

    private final ClassNode classNode;
}
