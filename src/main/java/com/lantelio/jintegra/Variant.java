/*
 * Converts Java values to and from OLE Automation VARIANTs: the constructors check that a value
 * fits its VT, write builds the wireVARIANT, and read takes one apart into a Java value. Arrays of
 * one or two dimensions go through marshalBody and unmarshalArray, which lay elements out with the
 * first index running fastest. Interface values are exported through ServerContext when written;
 * when read, they resolve to the local object or become a proxy. Types that cannot be carried
 * raise an AutomationException with DISP_E_BADVARTYPE.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An OLE Automation VARIANT and its wire form (wireVARIANT, wireSAFEARRAY and
 * FLAGGED_WORD_BLOB of the public MS-OAUT specification).
 */
public class Variant
{
    static final int VT_EMPTY = 0;
    static final int VT_NULL = 1;
    static final int VT_I2 = 2;
    static final int VT_I4 = 3;
    static final int VT_R4 = 4;
    static final int VT_R8 = 5;
    static final int VT_CY = 6;
    static final int VT_DATE = 7;
    static final int VT_BSTR = 8;
    static final int VT_DISPATCH = 9;
    static final int VT_ERROR = 10;
    static final int VT_BOOL = 11;
    static final int VT_VARIANT = 12;
    static final int VT_UNKNOWN = 13;
    static final int VT_DECIMAL = 14;
    static final int VT_I1 = 16;
    static final int VT_UI1 = 17;
    static final int VT_UI2 = 18;
    static final int VT_UI4 = 19;
    static final int VT_I8 = 20;
    static final int VT_UI8 = 21;
    static final int VT_INT = 22;
    static final int VT_UINT = 23;
    static final int VT_ARRAY = 0x2000;
    static final int VT_BYREF = 0x4000;

    // SAFEARRAY union arms (SF_TYPE) and features (FADF_*)
    static final int SF_I1 = 16;
    static final int SF_I2 = 2;
    static final int SF_I4 = 3;
    static final int SF_I8 = 20;
    static final int SF_BSTR = 8;
    static final int SF_VARIANT = 12;
    static final int FADF_BSTR = 0x100;
    static final int FADF_VARIANT = 0x800;

    static final long DISP_E_PARAMNOTFOUND = 0x80020004L;
    static final long DISP_E_BADVARTYPE = 0x80020008L;

    /**
     * Passed as the label to every stream call and beginStruct; array elements get name plus their
     * index.
     */
    String name;
    int vt;
    Object value;
    long returnValue;   // the SCODE of a VT_ERROR

    /** A VARIANT to be read from the wire. */
    Variant(String name)
    {
        this.name = name;
    }

    /** A VT_ERROR carrying the given code (DISP_E_PARAMNOTFOUND marks a left-out argument). */
    Variant(String name, int vt, long code) throws IOException
    {
        // The cast selects the Object constructor. returnValue is set from the code only when vt
        // is VT_ERROR.
        this(name, vt, (Object) new Long(code));
    }

    /**
     * A VARIANT of the given type; VT_VARIANT takes the type from the Java value,
     * VT_ARRAY or'ed with a type makes a SAFEARRAY of it.
     */
    Variant(String name, int vt, Object value) throws IOException
    {
        this.name = name;
        if (vt == VT_VARIANT)
        {
            // Only a bare VT_VARIANT is replaced, so an Integer becomes VT_I4 and an int[] becomes
            // VT_ARRAY|VT_I4. VT_BYREF|VT_VARIANT is kept as given.
            vt = vtOf(value);
        }
        this.vt = vt;
        this.value = value;
        // The mask keeps the low 12 bits, dropping VT_ARRAY and VT_BYREF: for example, 0x2008 (an
        // array of BSTR) gives 8.
        int base = vt & 0xFFF;
        if ((vt & VT_ARRAY) != 0)
        {
            if (value != null && !value.getClass().isArray())
            {
                throw refusal(ErrorMessages.ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY, value);
            }
            if (value != null)
            {
                // Called only for its check, which throws on three or more dimensions. A null
                // array is accepted and is later written as a null pointer.
                dimensions(value);
            }
            // Element types for which sfTypeOf has no SF_TYPE, such as VT_DISPATCH or VT_DECIMAL,
            // are refused for arrays.
            if (base != VT_VARIANT && sfTypeOf(base) == -1)
            {
                throw refusal(ErrorMessages.ARRAYS_OF_TYPE_NOT_SUPPORTED, value);
            }
            return;
        }
        if (base == VT_ERROR)
        {
            // A null code counts as 0.
            returnValue = value == null ? 0 : ((Number) value).longValue();
        }
        // Since base has VT_BYREF masked off, VT_BYREF with any scalar type passes this check.
        if (!isScalar(base))
        {
            throw refusal(ErrorMessages.VARIANT_NOT_SUPPORTED, value);
        }
    }

    private static AutomationException refusal(String message, Object value)
    {
        return new AutomationException(DISP_E_BADVARTYPE, ErrorMessages.translate(message, value));
    }

    private static boolean isScalar(int vt)
    {
        // Admits 0 through 14 and 16 through 23; 15 and anything above VT_UINT are refused.
        return vt <= VT_DECIMAL || (vt >= VT_I1 && vt <= VT_UINT);
    }

    /** The VT that carries a Java value. */
    static int vtOf(Object o) throws IOException
    {
        if (o == null)
        {
            return VT_NULL;
        }
        if (o == EmptyVariant.TYPE)
        {
            return VT_EMPTY;
        }
        if (o.getClass().isArray())
        {
            Class c = o.getClass().getComponentType();
            // Walks to the innermost component, so int[][] gives VT_ARRAY|VT_I4.
            while (c.isArray())
            {
                c = c.getComponentType();
            }
            int element = vtOfClass(c);
            // An element class with no VT, such as Object, makes an array of VARIANT.
            return VT_ARRAY | (element == -1 ? VT_VARIANT : element);
        }
        int vt = vtOfClass(o.getClass());
        if (vt != -1)
        {
            return vt;
        }
        // any other Java object is passed as an IDispatch reference
        return VT_DISPATCH;
    }

    private static int vtOfClass(Class c)
    {
        if (c == String.class) return VT_BSTR;
        if (c == Integer.class || c == int.class) return VT_I4;
        if (c == Short.class || c == short.class) return VT_I2;
        // Byte maps to the unsigned VT_UI1 and char to VT_UI2; readValue reads VT_UI2 back as
        // Character.
        if (c == Byte.class || c == byte.class) return VT_UI1;
        if (c == Long.class || c == long.class) return VT_I8;
        if (c == Float.class || c == float.class) return VT_R4;
        if (c == Double.class || c == double.class) return VT_R8;
        if (c == Boolean.class || c == boolean.class) return VT_BOOL;
        if (c == Character.class || c == char.class) return VT_UI2;
        if (c == BigDecimal.class) return VT_DECIMAL;
        // Subclasses of Date count too.
        if (Date.class.isAssignableFrom(c)) return VT_DATE;
        return -1;
    }

    public int getVT()
    {
        return vt;
    }

    /** The Java value this VARIANT holds; a left-out argument reads as null. */
    public Object getVARIANT()
    {
        // Only VT_BYREF is cleared, so arrays return their Java array unchanged.
        int base = vt & ~VT_BYREF;
        if (base == VT_EMPTY)
        {
            return EmptyVariant.TYPE;
        }
        // returnValue is filled by the VT_ERROR constructor or by readValue, so a left-out
        // argument reads back as null.
        if (base == VT_ERROR && returnValue == DISP_E_PARAMNOTFOUND)
        {
            return null;
        }
        return value;
    }

    public String toString()
    {
        return name + ": vt " + vt + " " + value;
    }

    // ---------------------------------------------------------------- writing

    /** Writes an empty VARIANT. */
    static void writeNull(NDROutputStream out) throws IOException
    {
        new Variant(null, VT_EMPTY, (Object) null).write(out);
    }

    /** Writes the wireVARIANT: its size in 8-byte units, then type and value. */
    void write(NDROutputStream out) throws IOException
    {
        // The body goes to a separate stream first, so its length is known before clSize must be
        // written.
        out.align(8);
        NDROutputStream body = out.newStream();
        writeBody(body);
        byte[] bytes = body.toByteArray();
        out.beginStruct(name);
        // clSize counts the two header words plus the body, in 8-byte units rounded up: a 16-byte
        // body gives (8+16+7)/8 = 3.
        out.writeUnsignedInt((8 + bytes.length + 7) / 8, null, null);  // clSize
        out.writeUnsignedInt(0, null, null);                           // rpcReserved
        out.writeBytes(bytes, 0, bytes.length, name);
        out.endStruct();
    }

    private void writeBody(NDROutputStream out) throws IOException
    {
        // wVarType and three reserved words, then vt again as the union's discriminant.
        out.writeShort(vt, null, null);
        out.writeShort(0, null, null);
        out.writeShort(0, null, null);
        out.writeShort(0, null, null);
        out.writeUnsignedInt(vt, null, null);   // the union's discriminant
        if ((vt & VT_BYREF) != 0)
        {
            // A null by-reference value is only a null pointer; nothing follows it.
            if (value == null)
            {
                out.writeUnsignedInt(0, null, null);
                return;
            }
            out.writePointer(null, null);
        }
        int base = vt & ~VT_BYREF;
        if ((base & VT_ARRAY) != 0)
        {
            marshal(out, name);
            return;
        }
        // This is reached only with VT_BYREF, because the constructor replaces a bare VT_VARIANT.
        // The nested VARIANT takes its type from the Java value.
        if (base == VT_VARIANT)
        {
            out.writePointer(null, null);   // VARIANT* points at a wireVARIANT, itself a pointer
            new Variant(name, VT_VARIANT, value).write(out);
            return;
        }
        writeValue(out, base, value);
    }

    private void writeValue(NDROutputStream out, int type, Object o) throws IOException
    {
        switch (type)
        {
            case VT_EMPTY:
            case VT_NULL:
                return;
            case VT_I2:
            case VT_UI2:
                // A Character is written as its char code, so VT_UI2 round-trips with readValue.
                out.writeShort(o instanceof Character ? ((Character) o).charValue() : ((Number) o).shortValue(), null, name);
                return;
            case VT_I4:
            case VT_INT:
            case VT_UI4:
            case VT_UINT:
                out.writeInt(((Number) o).longValue(), null, name);
                return;
            case VT_ERROR:
                // Writes the stored SCODE rather than value.
                out.writeInt(returnValue, null, name);
                return;
            case VT_R4:
                out.writeFloat(((Number) o).floatValue(), null, name);
                return;
            case VT_R8:
                out.writeDouble(((Number) o).doubleValue(), null, name);
                return;
            case VT_CY:
                out.writeHyper(toCurrency((Number) o), null, name);
                return;
            case VT_DATE:
                out.writeDate((Date) o, name);
                return;
            case VT_BSTR:
                if (o == null)
                {
                    out.writeUnsignedInt(0, null, name);
                    return;
                }
                out.writePointer(null, name);
                out.writeBString((String) o, name);
                return;
            case VT_BOOL:
                // VARIANT_BOOL is -1 for true and 0 for false.
                out.writeShort(((Boolean) o).booleanValue() ? -1 : 0, null, name);
                return;
            case VT_DECIMAL:
                // A non-BigDecimal value goes through its decimal string.
                out.writeDecimal(o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString()), name);
                return;
            case VT_I1:
            case VT_UI1:
                out.writeByte(((Number) o).byteValue(), null, name);
                return;
            case VT_I8:
            case VT_UI8:
                out.writeHyper(((Number) o).longValue(), null, name);
                return;
            case VT_DISPATCH:
            case VT_UNKNOWN:
                if (o == null)
                {
                    out.writeUnsignedInt(0, null, name);
                    return;
                }
                out.writePointer(null, name);
                Uuid iid = type == VT_DISPATCH ? ComClassInfo.IID_IDISPATCH : ComClassInfo.IID_IUNKNOWN;
                // Exports o and writes its MInterfacePointer for IDispatch or IUnknown. The
                // pointer written just above serves as the referent, so no second referent id is
                // written.
                ServerContext.exportObject(o, iid, null).marshal(out, iid, false);
                return;
            default:
                throw refusal(ErrorMessages.VARIANT_NOT_SUPPORTED, o);
        }
    }

    // CY is a 64-bit count of ten-thousandths
    private static long toCurrency(Number n)
    {
        BigDecimal d = n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
        // Scales by 10^4 and rounds half-even: 1.23456 becomes 12345.6, which becomes 12346.
        return d.movePointRight(4).setScale(0, BigDecimal.ROUND_HALF_EVEN).longValue();
    }

    /** Writes a pointer to the SAFEARRAY, then the array. */
    void marshal(NDROutputStream out, String name) throws IOException
    {
        // A null array is written as a null pointer with no body.
        if (value == null)
        {
            out.writeUnsignedInt(0, null, name);
            return;
        }
        out.writePointer(null, name);
        marshalBody(out, name);
    }

    /** Writes the wireSAFEARRAY of this VARIANT's value (one or two dimensions). */
    void marshalBody(NDROutputStream out, String name) throws IOException
    {
        int type = vt & 0xFFF;
        int[] dims = dimensions(value);
        // For example, an int[2][3] gives dims {2,3} and a count of 6.
        int count = dims.length == 1 ? dims[0] : dims[0] * dims[1];
        int sfType = type == VT_VARIANT ? SF_VARIANT : sfTypeOf(type);
        // FADF_BSTR and FADF_VARIANT tell the reader that elements are pointers to BSTRs or to
        // VARIANTs.
        int features = (sfType == SF_BSTR ? FADF_BSTR : 0) | (sfType == SF_VARIANT ? FADF_VARIANT : 0);
        out.beginStruct(name);
        out.writeUnsignedInt(dims.length, null, null);       // conformance of rgsabound
        out.writeShort(dims.length, null, null);             // cDims
        out.writeShort(features, null, null);
        out.writeUnsignedInt(elementSize(sfType), null, null);
        out.writeUnsignedInt(0, null, null);                 // cLocks
        // SF_TYPE appears twice: once as the field and once as the discriminant of the union that
        // follows.
        out.writeUnsignedInt(sfType, null, null);
        out.writeUnsignedInt(sfType, null, null);            // the union's discriminant
        out.writeUnsignedInt(count, null, null);
        out.writePointer(null, null);
        // Bounds are written last dimension first, so int[2][3] writes 3 and then 2.
        // unmarshalArray reads them in the same reversed order, giving back {2,3}.
        for (int d = dims.length - 1; d >= 0; --d)           // rgsabound, last dimension first
        {
            out.writeUnsignedInt(dims[d], null, null);
            out.writeUnsignedInt(0, null, null);             // lLbound
        }
        out.writeUnsignedInt(count, null, null);             // conformance of the data
        Object[] elements = flatten(value, dims);
        // Pointer-typed elements are written as all their pointers first and then all their
        // referents in the same order. A null string gets a zero pointer and no referent, while
        // every VARIANT gets a pointer, with a null becoming VT_NULL.
        if (sfType == SF_BSTR || sfType == SF_VARIANT)
        {
            for (int i = 0; i < count; ++i)
            {
                if (elements[i] == null && sfType == SF_BSTR)
                {
                    out.writeUnsignedInt(0, null, null);
                }
                else
                {
                    out.writePointer(null, null);
                }
            }
            for (int i = 0; i < count; ++i)
            {
                if (sfType == SF_VARIANT)
                {
                    new Variant(name + i, VT_VARIANT, elements[i]).write(out);
                }
                else if (elements[i] != null)
                {
                    out.writeBString((String) elements[i], name);
                }
            }
        }
        else
        {
            // Fixed-size elements are written inline by their VT, not their SF_TYPE, so VT_BOOL
            // elements still become -1 or 0 shorts.
            for (int i = 0; i < count; ++i)
            {
                writeValue(out, type, elements[i]);
            }
        }
        out.endStruct();
    }

    // SF_TYPE by the size of an element; -1 if SAFEARRAYs of the type are not carried
    private static int sfTypeOf(int type)
    {
        // Groups VTs by element width: VT_BOOL is 2 bytes (SF_I2), and VT_R8 and VT_DATE are 8
        // bytes (SF_I8).
        switch (type)
        {
            case VT_I1:
            case VT_UI1:
                return SF_I1;
            case VT_I2:
            case VT_UI2:
            case VT_BOOL:
                return SF_I2;
            case VT_I4:
            case VT_UI4:
            case VT_INT:
            case VT_UINT:
            case VT_R4:
            case VT_ERROR:
                return SF_I4;
            case VT_I8:
            case VT_UI8:
            case VT_R8:
            case VT_CY:
            case VT_DATE:
                return SF_I8;
            case VT_BSTR:
                return SF_BSTR;
            case VT_VARIANT:
                return SF_VARIANT;
            default:
                return -1;
        }
    }

    private static int elementSize(int sfType)
    {
        switch (sfType)
        {
            case SF_I1: return 1;
            case SF_I2: return 2;
            case SF_I8: return 8;
            case SF_VARIANT: return 16;
            // The default, 4, covers SF_I4 and SF_BSTR pointers.
            default: return 4;
        }
    }

    private static int[] dimensions(Object array) throws IOException
    {
        Class c = array.getClass().getComponentType();
        if (!c.isArray())
        {
            return new int[] {Array.getLength(array)};
        }
        if (c.getComponentType().isArray())
        {
            throw refusal(ErrorMessages.ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED, array);
        }
        // The second dimension is taken from row 0, so rows must all have that length. An empty
        // outer array gives {0,0}.
        int rows = Array.getLength(array);
        return new int[] {rows, rows == 0 ? 0 : Array.getLength(Array.get(array, 0))};
    }

    // the elements in SAFEARRAY order: the first index runs fastest
    private static Object[] flatten(Object array, int[] dims)
    {
        if (dims.length == 1)
        {
            Object[] elements = new Object[dims[0]];
            for (int i = 0; i < dims[0]; ++i)
            {
                elements[i] = Array.get(array, i);
            }
            return elements;
        }
        Object[] elements = new Object[dims[0] * dims[1]];
        for (int i = 0; i < dims[0]; ++i)
        {
            Object row = Array.get(array, i);
            for (int j = 0; j < dims[1]; ++j)
            {
                // Column-major order: with dims {2,3}, element [1][2] lands at 1 + 2*2 = 5.
                elements[i + j * dims[0]] = Array.get(row, j);
            }
        }
        return elements;
    }

    // ---------------------------------------------------------------- reading

    void unmarshal(RpcChannel in) throws IOException
    {
        read(in);
    }

    /** Reads a wireVARIANT. */
    void read(RpcChannel in) throws IOException
    {
        // Mirrors write, and clSize and rpcReserved are read without being checked.
        in.align(8);
        in.beginStruct(name);
        in.readUnsignedInt(null, null);     // clSize
        in.readUnsignedInt(null, null);     // rpcReserved
        vt = in.readWord(null, name);
        in.readWord(null, null);
        in.readWord(null, null);
        in.readWord(null, null);
        in.readUnsignedInt(null, null);     // the union's discriminant
        // For a by-reference VARIANT, a zero pointer means a null value. A non-zero pointer is
        // consumed here, and the referent follows.
        if ((vt & VT_BYREF) != 0 && in.readUnsignedInt(null, null) == 0)
        {
            value = null;
            in.endStruct();
            return;
        }
        int base = vt & ~VT_BYREF;
        if ((base & VT_ARRAY) != 0)
        {
            // The array pointer comes first; zero gives a null array.
            value = in.readUnsignedInt(null, null) == 0 ? null : unmarshalArray(in, base);
        }
        else if (base == VT_VARIANT)
        {
            // Skips the VARIANT* pointer. vt stays VT_BYREF|VT_VARIANT while value takes the inner
            // Java value.
            in.readUnsignedInt(null, null);
            Variant inner = new Variant(name);
            inner.read(in);
            value = inner.getVARIANT();
        }
        else
        {
            value = readValue(in, base);
        }
        in.endStruct();
    }

    private Object readValue(RpcChannel in, int type) throws IOException
    {
        switch (type)
        {
            case VT_EMPTY:
                return EmptyVariant.TYPE;
            case VT_NULL:
                return null;
            case VT_I2:
                return new Short(in.readShort(null, name));
            case VT_UI2:
                return new Character((char) in.readWord(null, name));
            case VT_I4:
            case VT_INT:
                return new Integer(in.readInt(null, name));
            case VT_UI4:
            case VT_UINT:
                // Unsigned 32-bit values come back as Long, so values of 2^31 and above stay
                // positive.
                return new Long(in.readUnsignedInt(null, name));
            case VT_ERROR:
                // Recorded so that getVARIANT can recognise DISP_E_PARAMNOTFOUND.
                returnValue = in.readUnsignedInt(null, name);
                return new Long(returnValue);
            case VT_R4:
                return new Float(in.readFloat(null, name));
            case VT_R8:
                return new Double(in.readDouble(null, name));
            case VT_CY:
                // The 64-bit count is read with scale 4: 12346 becomes 1.2346.
                return BigDecimal.valueOf(in.readHyper(null, name), 4);
            case VT_DATE:
                return in.readDate(name);
            case VT_BSTR:
                return in.readUnsignedInt(null, name) == 0 ? null : in.readWideString(name);
            case VT_BOOL:
                // Any non-zero short reads as true.
                return new Boolean(in.readShort(null, name) != 0);
            case VT_DECIMAL:
                return in.readDecimal(name);
            case VT_I1:
            case VT_UI1:
                // VT_I1 and VT_UI1 both become Byte, so UI1 values above 127 turn negative.
                return new Byte((byte) in.readUnsignedByte(null, name));
            case VT_I8:
            case VT_UI8:
                return new Long(in.readHyper(null, name));
            case VT_DISPATCH:
            case VT_UNKNOWN:
                if (in.readUnsignedInt(null, name) == 0)
                {
                    return null;
                }
            {
                // The pointer was read just above, so the MInterfacePointer is read without a
                // referent id. A local object comes back as itself; otherwise a proxy for the
                // reference's interface is returned.
                StdObjRef ref = new StdObjRef(false, in);
                Object referent = ServerContext.deref(ref);
                return referent == null ? InterfaceDesc.createProxy(ref, ref.iid) : referent;
            }
            default:
                throw refusal(ErrorMessages.VARIANT_NOT_SUPPORTED, Integer.toString(type));
        }
    }

    /** Reads a wireSAFEARRAY of the given VT (its VT_ARRAY and VT_BYREF bits ignored) as a Java array. */
    Object unmarshalArray(RpcChannel in, int arrayVt) throws IOException
    {
        // Masking drops VT_ARRAY and VT_BYREF, leaving the element VT.
        int type = arrayVt & 0xFFF;
        in.beginStruct(name);
        in.readUnsignedInt(null, null);                      // conformance
        int cDims = in.readWord(null, null);
        in.readWord(null, null);                             // fFeatures
        in.readUnsignedInt(null, null);                      // cbElements
        in.readUnsignedInt(null, null);                      // cLocks
        int sfType = (int) in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);                      // discriminant
        long count = in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);                      // pointer to the data
        // Checked once the header is read and before any bounds are read.
        if (cDims < 1 || cDims > 2)
        {
            throw refusal(ErrorMessages.ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED, Integer.toString(cDims));
        }
        int[] dims = new int[cDims];
        for (int d = cDims - 1; d >= 0; --d)
        {
            dims[d] = (int) in.readUnsignedInt(null, null);
            in.readUnsignedInt(null, null);                  // lLbound
        }
        long max = in.readUnsignedInt(null, null);
        // The data's conformance must equal the element count and the product of the bounds; for
        // example, bounds 2 and 3 need 6 in both places.
        if (max != count || count != (cDims == 1 ? (long) dims[0] : (long) dims[0] * dims[1]))
        {
            throw new IOException("SAFEARRAY of " + count + " elements with bounds of another size");
        }
        Object[] elements = new Object[(int) count];
        if (sfType == SF_BSTR || sfType == SF_VARIANT)
        {
            // All pointers precede the referents, so they are collected first. BSTR elements are
            // read only where their pointer was non-zero and stay null otherwise; a VARIANT is
            // read for every index.
            boolean[] present = new boolean[elements.length];
            for (int i = 0; i < elements.length; ++i)
            {
                present[i] = in.readUnsignedInt(null, null) != 0;
            }
            for (int i = 0; i < elements.length; ++i)
            {
                if (sfType == SF_VARIANT)
                {
                    Variant v = new Variant(name + i);
                    v.read(in);
                    elements[i] = v.getVARIANT();
                }
                else if (present[i])
                {
                    elements[i] = in.readWideString(name);
                }
            }
        }
        else
        {
            for (int i = 0; i < elements.length; ++i)
            {
                // Fixed-size elements are read by their VT, so VT_BOOL yields Boolean values.
                elements[i] = readValue(in, type);
            }
        }
        in.endStruct();
        // Primitive element classes where one exists; Array.set unboxes the values readValue
        // returned, for example Character into char for VT_UI2.
        Class element = elementClass(type);
        if (cDims == 1)
        {
            Object array = Array.newInstance(element, dims[0]);
            for (int i = 0; i < dims[0]; ++i)
            {
                Array.set(array, i, elements[i]);
            }
            return array;
        }
        Object array = Array.newInstance(element, new int[] {dims[0], dims[1]});
        for (int i = 0; i < dims[0]; ++i)
        {
            Object row = Array.get(array, i);
            for (int j = 0; j < dims[1]; ++j)
            {
                // The inverse of flatten: row i, column j comes from i + j*dims[0].
                Array.set(row, j, elements[i + j * dims[0]]);
            }
        }
        return array;
    }

    private static Class elementClass(int type)
    {
        switch (type)
        {
            case VT_I2: return short.class;
            case VT_UI2: return char.class;
            case VT_I4:
            case VT_INT: return int.class;
            case VT_UI4:
            case VT_UINT:
            case VT_ERROR:
            case VT_I8:
            case VT_UI8: return long.class;
            case VT_R4: return float.class;
            case VT_R8: return double.class;
            case VT_CY: return BigDecimal.class;
            case VT_DATE: return Date.class;
            case VT_BSTR: return String.class;
            case VT_BOOL: return boolean.class;
            case VT_I1:
            case VT_UI1: return byte.class;
            // VARIANT, DISPATCH and other element types get Object arrays.
            default: return Object.class;
        }
    }

    /** Copies an array (of arrays) into one whose elements are of the given class. */
    static Object coerceArray(Object array, Class componentType)
    {
        // Recurses only when componentType is itself an array type; null elements are kept as
        // null. For example, an Object[] holding Strings becomes a String[].
        int length = Array.getLength(array);
        Object result = Array.newInstance(componentType, length);
        for (int i = 0; i < length; ++i)
        {
            Object element = Array.get(array, i);
            if (componentType.isArray() && element != null)
            {
                element = coerceArray(element, componentType.getComponentType());
            }
            Array.set(result, i, element);
        }
        return result;
    }
}
