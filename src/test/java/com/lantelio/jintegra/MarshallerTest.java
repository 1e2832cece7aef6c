/*
 * Round-trips calls through Marshaller. One Marshaller built from a MemberDesc writes a request
 * with buildRequest, and a second one built from the same MemberDesc reads the arguments back once
 * the ORPCTHIS is skipped. In the first test, the reply from writeResult is unmarshalled by the
 * client into the caller's holders. The Param type codes follow the VARIANT types: 8 is a string,
 * 3 an int, 12 a VARIANT and 0x4003 a reference to an int.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class MarshallerTest
{
    // A request built from a MemberDesc is read back by the other side, and so is its result
    @Test
    void requestAndResultRoundTripThroughAMemberDesc() throws Exception
    {
        MemberDesc desc = new MemberDesc("call",
                new Class[] {String.class, int.class, Object.class, int[].class, Object[].class},
                new Param[] {
                    new Param("text", 8, 2, 8, null, null),
                    new Param("count", 3, 2, 8, null, null),
                    new Param("option", 12, 10, 8, null, null),
                    new Param("total", 0x4003, 4, 8, null, null),
                    new Param("result", 12, 20, 8, null, null),
                });
        int[] total = new int[1];
        Object[] result = new Object[1];
        Marshaller client = new Marshaller(desc);
        // The null for option is sent as an absent optional argument; total and result are
        // one-element arrays that receive the out values.
        client.args = new Object[] {"hello", new Integer(7), null, total, result};
        client.setIid(new Uuid());
        client.setVersion(5, 7);
        byte[] request = client.buildRequest().toByteArray();

        RpcChannel in = new RpcChannel(true, new ByteArrayInputStream(request), null);
        in.setMode(true);
        in.readBytes(32, null);                              // ORPCTHIS
        Marshaller server = new Marshaller(desc);
        Object[] args = server.readArguments(in);
        assertEquals("hello", args[0]);
        assertEquals(new Integer(7), args[1]);
        assertNull(args[2]);                                 // the optional argument left out
        assertEquals(1, ((int[]) args[3]).length);           // a holder for the out argument

        ((int[]) args[3])[0] = 42;
        NDROutputStream out = new NDROutputStream(true, null);
        out.writeFlag(true);
        server.writeResult(out, "done");

        RpcChannel reply = new RpcChannel(true, new ByteArrayInputStream(out.toByteArray()), null);
        reply.setMode(true);
        // unmarshalResponse copies 42 into the caller's own total array and puts the return value
        // "done" in result[0].
        client.unmarshalResponse(reply);
        assertEquals(42, total[0]);
        assertEquals("done", result[0]);
    }

    public static class Point
    {
        public int x;
        public String name;
    }

    // A struct read inline and a null wide string keep the request's layout: the parameters after them read back
    @Test
    void structAndNullWideStringKeepTheLayout() throws Exception
    {
        // Constructed only for its effect, describing Point's x and name; the reference is not
        // kept.
        new StructDesc(Point.class, new Param[] {new Param("x", 3, 0, 8, null, null), new Param("name", 8, 0, 8, null, null)});
        MemberDesc desc = new MemberDesc("put",
                new Class[] {Point.class, String.class, int.class},
                new Param[] {
                    new Param("point", 29, 2, 1, null, Point.class),
                    new Param("label", 31, 2, 8, null, null),
                    new Param("count", 3, 2, 8, null, null),
                    new Param("", 0x18, 8, 8, null, null),
                });
        Point p = new Point();
        p.x = 3;
        p.name = "p";
        Marshaller client = new Marshaller(desc);
        // The last Param, type 0x18, is the void return, so its argument is null.
        client.args = new Object[] {p, null, new Integer(7), null};
        client.setIid(new Uuid());
        client.setVersion(5, 7);
        RpcChannel in = new RpcChannel(true, new ByteArrayInputStream(client.buildRequest().toByteArray()), null);
        in.setMode(true);
        in.readBytes(32, null);                              // ORPCTHIS
        Object[] args = new Marshaller(desc).readArguments(in);
        assertEquals(3, ((Point) args[0]).x);
        assertEquals("p", ((Point) args[0]).name);
        // The null wide string reads back as an empty string, and count 7 after it shows the bytes
        // that follow were read at the right place.
        assertEquals("", args[1]);
        assertEquals(new Integer(7), args[2]);
    }
}
