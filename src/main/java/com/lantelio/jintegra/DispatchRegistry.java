/*
 * Holds the Dispatch objects attached to one target object through a reflected add method, each
 * under a long handle. advise builds a Dispatch from a StdObjRef using a constructor that takes
 * one Object, passes it to the add method and records it. unadvise removes the record, passes the
 * Dispatch to the remove method and releases it through Cleaner. collectHandles pages through the
 * recorded handles in batches, keeping one Enumeration per caller key until removeEnumeration
 * drops it.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class DispatchRegistry
{
    Object target;
    Method addMethod;
    Method removeMethod;
    Uuid iid;
    Object owner;
    Constructor dispatchConstructor;
    /**
     * Shared by all registries and only ever increased; the first handle issued is 1.
     */
    static long nextHandle = 1;
    
    /**
     * Maps each Long handle to the Dispatch that advise registered under it.
     */
    Hashtable dispatchByHandle = new Hashtable();
    /**
     * Maps a caller-supplied key to the Enumeration over dispatchByHandle keys that this caller is
     * paging through.
     */
    Hashtable enumerationsByKey = new Hashtable();
    
    Object getOwner() {return owner;}
    Uuid getIid() {return iid;}
    
    static Class cachedDispatchClass;
    
    DispatchRegistry
    (
        Object target,
        Method addMethod,
        Method removeMethod,
        Class dispatchClass,
        Object owner,
        Uuid iid
    )
    throws NoSuchMethodException
    {
        this.target = target;
        this.addMethod = addMethod;
        this.removeMethod = removeMethod;
        this.owner = owner;
        this.iid = iid;
        // The dispatch class needs a public constructor that takes a single Object, because advise
        // passes the StdObjRef to it.
        dispatchConstructor = dispatchClass.getConstructor(new Class[]{Object.class});
    }
    
    DispatchRegistry
    (
        Object target,
        Method addMethod,
        Method removeMethod,
        String dispatchClassName,
        Object owner,
        Uuid iid
    )
    throws ClassNotFoundException, NoSuchMethodException
    {
        // Appends a hidden suffix to the given name to resolve the dispatch class, then hands
        // everything to the Class-based constructor.
        this
        (
            target,
            addMethod,
            removeMethod,
            Class.forName(dispatchClassName + decodeString("")),
            owner,
            iid
        );

    }

    long advise(StdObjRef obj)
    throws
        InstantiationException,
        IllegalAccessException,
        InvocationTargetException
    {
        Object[] constructorParam = new Object[]{obj};
        
        Dispatch dispatch = (Dispatch)dispatchConstructor.newInstance(constructorParam);
        try
        {
            // queryInterface may give the Dispatch a different object reference. If it does, the
            // StdObjRef passed in is released because nothing uses it any longer. An IOException
            // here is ignored, and the Dispatch is registered anyway.
            dispatch.queryInterface();
            if (dispatch.getObjRef() != obj)
            {
                Cleaner.release(obj); // the original reference is no longer used
            }
        }
        catch(IOException ex)
        {
            // we don't really worry about this.
        }
        
        // Reuses the same array so that the add method receives the new Dispatch instead of the
        // StdObjRef.
        constructorParam[0] = dispatch;
        addMethod.invoke(target, constructorParam);
            
        // The handle is only taken after the add method returns. If that call throws, nothing is
        // recorded and no handle is used up.
        long handle = nextHandle++;
        dispatchByHandle.put(new Long(handle), dispatch);
        return handle;
    }
    
    Dispatch unadvise(long handle)
    throws IllegalAccessException, InvocationTargetException
    {
        // Removes the mapping first; the same Dispatch is then given to the remove method,
        // released, and returned to the caller.
        Dispatch dispatch = (Dispatch)dispatchByHandle.remove(new Long(handle));
        Object[] args = {dispatch};
        removeMethod.invoke(target, args);
        Cleaner.release(dispatch);
        return dispatch;
    }
    
    /**
     * Fills handles and objRefs side by side from index 0, up to handles.length entries, and
     * returns how many it filled. Later calls with the same key continue where the last one
     * stopped, so five handles read into arrays of length 2 give 2, 2, 1 and then 0.
     */
    int collectHandles(Object key, long[] handles, StdObjRef[] objRefs)
    throws java.io.IOException
    {
        Enumeration e = (Enumeration)enumerationsByKey.get(key);
        dispatchByHandle.size();
        if (e == null)
        {
            e = dispatchByHandle.keys();
            enumerationsByKey.put(key, e);
        }
        boolean hasElements;
        int i=0;
        do
        {
            hasElements = i < handles.length && e.hasMoreElements();
            if(hasElements )
            {
                Long handle = (Long)e.nextElement();
                Dispatch dispatch = (Dispatch)dispatchByHandle.get(handle);
                // In a do-while, continue jumps to the condition; hasElements is still true, so
                // the loop carries on and i does not move.
                if (dispatch == null) continue; // unregistered since the enumeration began
                handles[i] = handle.longValue();
                objRefs[i] = dispatch.getObjRef();
                i++;
            }
        }
        while(hasElements);
    
        return i;
    }
    void removeEnumeration(Object key)
    {
        enumerationsByKey.remove(key);
    }
   /**
    * Turns a missing class into NoClassDefFoundError, which is an Error, so callers need no
    * checked catch.
    */
   static Class classForName(String name)
   {
       try 
       {
            return Class.forName(name);
       } 
       catch( ClassNotFoundException e )
       {
            throw new NoClassDefFoundError(e.getMessage());
       }
   }
	/**
	 * Maps characters the same way as the other decodeString methods: XOR with one of five
	 * constants chosen by index mod 5, with different constants here.
	 */
	private static String decodeString(String value) 
    {
		char[] chars = value.toCharArray();
		int k0 = 40;
		int k1 = 49;
		int k2 = 112;
		int k3 = 77;
		int k4 = 69;

		for (int i = 0, len = chars.length; i < len; i++) 
        {
			char ch = chars[i];
	
			switch( i % 5)
			{
				case 0:
					ch ^= k4;
					break;
	
				case 1:
					ch ^= k3;
					break;
	
				case 2:
					ch ^= k2;
					break;
	
				case 3:
					ch ^= k1;
					break;
	
				default:
					ch ^= k0;
					break;
	
			}
			chars[i] = ch;
			}

		return new String(chars);
	}
}
