/*
 * Describes a COM interface so calls can be marshalled by vtable slot. The constructor looks up
 * each member's public Java method by name and parameter types, then keys the member by opnum,
 * starting after IUnknown's three slots or, for typeKind 7, after IDispatch's seven. Descriptors
 * are found by IID in the shared interfaceDescs table, which nothing in this class fills.
 * createProxy uses that table to build a proxy of the Dispatch subclass the interface names, or a
 * plain Dispatch. An opnum or IID with no descriptor raises a RuntimeException rather than
 * returning null.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The description of a COM interface: its IID, the Java interface that
 * stands for it and its members by vtable slot (opnum).
 */
public class InterfaceDesc
{
    /**
     * Shared by every caller and keyed by Uuid, so Uuid's equals and hashCode decide whether a
     * lookup hits.
     */
    public static Hashtable interfaceDescs = new Hashtable();
    /**
     * registerIid keeps this list free of duplicates by comparing with equals, in a linear scan.
     */
    static Vector registeredIids = new Vector();

    Uuid iid;
    Class javaClass;
    Hashtable memberMap;
    Object typeInfo;
    int typeKind;

    public InterfaceDesc(Uuid iid, Class javaClass, Object typeInfo, int typeKind, MemberDesc[] members)
    {
        this.iid = iid;
        this.javaClass = javaClass;
        this.typeInfo = typeInfo;
        this.typeKind = typeKind;
        if (members != null)
        {
            // IUnknown takes slots 0-2; a dual interface (7) also IDispatch's 3-6
            int first = typeKind == 7 ? 7 : 3;
            memberMap = new Hashtable();
            for (int i = 0; i < members.length; ++i)
            {
                // Overwrites the member's method: null when there is no Java class or no public
                // method with exactly these parameter types. For example, a dual interface with
                // two members puts them at opnums 7 and 8.
                members[i].method = findMethod(javaClass, members[i]);
                memberMap.put(new Integer(first + i), members[i]);
            }
        }
    }

    private static Method findMethod(Class javaClass, MemberDesc member)
    {
        if (javaClass == null)
        {
            return null;
        }
        try
        {
            // getMethod sees public methods only, including inherited ones, and needs an exact
            // match of the parameter types.
            return javaClass.getMethod(member.name, member.paramTypes);
        }
        catch (NoSuchMethodException ex)
        {
            return null;
        }
    }

    public static void registerIid(Uuid iid)
    {
        if (!registeredIids.contains(iid))
        {
            registeredIids.addElement(iid);
        }
    }

    static InterfaceDesc forIid(Uuid iid)
    {
        return (InterfaceDesc) interfaceDescs.get(iid);
    }

    static MemberDesc getMember(Uuid iid, int opnum)
    {
        InterfaceDesc desc = forIid(iid);
        // An IID with no descriptor is an error here, not a null result.
        if (desc == null)
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.INTERFACE_IS_NULL, iid));
        }
        return desc.getMember(opnum);
    }

    /**
     * A proxy to the object that ref refers to, through the interface iid:
     * a Dispatch, or the Dispatch subclass that the interface names.
     */
    static Object createProxy(StdObjRef ref, Uuid iid) throws java.io.IOException
    {
        // A null or unregistered IID, or a class that does not extend Dispatch, falls through to a
        // plain Dispatch.
        InterfaceDesc desc = iid == null ? null : forIid(iid);
        if (desc != null && desc.javaClass != null && Dispatch.class.isAssignableFrom(desc.javaClass))
        {
            return newProxy(desc.javaClass, ref);
        }
        // The IID is passed as text for Dispatch to parse back; null keeps Dispatch's default of
        // IDispatch.
        return new Dispatch(ref, iid == null ? null : iid.toString());
    }

    /** An instance of the proxy class proxyClass, made by its (Object) constructor, for ref. */
    static Object newProxy(Class proxyClass, StdObjRef ref) throws java.io.IOException
    {
        try
        {
            // The proxy class needs a public constructor taking Object; it receives the StdObjRef
            // itself.
            return proxyClass.getConstructor(new Class[] {Object.class}).newInstance(new Object[] {ref});
        }
        catch (java.lang.reflect.InvocationTargetException ex)
        {
            // An IOException from the constructor reaches the caller unchanged; any other cause is
            // wrapped.
            if (ex.getTargetException() instanceof java.io.IOException)
            {
                throw (java.io.IOException) ex.getTargetException();
            }
            throw new RuntimeException(ex.getTargetException().toString());
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, proxyClass, ex));
        }
    }

    MemberDesc getMember(int opnum)
    {
        // memberMap is null when the descriptor was built without members, so then every opnum
        // fails.
        MemberDesc member = memberMap == null ? null : (MemberDesc) memberMap.get(new Integer(opnum));
        if (member == null)
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CALL_METHOD_ON_NONEXISTANT_IPID,
                    new Object[] {Integer.toString(opnum), iid, javaClass}));
        }
        return member;
    }

    public String toString()
    {
        return javaClass + " " + iid;
    }
}
