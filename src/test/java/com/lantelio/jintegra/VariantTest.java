/*
 * Writes VARIANTs of many Java types to an NDROutputStream and reads them back with Variant.read,
 * checking each value and VT. A marker written last proves each read consumed exactly its own
 * bytes. DECIMAL scaling and range are checked too, and values no VT can carry must be refused
 * when the Variant is built.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;
import org.junit.jupiter.api.Test;

class VariantTest
{
    /**
     * Reads what out holds as a little-endian channel with setMode(true).
     */
    static RpcChannel reader(NDROutputStream out)
    {
        RpcChannel in = new RpcChannel(true, new ByteArrayInputStream(out.toByteArray()), null);
        in.setMode(true);
        return in;
    }

    // Each kind of VARIANT written in a row and read back gives the same Java values
    @Test
    void eachKindRoundTrips() throws Exception
    {
        // Each value is written under VT 12 and must read back equal. They cover scalars, a date,
        // a DECIMAL with the full 96-bit magnitude, one- and two-dimensional arrays, a mixed
        // Object array holding a nested array, the empty value and null.
        Object[] values = {
            "text", new Short((short) -7), new Integer(123456), new Long(1L << 40), new Float(1.5f),
            new Double(-2.25), Boolean.TRUE, Boolean.FALSE, new Byte((byte) 200), new Character('x'),
            new Date(1700000000000L), new BigDecimal("-79228162514264.337593543950335"),
            new int[] {1, -2, 3}, new String[][] {{"a", "b", null}, {"c", "d", "e"}},
            new double[][] {{1.0, 2.0}, {3.0, 4.0}, {5.0, 6.0}},
            new Object[] {"s", new Integer(1), null, new boolean[] {true, false}},
            EmptyVariant.TYPE, null,
        };
        NDROutputStream out = new NDROutputStream(true, null);
        out.writeFlag(true);
        for (int i = 0; i < values.length; ++i)
        {
            new Variant("v" + i, 12, values[i]).write(out);
        }
        new Variant("cy", 6, new BigDecimal("12.3456")).write(out);
        new Variant("ref", 0x4003, new Integer(42)).write(out);
        new Variant("refv", 0x400C, "inner").write(out);
        new Variant("missing", 10, 0x80020004L).write(out);
        LoopbackServer.start();                          // exports behind the licence check
        Object target = new java.util.Vector();          // not the StringBuffer ExportedObjectTest bans
        new Variant("obj", 12, target).write(out);
        out.writeUnsignedInt(0xCAFE, null, null);

        RpcChannel in = reader(out);
        for (int i = 0; i < values.length; ++i)
        {
            Variant v = new Variant("v" + i);
            v.read(in);
            // Arrays are compared through deepToString, since equals on arrays is identity.
            if (values[i] != null && values[i].getClass().isArray())
            {
                assertEquals(java.util.Arrays.deepToString(new Object[] {values[i]}),
                        java.util.Arrays.deepToString(new Object[] {v.getVARIANT()}), "value " + i);
            }
            else
            {
                assertEquals(values[i], v.getVARIANT(), "value " + i);
            }
        }
        Variant cy = new Variant("cy");
        cy.read(in);
        assertEquals(6, cy.getVT());
        assertEquals(new BigDecimal("12.3456"), cy.getVARIANT());
        Variant ref = new Variant("ref");
        ref.read(in);
        assertEquals(0x4003, ref.getVT());
        // The by-reference VT 0x4003 survives the trip and yields the referenced 42.
        assertEquals(new Integer(42), ref.getVARIANT());
        Variant refv = new Variant("refv");
        refv.read(in);
        assertEquals(0x400C, refv.getVT());
        assertEquals("inner", refv.getVARIANT());
        Variant missing = new Variant("missing");
        missing.read(in);
        assertEquals(10, missing.getVT());
        // The VT 10 value written for missing reads back as VT 10 with a null value.
        assertNull(missing.getVARIANT());
        Variant obj = new Variant("obj");
        obj.read(in);
        assertSame(target, obj.getVARIANT());           // an object of this JVM comes back as itself
        // The marker right after the last VARIANT shows that no read took more or fewer bytes than
        // were written.
        assertEquals(0xCAFE, in.readUnsignedInt(null, null));

        // a DECIMAL of negative scale (exponent form) goes out with its power of ten in the magnitude
        NDROutputStream big = new NDROutputStream(true, null);
        big.writeFlag(true);
        new Variant("big", 12, new BigDecimal("1.5E+3")).write(big);
        Variant back = new Variant("big");
        back.read(reader(big));
        // 1.5E+3 has unscaled value 15 and scale -3. It goes out as magnitude 1500 at scale 0, so
        // it reads back equal to BigDecimal 1500, scale included.
        assertEquals(new BigDecimal("1500"), back.getVARIANT());
        // 1e200 needs far more than the 96 bits a DECIMAL magnitude holds, so writing it fails.
        assertThrows(NumberFormatException.class, () -> new Variant("huge", 12, BigDecimal.valueOf(1e200)).write(big));
    }

    // A value no VT carries is refused with DISP_E_BADVARTYPE
    @Test
    void unsupportedValuesAreRefused()
    {
        AutomationException e = assertThrows(AutomationException.class,
                () -> new Variant("cube", 12, new int[1][1][1]));
        assertEquals(0x80020008L, e.getCode());
        // A String under VT 72 and an array VT holding BigDecimal are refused when the Variant is
        // built.
        assertThrows(AutomationException.class, () -> new Variant("clsid", 72, "x"));
        assertThrows(AutomationException.class, () -> new Variant("decimals", 0x200E, new BigDecimal[1]));
    }
}
