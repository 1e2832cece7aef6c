package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

/** An exported object's IDispatch and IRemUnknown calls, with requests and responses in memory. */
class ExportedObjectTest
{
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
        Field f = RemoteObjectProxy.class.getDeclaredField("dispatchIpid");
        f.setAccessible(true);
        return (Uuid) f.get(ServerContext.getProxy(bean));
    }

    static RpcChannel call(Object bean, int opnum, NDROutputStream request) throws Exception
    {
        NDROutputStream response = writer();
        ((RemoteObjectProxy) ServerContext.getProxy(bean)).invokeOnIpid(reader(request), response, dispatchIpid(bean), opnum);
        return reader(response);
    }

    static long[] getIdOfName(Object bean, String name) throws Exception
    {
        NDROutputStream out = writer();
        out.writeUuid(ComClassInfo.NULL_UUID, null);
        out.writeUnsignedInt(1, null, null);
        out.writeUnsignedInt(out.nextCallId(), null, null);
        String s = name + (char) 0;
        out.writeUnsignedInt(s.length(), null, null);
        out.writeUnsignedInt(0, null, null);
        out.writeUnsignedInt(s.length(), null, null);
        out.writeString(s, null);
        out.writeUnsignedInt(1, null, null);
        out.writeUnsignedInt(1033, null, null);
        RpcChannel in = call(bean, 5, out);
        in.readUnsignedInt(null, null);
        return new long[] {in.readUnsignedInt(null, null), in.readUnsignedInt(null, null)};
    }

    static Object[] invoke(Object bean, long dispId, int flags, Object[] args, int cNamed) throws Exception
    {
        NDROutputStream out = writer();
        out.writeUnsignedInt(dispId, null, null);
        out.writeUuid(ComClassInfo.NULL_UUID, null);
        out.writeUnsignedInt(1033, null, null);
        out.writeUnsignedInt(flags, null, null);
        out.writePointer(null, null);
        out.writeUnsignedInt(cNamed == 0 ? 0 : out.nextReferentId(), null, null);
        out.writeUnsignedInt(args.length, null, null);
        out.writeUnsignedInt(cNamed, null, null);
        out.writeUnsignedInt(args.length, null, null);
        for (int i = 0; i < args.length; i++)
            out.writePointer(null, null);
        for (int i = args.length - 1; i >= 0; i--)
        {
            out.align(8);
            new Variant("", 12, args[i]).write(out);
        }
        if (out.paddingFor(8) >= 4)
            out.align(4);
        else
            out.align(8);
        if (cNamed == 1)
        {
            out.writeUnsignedInt(1, null, null);
            out.writeUnsignedInt(-3, null, null); // DISPID_PROPERTYPUT
        }
        out.writeUnsignedInt(0, null, null);
        out.writeUnsignedInt(0, null, null);
        out.writeUnsignedInt(0, null, null);
        RpcChannel in = call(bean, 6, out);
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

    // Job 1: GetIDsOfNames and Invoke of a method, a property get and put, an unknown name, a throwing method
    @Test
    void exportedObjectAnswersIDispatch() throws Exception
    {
        ObjectProxyTest.Bean bean = new ObjectProxyTest.Bean();
        ServerContext.exportObject(bean, null, null);
        long[] add = getIdOfName(bean, "add");
        assertEquals(0, add[1]);
        assertEquals(new Integer(5), invoke(bean, add[0], 1, new Object[] {new Integer(2), new Integer(3)}, 0)[0]);
        long label = getIdOfName(bean, "Label")[0];
        assertEquals("one", invoke(bean, label, 2, new Object[0], 0)[0]);
        invoke(bean, label, 4, new Object[] {"two"}, 1);
        assertEquals("two", bean.label);
        assertEquals(0x80020006L, getIdOfName(bean, "subtract")[1]);
        Object[] failed = invoke(bean, getIdOfName(bean, "fail")[0], 1, new Object[0], 0);
        assertNotEquals(new Long(0), failed[1]);
    }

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
            throw new RuntimeException(e);
        }
    }

    // Job 2: RemAddRef and RemRelease move the reference count; at 0 the object is released
    @Test
    void remAddRefAndRemRelease() throws Exception
    {
        Object bean = new ObjectProxyTest.Bean();
        ServerContext.exportObject(bean, null, null);
        RemoteObjectProxy proxy = (RemoteObjectProxy) ServerContext.getProxy(bean);
        Uuid ipid = dispatchIpid(bean);
        long before = proxy.refCount;
        ServerContext context = new ServerContext(null);
        context.handleAddRef(reader(refCounts(ipid, 3)), new NDROutputStream(true, null));
        assertEquals(before + 3, proxy.refCount);
        context.handleRelease(reader(refCounts(ipid, (int) before + 3)), new NDROutputStream(true, null));
        assertNull(ServerContext.findByIpid(ipid));
        assertNull(ServerContext.getProxy(bean));
    }

    // Job 5: an ObjectExportChecker that refuses an object stops its export
    @Test
    void refusedExportIsBanned() throws Exception
    {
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
