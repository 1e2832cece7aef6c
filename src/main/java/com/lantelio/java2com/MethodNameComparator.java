/*
 * Sorts methods by upper-cased name, then breaks ties with the full Method.toString form.
 * Overloads such as two methods named run therefore get a fixed order by signature.
 */
package com.lantelio.java2com;

import java.lang.reflect.Method;
import java.util.Comparator;

class MethodNameComparator
    implements Comparator
{

    MethodNameComparator()
    {
    }

    public int compare(Object o1, Object o2)
    {
        String candName1 = ((Method)o1).getName().toUpperCase();
        String candName2 = ((Method)o2).getName().toUpperCase();
        try
        {
            if(!candName1.equals(candName2))
                return candName1.compareTo(candName2);
            return ((Method)o1).toString().compareTo(((Method)o2).toString());
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        // Reached only after the exception above, and falls back to comparing the upper-cased
        // names.
        return candName1.compareTo(candName2);
    }
}
