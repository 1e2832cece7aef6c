/*
 * Exercises objects exported by ServerContext. Each test builds a DCOM request body by hand with
 * NDROutputStream, passes it through invokeOnIpid to the object registered under an IPID, and
 * decodes the reply with RpcChannel. getIdOfName and invoke encode IDispatch's GetIDsOfNames
 * (opnum 5) and Invoke (opnum 6), refCounts encodes IRemUnknown's reference-count array, and next
 * encodes IEnumVARIANT::Next. The tests cover calls by name, reference counting down to release,
 * events reaching an advised sink, Vectors served as collections, returned objects served through
 * IDispatch, and a refused export.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.EventListener;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An exported object's calls: IDispatch and IRemUnknown in memory, events over this library's server on 127.0.0.1 (Loopback). */
class ExportedObjectTest
{
    @BeforeAll
    static void serve() throws Exception
    {
        // The server has to be listening for the event test's moniker binding and callbacks; start
        // returns at once if it has already run.
        Loopback.start();
    }

    static NDROutputStream writer()
    {
        NDROutputStream out = new NDROutputStream(true, null);
        out.setFlag(true);
        return out;
    }

    static RpcChannel reader(NDROutputStream out)
    {
        RpcChannel in = new RpcChannel(true, new ByteArrayInputStream(out.toByteArray()), null);
        in.setMode(true);
        return in;
    }

    static Uuid dispatchIpid(Object bean) throws Exception
    {
        // Reads the proxy's private dispatchIpid by reflection, which is the IPID through which
        // the exported bean answers IDispatch calls.
        Field f = RemoteObjectProxy.class.getDeclaredField("dispatchIpid");
        f.setAccessible(true);
        return (Uuid) f.get(ServerContext.getProxy(bean));
    }

    static RpcChannel call(Uuid ipid, int opnum, NDROutputStream request) throws Exception
    {
        NDROutputStream response = writer();
        // Dispatches straight to the object registered under the IPID without any socket, then
        // wraps the reply bytes for reading.
        ServerContext.findByIpid(ipid).invokeOnIpid(reader(request), response, ipid, opnum);
        return reader(response);
    }

    static long[] getIdOfName(Object bean, String name) throws Exception
    {
        return getIdOfName(dispatchIpid(bean), name);
    }

    static long[] getIdOfName(Uuid ipid, String name) throws Exception
    {
        NDROutputStream out = writer();
        // The GetIDsOfNames body is the riid, the names array's count of 1 and the element's
        // pointer value from nextCallId, then the string's maximum count, offset 0 and actual
        // count.
        out.writeUuid(ComClassInfo.NULL_UUID, null);
        out.writeUnsignedInt(1, null, null);
        out.writeUnsignedInt(out.nextCallId(), null, null);
        // The name carries its terminating zero, so "add" goes out with a length of 4.
        String s = name + (char) 0;
        out.writeUnsignedInt(s.length(), null, null);
        out.writeUnsignedInt(0, null, null);
        out.writeUnsignedInt(s.length(), null, null);
        out.writeString(s, null);
        // cNames of 1, then the locale value.
        out.writeUnsignedInt(1, null, null);
        out.writeUnsignedInt(1033, null, null);
        RpcChannel in = call(ipid, 5, out);
        // Skips the returned array's count; the DISPID and the HRESULT follow and are returned as
        // elements 0 and 1.
        in.readUnsignedInt(null, null);
        return new long[] {in.readUnsignedInt(null, null), in.readUnsignedInt(null, null)};
    }

    static Object[] invoke(Object bean, long dispId, int flags, Object[] args, int cNamed) throws Exception
    {
        return invoke(dispatchIpid(bean), dispId, flags, args, cNamed);
    }

    static Object[] invoke(Uuid ipid, long dispId, int flags, Object[] args, int cNamed) throws Exception
    {
        NDROutputStream out = writer();
        // The Invoke body is the DISPID, riid, locale and wFlags (the tests use 1 for a method, 2
        // for a property get and 4 for a property put), then DISPPARAMS with its rgvarg pointer, a
        // named-args pointer that is zero when none are passed, cArgs and cNamedArgs.
        out.writeUnsignedInt(dispId, null, null);
        out.writeUuid(ComClassInfo.NULL_UUID, null);
        out.writeUnsignedInt(1033, null, null);
        out.writeUnsignedInt(flags, null, null);
        out.writePointer(null, null);
        out.writeUnsignedInt(cNamed == 0 ? 0 : out.nextReferentId(), null, null);
        out.writeUnsignedInt(args.length, null, null);
        out.writeUnsignedInt(cNamed, null, null);
        out.writeUnsignedInt(args.length, null, null);
        // Writes the rgvarg array as its count, one pointer per VARIANT and then the VARIANTs.
        for (int i = 0; i < args.length; i++)
            out.writePointer(null, null);
        // DISPPARAMS holds arguments last to first, so args[0] is written at the end, and each
        // VARIANT starts on an 8-byte boundary.
        for (int i = args.length - 1; i >= 0; i--)
        {
            out.align(8);
            new Variant("", 12, args[i]).write(out);
        }
        if (out.paddingFor(8) >= 4)
            out.align(4);
        else
            out.align(8);
        // A property put passes cNamed 1, so the named-args array follows with its count of 1.
        if (cNamed == 1)
        {
            out.writeUnsignedInt(1, null, null);
            out.writeUnsignedInt(-3, null, null); // DISPID_PROPERTYPUT
        }
        // By the standard these are cVarRef 0 and the empty rgVarRefIdx and rgVarRef arrays.
        out.writeUnsignedInt(0, null, null);
        out.writeUnsignedInt(0, null, null);
        out.writeUnsignedInt(0, null, null);
        RpcChannel in = call(ipid, 6, out);
        // Skips two words before the result VARIANT, then reads past the fields between it and the
        // scode; the tests check that scode for non-zero after a failure.
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        Variant result = new Variant("");
        result.read(in);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        long scode = in.readUnsignedInt(null, null);
        return new Object[] {result.getVARIANT(), new Long(scode)};
    }

    // GetIDsOfNames and Invoke of a method, a property get and put, an unknown name, a throwing method
    @Test
    void exportedObjectAnswersIDispatch() throws Exception
    {
        ObjectProxyTest.Bean bean = new ObjectProxyTest.Bean();
        ServerContext.exportObject(bean, null, null);
        long[] add = getIdOfName(bean, "add");
        // The second slot holds 0, which is S_OK.
        assertEquals(0, add[1]);
        assertEquals(new Integer(5), invoke(bean, add[0], 1, new Object[] {new Integer(2), new Integer(3)}, 0)[0]);
        long label = getIdOfName(bean, "Label")[0];
        assertEquals("one", invoke(bean, label, 2, new Object[0], 0)[0]);
        // The value goes in as the named property-put argument, and bean.label confirms the
        // change.
        invoke(bean, label, 4, new Object[] {"two"}, 1);
        assertEquals("two", bean.label);
        // The unknown name comes back as the HRESULT 0x80020006 instead of as an exception.
        assertEquals(0x80020006L, getIdOfName(bean, "subtract")[1]);
        Object[] failed = invoke(bean, getIdOfName(bean, "fail")[0], 1, new Object[0], 0);
        // A method that throws yields a non-zero scode instead of an exception from invoke.
        assertNotEquals(new Long(0), failed[1]);
    }

    /**
     * Builds the body that RemAddRef and RemRelease share: one REMINTERFACEREF entry (the short
     * count and the array count, both 1), then its IPID, the public count and zero private
     * references.
     */
    static NDROutputStream refCounts(Uuid ipid, int count)
    {
        try
        {
            NDROutputStream out = writer();
            out.writeShort(1, null, null);
            out.writeUnsignedInt(1, null, null);
            out.writeUuid(ipid, null);
            out.writeUnsignedInt(count, null, null);
            out.writeUnsignedInt(0, null, null);
            return out;
        }
        catch (java.io.IOException e)
        {
            // The checked IOException is rethrown unchecked, so refCounts needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    // RemAddRef and RemRelease move the reference count; at 0 the object is released
    @Test
    void remAddRefAndRemRelease() throws Exception
    {
        Object bean = new ObjectProxyTest.Bean();
        ServerContext.exportObject(bean, null, null);
        RemoteObjectProxy proxy = (RemoteObjectProxy) ServerContext.getProxy(bean);
        Uuid ipid = dispatchIpid(bean);
        long before = proxy.refCount;
        ServerContext context = new ServerContext(ServerContext.getSettings()); // keeps the server's bindings
        // The reply buffers are thrown away; only the proxy's refCount is checked.
        context.handleAddRef(reader(refCounts(ipid, 3)), new NDROutputStream(true, null));
        assertEquals(before + 3, proxy.refCount);
        // Releasing before + 3 takes the count from, for example, 1 + 3 = 4 down to 0, which
        // unregisters both the IPID and the proxy.
        context.handleRelease(reader(refCounts(ipid, (int) before + 3)), new NDROutputStream(true, null));
        assertNull(ServerContext.findByIpid(ipid));
        assertNull(ServerContext.getProxy(bean));
    }

    public interface TickListener extends EventListener
    {
        void tick(Integer n);
    }

    /** A bean that fires tick events to its listeners. */
    public static class Ticker
    {
        /**
         * Listeners are kept in the order they were added, and fire calls each one on the caller's
         * thread.
         */
        Vector listeners = new Vector();

        public void addTickListener(TickListener l)
        {
            listeners.addElement(l);
        }

        public void removeTickListener(TickListener l)
        {
            listeners.removeElement(l);
        }

        void fire(int n)
        {
            for (int i = 0; i < listeners.size(); i++)
                ((TickListener) listeners.elementAt(i)).tick(new Integer(n));
        }
    }

    static final String TICK_IID = "6d2a31c0-8e4f-4b7a-9c15-3f0e2b8d7a41";

    /** The proxy a generated events interface would have: calls the COM sink's tick by name. */
    public static class TickListenerProxy extends Dispatch implements TickListener
    {
        public TickListenerProxy(Object obj) throws java.io.IOException
        {
            // Binds to obj through the TICK_IID interface.
            super(obj, TICK_IID);
        }

        public void tick(Integer n)
        {
            try
            {
                invokeMethodByName("tick", new Object[] {n});
            }
            catch (Exception e)
            {
                // tick declares no checked exception, so a failed call is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    // A sink subscribed through the proxy (FindConnectionPoint, Advise) gets the bean's event over 127.0.0.1; Unadvise stops it
    @Test
    void eventsReachAnAdvisedSinkUntilUnadvise() throws Exception
    {
        Uuid iid = new Uuid(TICK_IID);
        // the events interface is described by its proxy class, as ObjectProxy.findEventClass and InterfaceDesc.createProxy take it
        InterfaceDesc.interfaceDescs.put(iid, new InterfaceDesc(iid, TickListenerProxy.class, null, 7, null));
        Ticker bean = new Ticker();
        final Vector ticks = new Vector();
        TickListener sink = new TickListener()
        {
            public void tick(Integer n)
            {
                ticks.addElement(n);
            }
        };
        Dispatch proxy = (Dispatch) Dispatch.bindUsingMoniker(Loopback.moniker(bean, null));
        // Subscribing adds a listener to the bean, so fire(7) reaches the sink through the server.
        proxy.addListener(TICK_IID, sink, null);
        bean.fire(7);
        // IEnumConnections::Next asked for every connection at once answers those there are (the sink's), S_FALSE
        DispatchRegistry point = (DispatchRegistry) ServerContext.getProxy(bean).connectionPoints.get(iid);
        // Opnum 7 on the connection point is EnumConnections; after one skipped word, its reply
        // carries the enumerator's OBJREF.
        RpcChannel in = call((Uuid) point.getOwner(), 7, writer());
        in.readUnsignedInt(null, null);
        NDROutputStream all = writer();
        // Asks for 0x7fffffff connections, more than can exist, so the reply holds all of them.
        all.writeUnsignedInt(0x7fffffffL, null, null);
        in = call(new StdObjRef(false, in).getIpid(), 3, all);
        // The array's maximum echoes the request, and after its offset the actual count is 1, for
        // the sink alone.
        assertEquals(0x7fffffffL, in.readUnsignedInt(null, null));
        in.readUnsignedInt(null, null);
        assertEquals(1, in.readUnsignedInt(null, null));
        long cookie = in.readUnsignedInt(null, null);
        assertEquals(cookie, in.readUnsignedInt(null, null));
        assertNotNull(new StdObjRef(false, in).getIpid());
        // pceltFetched is 1, and the HRESULT is 1, S_FALSE, because fewer connections came back
        // than were asked for.
        assertEquals(1, in.readUnsignedInt(null, null));
        assertEquals(1, in.readUnsignedInt(null, null));
        proxy.removeListener(TICK_IID, sink);
        bean.fire(8);
        // Only the tick fired before Unadvise arrived, and the bean's listener list is empty
        // again.
        assertEquals("[7]", ticks.toString());
        assertEquals(0, bean.listeners.size());
    }

    /** Calls a method by name on an IPID: its result. */
    static Object method(Uuid ipid, String name, Object[] args) throws Exception
    {
        return invoke(ipid, getIdOfName(ipid, name)[0], 1, args, 0)[0];
    }

    /** IEnumVARIANT::Next for one element: the element, or null when none is left. */
    static Object next(Uuid ipid) throws Exception
    {
        NDROutputStream out = writer();
        out.writeUnsignedInt(1, null, null);
        RpcChannel in = call(ipid, 3, out);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        long count = in.readUnsignedInt(null, null);
        Variant v = new Variant("");
        // The reply holds a pointer word and a VARIANT only when one element came back.
        if (count == 1)
        {
            in.readUnsignedInt(null, null);
            v.read(in);
        }
        assertEquals(count, in.readUnsignedInt(null, null));
        assertEquals(1 - count, in.readUnsignedInt(null, null)); // S_OK, or S_FALSE at the end
        return count == 0 ? null : v.getVARIANT();
    }

    public static class Shelf
    {
        Vector items = new Vector();

        public Vector getItems()
        {
            return items;
        }

        public ObjectProxyTest.Bean newBean()
        {
            return new ObjectProxyTest.Bean();
        }
    }

    // A returned Vector answers Count, Item, Add and Remove; its _NewEnum is walked by IEnumVARIANT::Next to its end
    @Test
    void returnedVectorIsServedAsCollection() throws Exception
    {
        Shelf shelf = new Shelf();
        shelf.items.addElement("a");
        shelf.items.addElement("b");
        ServerContext.exportObject(shelf, null, null);
        // A property get of Items returns the very Vector that shelf holds, not a copy.
        Object items = invoke(shelf, getIdOfName(shelf, "Items")[0], 2, new Object[0], 0)[0];
        assertSame(shelf.items, items);
        // the IPID of the reference an Invoke result carries (Variant exports it for IDispatch)
        Uuid ipid = ServerContext.exportObject(items, ComClassInfo.IID_IDISPATCH, null).getIpid();
        assertEquals(new Integer(2), method(ipid, "Count", new Object[0]));
        // Item counts from 1 here, so index 2 gives "b" of ["a", "b"].
        assertEquals("b", method(ipid, "Item", new Object[] {new Integer(2)}));
        method(ipid, "Add", new Object[] {"c", null, null, null});
        // After Add gives ["a", "b", "c"], Remove(1) drops "a" and leaves ["b", "c"] for the
        // enumerator.
        method(ipid, "Remove", new Object[] {new Integer(1)});
        Object e = method(ipid, "_NewEnum", new Object[0]);
        Uuid enumIpid = ServerContext.exportObject(e, ComClassInfo.IID_IDISPATCH, null).getIpid();
        assertEquals("b", next(enumIpid));
        assertEquals("c", next(enumIpid));
        // A third Next finds nothing, so next returns null.
        assertNull(next(enumIpid));
    }

    // A returned plain object answers a property and a method by name through the IDispatch its reference carries
    @Test
    void returnedObjectAnswersByName() throws Exception
    {
        Shelf shelf = new Shelf();
        ServerContext.exportObject(shelf, null, null);
        // newBean's result is the plain Java object; writing it as a VARIANT exports it, so its
        // reference can be read back.
        Object bean = invoke(shelf, getIdOfName(shelf, "newBean")[0], 1, new Object[0], 0)[0];
        NDROutputStream out = writer();
        new Variant("", 12, bean).write(out);
        RpcChannel in = reader(out);
        // Skips the wire VARIANT's leading words and the fields around its type, up to the OBJREF.
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        assertEquals(9, in.readUnsignedShort(null, null)); // VT_DISPATCH
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        Uuid ipid = new StdObjRef(false, in).getIpid();
        // The IPID from that OBJREF answers both the Label getter and add by name.
        assertEquals("one", invoke(ipid, getIdOfName(ipid, "Label")[0], 2, new Object[0], 0)[0]);
        assertEquals(new Integer(5), method(ipid, "add", new Object[] {new Integer(2), new Integer(3)}));
    }

    // An ObjectExportChecker that refuses an object stops its export
    @Test
    void refusedExportIsBanned() throws Exception
    {
        // The checker refuses StringBuffer instances and allows everything else.
        ServerContext.setExportChecker(new ObjectExportChecker()
        {
            public boolean exportAllowed(Object object)
            {
                return !(object instanceof StringBuffer);
            }
        });
        ProxyException e = assertThrows(ProxyException.class, () -> ServerContext.exportObject(new StringBuffer(), null, null));
        assertEquals(0x8001011BL, e.getErrorCode());
    }
}
