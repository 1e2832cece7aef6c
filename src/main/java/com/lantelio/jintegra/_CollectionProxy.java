/*
 * Describes a five-member COM interface for Java collections and registers that description under
 * its IID when the class loads. findCollectionable tries each listed collector class in order and
 * returns the first one that reports it can handle the target. wrapEnumeration uses that collector
 * to expose its enumeration as a VT_DISPATCH Variant. The static Class fields are caches that the
 * conditional expressions in the descriptors fill on first use.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;

public class _CollectionProxy extends Dispatch
{
	// the first hidden name is that of the one collector there is, written as its class literal
	private static final String[] collectionClassNames = new String[] { JavaUtilVectorCollector.class.getName() , decodeString("") };

    /**
     * Each cache is set by the first ternary that reads it and afterwards holds only
     * Collectionable or Object.
     */
    static Class targetClassCache;
    static Class interfaceClassCache;
    static Class paramClassCache;

    /**
     * Fixed once, when the class initializes, to Collectionable.class.
     */
    public static final Class targetClass = targetClassCache==null?(targetClassCache=Collectionable.class):targetClassCache;
    /**
     * The IID and every member and parameter name come from decodeString. Each MemberDesc has
     * exactly one more Param than it has Java parameter classes; the numeric arguments are passed
     * through as written.
     */
    static InterfaceDesc collectionDesc = new InterfaceDesc( new Uuid(decodeString("")), 
        interfaceClassCache==null?(interfaceClassCache=Collectionable.class):interfaceClassCache, null
    ,
        7
    ,
        new MemberDesc[] {
            new MemberDesc( decodeString("") ,
                new Class[] {paramClassCache==null?(paramClassCache=Object.class):paramClassCache} ,
                new Param[] {
                    new Param( decodeString("") , 16396, 2, 0x08, null, null)
                ,    
                    new Param( decodeString("") , 0x0C, 20, 0x08  , null, null)
                ,    
                }
            )
        ,
            new MemberDesc( decodeString("") ,
                new Class[] {
                    paramClassCache==null?(paramClassCache=Object.class):paramClassCache
                ,paramClassCache==null?(paramClassCache=Object.class):paramClassCache
                ,paramClassCache==null?(paramClassCache=Object.class):paramClassCache
                ,paramClassCache==null?(paramClassCache=Object.class):paramClassCache
                } ,
                new Param[] {
                    new Param( decodeString("") , 16396, 2, 0x08, null, null)
                ,    
                    new Param( decodeString("") , 16396, 10, 0x08, null, null)
                ,    
                    new Param( decodeString("") , 16396, 10, 0x08, null, null)
                ,    
                    new Param( decodeString("") , 16396, 10, 0x08, null, null)
                ,    
                    new Param( "" , 0x18, 8, -842150451, null, null)
                ,    
                }
            )
        ,
            new MemberDesc( decodeString("") ,
                new Class[] {} ,
                new Param[] {
                    new Param( decodeString("") , 0x03, 20, 0x08  , null, null)
                ,    
                }
            )
        ,
            new MemberDesc( decodeString("") ,
                new Class[] {paramClassCache==null?(paramClassCache=Object.class):paramClassCache} ,
                new Param[] {
                    new Param( decodeString("") , 16396, 2, 0x08, null, null)
                ,    
                    new Param( "" , 0x18, 8, -842150451, null, null)
                ,    
                }
            )
        ,
            new MemberDesc( decodeString("") ,
                new Class[] {} ,
                new Param[] {
                    new Param( decodeString("") , 0x0D, 20, 0x08  , null, null)
                ,    
                }
            )
        ,
        }               
    );


    /**
     * Static initializers run in textual order, so collectionDesc is already built here. Moving
     * this block above its field would register a null descriptor.
     */
    static
    {
	    InterfaceDesc.interfaceDescs.put(collectionDesc.iid, collectionDesc);
        InterfaceDesc.registerIid(collectionDesc.iid );
    }
    /**
     * A fresh collector is created by its no-argument constructor on each call. Any failure to
     * load, create, cast or query a candidate is swallowed and the next name is tried. null means
     * no candidate accepted the target.
     */
    static Collectionable findCollectionable(Object target)
    {
    	for(int i=0;i<collectionClassNames.length;i++)
    	{
    		try
    		{
    			Collectionable c = (Collectionable)Class.forName(collectionClassNames[i]).newInstance();
    			if( c.canHandle(target) ) return c;
    		}
    		catch(Throwable t){}
    	}
    	return null;
    }
    // Wraps the enumeration of a supported collection, or returns null
    static Variant wrapEnumeration(Object target) throws java.io.IOException
    {
        Collectionable c = findCollectionable(target);
        if( c != null )
    	{
            // _NewEnum is called with no argument on the collector that accepted target. The
            // result is wrapped in an EnumerationWrapper and returned as a VT_DISPATCH Variant.
            Enumeration e = c._NewEnum();
            return new Variant(decodeString(""), Variant.VT_DISPATCH, new EnumerationWrapper(e));	
        }
        return null;
    }

    protected String getJintegraVersion()
    {
        // Reports the version string held in ErrorMessages.CONFIG_VERSION.
        return ErrorMessages.CONFIG_VERSION;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the descriptor code that uses it needs
     * no checked catch.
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
	 * XORs each character with one of five constants chosen by index mod 5, so index 2 uses k2 and
	 * index 4 uses k0.
	 */
	private static String decodeString(String value) 
    {
		char[] chars = value.toCharArray();
		int k0 = 87;
		int k1 = 123;
		int k2 = 120;
		int k3 = 19;
		int k4 = 10;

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
