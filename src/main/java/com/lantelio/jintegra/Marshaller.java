/*
 * Converts the arguments and results of a COM interface member to and from NDR data. A client
 * builds a request with buildRequest and later reads the reply's out values with
 * unmarshalResponse. A server reads incoming arguments with readArguments and writes the reply
 * with writeResult. Each parameter is walked twice. The walk with secondPass true handles the
 * inline part of each value (scalars, strings and referent ids), and the walk with secondPass
 * false handles the deferred data behind those ids. The unmarshal side carries ids from the first
 * walk to the second through the unclaimedIds queue, so both walks must visit values in the same
 * order.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

/**
 * All walk state lives in instance fields that every marshal and unmarshal method reads and
 * changes, so calls on one instance must not interleave.
 */
public class Marshaller
{
    /**
     * Descriptor of the member being called; its params array has one entry per argument followed
     * by the return value, which is why readArguments sizes args as params.length - 1.
     */
    MemberDesc desc;
    /**
     * Interface id that buildRequest writes into the request; setIid must supply it before that
     * call.
     */
    Uuid iid;
    /**
     * Arguments indexed like desc.params; an out parameter is a one-element holder array whose
     * element 0 carries the value.
     */
    Object[] args;
    /**
     * buildRequest refuses to run while majorVersion still has its initial 0, so setVersion must
     * come first on the client side.
     */
    int majorVersion = 0;
    int minorVersion = 0;
    static volatile int sequence = 0;
    /**
     * Source the unmarshal methods read from; readArguments and unmarshalResponse set it before
     * reading anything.
     */
    RpcChannel stream;
    /**
     * True during the walk that handles the inline part of each value and false during the walk
     * that follows with deferred pointer data; marshalValue, marshalStruct, unmarshalValue and
     * unmarshalStruct all branch on it.
     */
    boolean secondPass;
    /**
     * First-in first-out queue of referent ids read in the inline walk; the deferred walk removes
     * them from the front in the same order, and ids left over after a call mean the data did not
     * match the descriptor.
     */
    Vector unclaimedIds = new Vector();
    /**
     * Looks up the member by interface id and method number and keeps the caller's arguments for
     * buildRequest.
     */
    Marshaller(Uuid iid, int methodNum, Object[] args) throws IOException, AutomationException
    {
        desc = InterfaceDesc.getMember(iid, methodNum);
        this.args = args;
    }

    Marshaller(MemberDesc desc) throws IOException, AutomationException
    {
        this.desc = desc;
    }

    void setIid(Uuid iid)
    {
        this.iid = iid;
    }

    String getName()
    {
        return desc.name;
    }

    void setVersion(int major, int minor)
    {
        this.majorVersion = major;
        this.minorVersion = minor;
    }
    /**
     * Enumeration[] class, cached on first use in unmarshalResponse to recognize holders that
     * expect an enumeration.
     */
    static Class holderArrayClass;

    Marshaller(RpcChannel stream)
    {
        this.stream = stream;
    }

    /**
     * Server side: reads every in parameter from the channel in descriptor order and returns the
     * argument array, with a holder in place of each out parameter so the called method can store
     * results that writeResult later sends.
     */
    Object[] readArguments(RpcChannel stream) throws IOException
    {

        // Arguments supplied earlier are carried over position by position, up to the shorter
        // length, so a prefilled value survives unless wire data replaces it.
        Object[] oldArgs = args;
        this.args = new Object[desc.params.length - 1];
        if (oldArgs != null)
        {
            for (int i = 0; i < oldArgs.length && i < args.length; ++i)
            {
                args[i] = oldArgs[i];
            }
        }

        this.stream = stream;
        // Holder element types come from the reflected method when there is one, otherwise from
        // the descriptor; for a parameter declared as int[] the holder is a new int[1].
        Class[] paramClasses = desc.paramTypes;
        if (desc.method != null)
        {
            paramClasses = desc.method.getParameterTypes();
        }
        for (int i = 0; i < args.length; ++i)
        {
            if (!desc.params[i].isIn())
            {
                // nothing is sent for this parameter, it only needs a holder
                args[i] = Array.newInstance(paramClasses[i].getComponentType(), 1);
                continue;
            }
            // A skipped parameter is still read so the stream stays in step, but its value is not
            // stored in args.
            Object obj = unmarshalParam(desc.name, desc.params[i]);

            if (!desc.params[i].isSkipped())
            {
                // An in/out parameter gets a fresh one-element holder wrapping the value just
                // read.
                if (desc.params[i].isOut())
                {
                    args[i] = Array.newInstance(paramClasses[i].getComponentType(), 1);
                    Array.set(args[i], 0, obj);
                    continue;
                }
                args[i] = obj;
            }
        }
        // Every referent id queued while reading must have been claimed by a deferred read; a
        // leftover id stops the call with a RuntimeException.
        if (!unclaimedIds.isEmpty())
        {
            throw new RuntimeException(ErrorMessages.UNCLAIMED_POINTER_IDS);
        }
        return args;
    }

    /**
     * Writes the reply body: each out parameter in descriptor order, then the return value. The
     * loop stops at args.length, so the final return-value entry is never visited here and is
     * handled separately below.
     */
    void writeResult(NDROutputStream stream, Object result) throws IOException
    {
        // the ORPCTHAT before the result is written by DispatchTask, as for every call
        for (int i = 0; i < args.length; ++i)
        {
            if (desc.params[i].isOut())
            {
                marshalParam(desc.name, desc.params[i], args[i], stream);
            }
        }
        // marshal the result here
        int resultIndex = desc.params.length - 1;
        if (resultIndex >= 0) // result might be void
        {
            // The result is wrapped in a one-element array, the same holder shape out parameters
            // use, and a return type of 24 (VT_VOID) writes nothing.
            if (desc.params[resultIndex].isReturnValue() && desc.params[resultIndex].vt != 24 /* VOID */)
            {
                marshalParam(desc.name, desc.params[resultIndex], new Object[]
                {
                    result
                }, stream);
            }
        }
    }

    /**
     * Client side: writes the version pair, zero fields, the interface id and another zero, then
     * every in parameter. setVersion with a non-zero major and setIid must have been called, and
     * args must hold a value at each in position.
     */
    NDROutputStream buildRequest() throws IOException
    {
        NDROutputStream outstr = new NDROutputStream(true, null);

        // A major version of 0, the field's initial value, stops the build with a RuntimeException
        // before anything is written.
        if (majorVersion == 0)
        {
            throw new RuntimeException(ErrorMessages.COM_VERSION_NOT_INITIALIZED);
        }

        // The 40 bytes reserved at the start leave room for data that is placed ahead of this
        // body.
        outstr.reserve(40);     // the request header and object uuid go ahead of this data

        outstr.writeFlag(true); // aligned

        outstr.beginSection(desc.name + unscramble(""));
        outstr.beginSection(unscramble(""));
        outstr.beginSection(unscramble(""));

        outstr.writeShortAligned(majorVersion, unscramble(""), unscramble(""));  // version major
        outstr.writeShortAligned(minorVersion, unscramble(""), unscramble("")); // version minor

        outstr.endSection();

        outstr.writeLongTagged(0L, unscramble(""), unscramble(""));
        outstr.writeLongTagged(0L, unscramble(""), unscramble(""));
        outstr.writeUuid(iid, unscramble(""));	    // interface id
        outstr.writeLongTagged(0L, unscramble(""), unscramble(""));

        outstr.endSection();
        // Parameters go out in descriptor order and out-only ones are skipped, so the receiver's
        // readArguments reads them back in the same order.
        for (int i = 0; i < desc.params.length; ++i)
        {
            if (desc.params[i].isIn())
            {
                marshalParam(desc.name, desc.params[i], args[i], outstr);
            }
        }
        return outstr;
    }

    /**
     * Writes one parameter as two walks: first with secondPass true for the inline part, then with
     * it false for deferred data. An out parameter is first unwrapped from its holder, and
     * paramName, the member name, prefixes the labels passed to the stream.
     */
    private void marshalParam(String paramName, Param param, Object arg, NDROutputStream stream) throws IOException
    {
        secondPass = true;
        // Clearing the by-reference bit lets a by-reference type share the handling of its base
        // type.
        int vt = param.vt & ~Variant.VT_BYREF;   // mask out reference bit
        if (param.isOut())
        {
            arg = Array.get(arg, 0);
        }
        // An array without fixed dimensions is handed to a Variant typed vt | VT_ARRAY, which
        // marshals itself in one call, so no second walk runs here.
        if (param.isArray() && param.fixedArrayDimensions == null)
        {
            Variant v = new Variant(param.name, vt | Variant.VT_ARRAY, arg);
            v.marshal(stream, param.name);
            return;
        }
        if (param.isArray())     // handle [] arrays, not [][]
        {
            // A fixed array is padded once to its element alignment. Then every element's inline
            // part is written before any element's deferred part, so for a dimension of 3 the
            // first loop writes elements 0, 1, 2 and the second loop writes 0, 1, 2 again.
            stream.writePadding(alignmentOf(param));
            for (int i = 0; i < param.fixedArrayDimensions[0]; ++i)
            {
                marshalValue(param, Array.get(arg, i), paramName + unscramble("") + param.name + "" + i + "", stream);
            }
            secondPass = false;
            for (int i = 0; i < param.fixedArrayDimensions[0]; ++i)
            {
                marshalValue(param, Array.get(arg, i), paramName + unscramble("") + param.name + "" + i + "", stream);
            }
            return;
        }
        if (param.arraySizeParamIndex != -1)     // array sized by another parameter
        {

            // The element count comes from the argument at arraySizeParamIndex, unwrapped from its
            // holder when that parameter is out; a size argument of 3 writes the header 3, 0, 3
            // before the elements.
            int size;
            if (desc.params[param.arraySizeParamIndex].isOut())
            {
                size = ((Number) Array.get(args[param.arraySizeParamIndex], 0)).intValue();
            }
            else
            {
                size = ((Number) args[param.arraySizeParamIndex]).intValue();
            }

            stream.writeLongTagged(size, unscramble(""), unscramble(""));  // size
            stream.writeLongTagged(0L, unscramble(""), unscramble(""));
            stream.writeLongTagged(size, unscramble(""), unscramble(""));
            // A single non-array value with size 1 is sent as a one-element array directly, since
            // Array.get on a non-array would throw.
            if (size == 1 && !(arg.getClass().isArray()))
            {
                marshalValue(param, arg, paramName + unscramble("") + param.name, stream);
                secondPass = false;
                marshalValue(param, arg, paramName + unscramble("") + param.name, stream);
                return;
            }
            for (int i = 0; i < size; ++i)
            {
                marshalValue(param, Array.get(arg, i), paramName + unscramble("") + param.name + "" + i + "", stream);
            }
            secondPass = false;
            for (int i = 0; i < size; ++i)
            {
                marshalValue(param, Array.get(arg, i), paramName + unscramble("") + param.name + "" + i + "", stream);
            }
            return;
        }
        // A plain parameter takes the same two walks as a single value.
        marshalValue(param, arg, paramName + unscramble("") + param.name, stream);
        secondPass = false;
        marshalValue(param, arg, paramName + unscramble("") + param.name, stream);
    }

    /**
     * Reads one parameter back in the shape marshalParam wrote it and returns the finished value.
     * Both walks run here, and ids from the inline walk pass through unclaimedIds to the deferred
     * walk.
     */
    private Object unmarshalParam(String paramName, Param param) throws IOException
    {
        secondPass = true;
        int vt = param.vt & ~Variant.VT_BYREF;   // mask out reference bit

        if (param.isArray())   // array, [] only
        {
            if (param.fixedArrayDimensions == null)
            {
                // An array without fixed dimensions starts with a referent id; zero gives null,
                // otherwise a Variant reads the array that follows.
                int id = stream.readInt(param.name + unscramble(""), unscramble(""));
                if (id != 0)
                {
                    Variant v = new Variant(param.name);
                    return v.unmarshalArray(stream, param.vt);
                }
                return null;
            }
            // Only single-dimension fixed arrays are read; any other rank throws.
            if (param.fixedArrayDimensions.length != 1)
            {
                throw new RuntimeException(ErrorMessages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
            }
            // The result array takes its element type from the declared type of param.field and
            // its length from the fixed dimension.
            Object argsArray = Array.newInstance(param.field.getType().getComponentType(), param.fixedArrayDimensions[0]);
            stream.alignTo(alignmentOf(param));
            for (int i = 0; i < param.fixedArrayDimensions[0]; ++i)
            {
                // The inline walk stores complete scalar values; a pointer element returns null
                // after queuing its id, so that slot keeps the array default until the deferred
                // walk.
                Object obj = unmarshalValue(param, null, param.name + "" + i + "");
                if (obj != null)
                {
                    Array.set(argsArray, i, obj);

                }
            }
            secondPass = false;
            for (int i = 0; i < param.fixedArrayDimensions[0]; ++i)
            {
                Object obj = Array.get(argsArray, i);
                // The deferred walk passes each stored value back in: scalars come back unchanged,
                // while pointers and structures are completed, and a null result leaves the slot
                // as it was.
                Object newObj = unmarshalValue(param, obj, param.name + "" + i + "");
                if (newObj != null)
                {
                    Array.set(argsArray, i, newObj);
                }
            }
            return argsArray;
        }
        if (param.arraySizeParamIndex != -1)     // array pointer
        {
            // The array header holds three unsigned counts; the first two are read and discarded
            // and the third becomes the element count.
            stream.readUnsignedInt(unscramble(""), unscramble(""));
            stream.readUnsignedInt(unscramble(""), unscramble(""));
            long len = stream.readUnsignedInt(unscramble(""), unscramble(""));
            // A count above Integer.MAX_VALUE cannot size a Java array and is rejected with an
            // IOException before any element is read.
            if (len > Integer.MAX_VALUE)
            {
                throw new IOException("array length " + len + " out of range for " + param.name);
            }

            secondPass = true;
            // elements are collected as they are read, so the array never exceeds the data received
            Vector elements = new Vector();
            // With a count of 2 and a pointer element type, this loop queues two ids and collects
            // two nulls, and the second loop below pops those two ids in order.
            for (int i = 0; i < len; ++i)
            {
                Object obj = unmarshalValue(param, null, param.name + "" + i + "");
                elements.addElement(obj);
            }
            // The typed array, with element class param.assocClass, is built only after all inline
            // values are read, so its length equals the number of values actually received.
            Object argsArray = Array.newInstance(param.assocClass, elements.size());
            for (int i = 0; i < elements.size(); ++i)
            {
                Array.set(argsArray, i, elements.elementAt(i));
            }
            secondPass = false;
            for (int i = 0; i < len; ++i)
            {
                Object obj = Array.get(argsArray, i);
                obj = unmarshalValue(param, obj, param.name + "" + i + "");
                Array.set(argsArray, i, obj);
            }
            return argsArray;
        }
        // A scalar parameter: the first walk returns its value, or null with a queued id, and the
        // second walk returns the finished value.
        Object obj = unmarshalValue(param, null, param.name);
        secondPass = false;
        return unmarshalValue(param, obj, param.name);
    }

    /**
     * Writes one value for the current walk. In the inline walk scalars and strings are written in
     * full, while pointer-like types write only padding and a pointer or referent id. In the
     * deferred walk only referent data is written, and types completed inline write nothing.
     */
    private void marshalValue(Param param, Object arg, String paramName, NDROutputStream stream) throws IOException
    {

        int vt = param.vt & ~Variant.VT_BYREF;   // mask out reference bit
        Uuid uuid = param.assocUuid;

        Object o = arg;
        if (secondPass)
        {
            // Every numeric case reads from n, so a value that is not a Number or Character,
            // including null, is written as zero for those types; a Character 'A' becomes Short
            // 65.
            Number n = null;
            if (arg instanceof Number)
            {
                n = (Number)arg;
            }
            else if (arg instanceof Character)
            {
                n = new Short((short)((char)((Character) arg).charValue()));
            }
            else
            {
                n = new Long(0);
            }

            switch (vt)
            {
                case 2:   // VT_I2
                case 18:  // VT_UI2
                    stream.writeShortTagged(n.shortValue(), paramName, unscramble(""));
                    return;

                case 3:   // VT_I4
                case 19:  // VT_UI4
                case 22:  // VT_INT
                case 23:  // VT_UINT
                case 24:  // VT_VOID
                    stream.writeIntTagged(n.intValue(), paramName, unscramble(""));
                    return;

                case 4:   // VT_R4
                    stream.writeFloat(n.floatValue(), paramName, unscramble(""));
                    return;

                case 5:   // VT_R8
                    stream.writeDouble(n.doubleValue(), paramName, unscramble(""));
                    return;

                case 6:   // VT_CY
                case 20:  // VT_I8
                case 21:  // VT_UI8
                    // Currency and both 64-bit integer types share the aligned 8-byte long write.
                    stream.writeAlignedLongTagged(n.longValue(), paramName, unscramble(""));
                    return;

                case 7:   // VT_DATE
                    stream.writeDate((Date) arg, paramName);
                    return;

                case 8:   // VT_BSTR
                    // A BSTR writes only a pointer here, padded to 4; its characters follow in the
                    // deferred walk.
                    stream.writePadding(4);
                    stream.writePointer(unscramble(""), unscramble(""));
                    return;

                case 9:   // VT_DISPATCH
                    stream.writePadding(4);
                    // A null interface writes id 0 and gets nothing in the deferred walk; any
                    // other object gets a fresh referent id from the stream, and its object
                    // reference is written in the deferred walk.
                    stream.writeLongTagged(o == null ? 0L : stream.nextReferentId(), unscramble(""), unscramble(""));
                    return;

                case 10:  // VT_ERROR
                case 25:  // VT_HRESULT
                    stream.writeLongTagged(n.longValue(), paramName, unscramble(""));
                    return;

                case 11:  // VT_BOOL
                    if (o != null)
                    {
                        // True is written as -1 and false as 0, and a null Boolean is written as
                        // 0.
                        stream.writeShortTagged(((Boolean) o).booleanValue() ? -1 : 0, paramName, unscramble(""));
                        return;
                    }
                    stream.writeShortTagged(0, paramName, unscramble(""));
                    return;

                case 12:  // VT_VARIANT
                    stream.writePadding(4);
                    stream.writePointer(unscramble(""), unscramble(""));
                    return;

                case 13:  // VT_UNKNOWN
                    stream.writePadding(4);
                    stream.writeLongTagged(o == null ? 0L : stream.nextReferentId(), unscramble(""), unscramble(""));
                    return;

                case 14:  // VT_DECIMAL
                    stream.writeDecimal((BigDecimal) arg, paramName);
                    return;

                case 16:  // VT_I1
                case 17:  // VT_UI1
                    stream.writeByteAligned(n.byteValue(), paramName, unscramble(""));
                    return;

                // A user-defined type of assocKind 1 is a structure written inline; any other kind
                // is written as an interface pointer with a referent id.
                case 29:  // VT_USERDEFINED
                    if (param.assocKind == 1)
                    {
                        marshalStruct(arg, stream);
                        return;
                    }
                    stream.writePadding(4);
                    stream.writeLongTagged(o == null ? 0L : stream.nextReferentId(), unscramble(""), unscramble(""));
                    return;

                // Narrow and wide strings are written in full during this walk, as the length, a
                // zero, the length again, then the characters; a null string is treated as empty.
                case 30:  // VT_LPSTR
                {
                    String s = (String) o;
                    if (s == null)
                    {
                        s = "";
                    }
                    if (s.length() == 0 || s.charAt(s.length() - 1) != '\0')
                    {
                        s = s + "";
                    }
                    stream.writeLongTagged((long) s.length(), unscramble(""), unscramble(""));
                    stream.writeLongTagged(0L, unscramble(""), unscramble(""));
                    stream.writeLongTagged((long) s.length(), unscramble(""), unscramble(""));
                    stream.writeString(s, paramName);
                    return;
                }

                case 31:  // VT_LPWSTR
                {
                    String s = (String) o;
                    if (s == null)
                    {
                        s = "";
                    }
                    if (s.length() == 0 || s.charAt(s.length() - 1) != '\0')
                    {
                        s = s + "";
                    }
                    stream.writeLongTagged((long) s.length(), unscramble(""), unscramble(""));
                    stream.writeLongTagged(0L, unscramble(""), unscramble(""));
                    stream.writeLongTagged((long) s.length(), unscramble(""), unscramble(""));
                    stream.writeWideString(s, paramName);
                    return;
                }

                // Records go straight to marshalStruct, which checks secondPass itself and so is
                // called in both walks.
                case 36:  // VT_RECORD
                    marshalStruct(arg, stream);
                    return;

                default:
                    // A type not listed here throws in the inline walk, naming the parameter and
                    // the type number.
                    throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_HANDLE_COM_TYPE, paramName, Integer.toString(vt)));
            }
        }

        // Deferred walk: only data behind pointers is written.
        switch (vt)
        {
            case 8:   // VT_BSTR
                stream.writeBString((String) arg, paramName);
                return;

            case 9:   // VT_DISPATCH
                if (arg != null)
                {
                    // Without an associated interface id the object is exported as IDispatch, and
                    // the exported reference writes itself for that id.
                    Uuid exportUuid = uuid == null ? ComClassInfo.IID_IDISPATCH : uuid;     // no type info avail
                    ServerContext.exportObject(arg, exportUuid, null).marshal(stream, exportUuid, false);
                }
                return;

            case 12:  // VT_VARIANT
            {
                Variant v;
                // A Variant carrying VT_ERROR with DISP_E_PARAMNOTFOUND, or a null argument, is
                // sent as that missing-parameter marker; any other value, including any other
                // Variant, is wrapped as VT_VARIANT.
                if (arg instanceof Variant)
                {
                    Variant argVariant = (Variant) arg;
                    // DISP_E_PARAMNOTFOUND marks a missing optional parameter
                    v = argVariant.vt == Variant.VT_ERROR && argVariant.returnValue == Variant.DISP_E_PARAMNOTFOUND
                            ? new Variant(paramName, Variant.VT_ERROR, Variant.DISP_E_PARAMNOTFOUND) : new Variant(paramName, Variant.VT_VARIANT, arg);
                }
                else
                {
                    v = arg == null ? new Variant(paramName, Variant.VT_ERROR, Variant.DISP_E_PARAMNOTFOUND) : new Variant(paramName, Variant.VT_VARIANT, arg);
                }
                // The variant body is padded to 8 before it is written, matching the 8-byte
                // alignment unmarshalValue uses when reading.
                stream.writePadding(8);
                v.write(stream);
                return;
            }

            case 13:  // VT_UNKNOWN
                if (arg != null)
                {
                    Uuid exportUuid = uuid == null ? ComClassInfo.IID_IUNKNOWN : uuid;     // no type info avail
                    ServerContext.exportObject(arg, exportUuid, null).marshal(stream, exportUuid, false);
                }
                return;

            case 29:  // VT_USERDEFINED
                if (param.assocKind == 1)
                {
                    marshalStruct(arg, stream);
                    return;
                }
                // A null object writes nothing here, which matches the zero id written in the
                // inline walk.
                if (arg != null)
                {
                    // if you get a class cast here, it is probably because you are
                    // not setting the assocUuid correctly for the param.
                    ServerContext.exportObject(arg, uuid, null).marshal(stream, uuid, false);
                }
                return;

            case 36:  // VT_RECORD
                marshalStruct(arg, stream);
                return;

            // Scalars and strings were completed inline, so the deferred walk writes nothing for
            // them.
            default:
                return;
        }
    }

    /**
     * Writes a structure's fields in the order of its StructDesc for the current walk. Field
     * values are read by reflection, and an access failure is logged and rethrown as a
     * RuntimeException.
     */
    void marshalStruct(Object arg, NDROutputStream stream) throws IOException
    {
        StructDesc desc = StructDesc.forClass(arg.getClass());  // We are making assumption that the arg is not null
        Param[] field = desc.fields;
        // A StructDesc without field descriptors cannot be written and throws.
        if (field == null)
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, desc));
        }
        // Only the inline walk pads to the structure's alignment; the deferred walk continues
        // right after the preceding data.
        if (secondPass)
        {
            stream.writePadding(desc.alignment());
        }

        stream.beginSection(unscramble("") + desc.targetClass);

        for (int i = 0; i < field.length; ++i)
        {
            Object fieldObj = null;
            try
            {
                fieldObj = field[i].field.get(arg);
            }
            catch (IllegalAccessException ex)
            {
                Log.logInfo(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, ex, field[i].field));
                throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, ex, field[i].field));
            }
            int vt = field[i].vt & ~Variant.VT_BYREF;   // mask out reference bit
            if (field[i].isArray())
            {
                if (field[i].fixedArrayDimensions == null)
                {
                    // serialized like a variant.
                    if (secondPass)
                    {
                        stream.writePadding(4);
                        stream.writePointer(unscramble(""), unscramble(""));
                    }
                    else
                    {
                        Variant v = new Variant(field[i].name, vt | Variant.VT_ARRAY, fieldObj);
                        NDROutputStream vstream = stream.newStream();
                        v.marshalBody(vstream, field[i].name);
                        stream.writePadding(4);
                        byte[] data = vstream.toByteArray2();
                        stream.writeBytes(data, 0, data.length, unscramble(""));
                    }
                    continue;
                }
                // For a fixed array field, the inline walk pads to the element alignment and
                // writes each element under the field name. The deferred walk writes the elements
                // again under indexed names so pointer elements get their referents.
                if (secondPass)
                {
                    stream.writePadding(alignmentOf(field[i]));
                    for (int j = 0; j < field[i].fixedArrayDimensions[0]; ++j)
                    {
                        marshalValue(field[i], Array.get(fieldObj, j), field[i].name, stream);
                    }
                    continue;
                }
                for (int j = 0; j < field[i].fixedArrayDimensions[0]; ++j)
                {
                    marshalValue(field[i], Array.get(fieldObj, j), field[i].name + "" + j + "", stream);
                }
                continue;
            }
            // Other fields recurse through marshalValue, so nested structures and pointers follow
            // the same two walks.
            marshalValue(field[i], fieldObj, field[i].name, stream);
        }
        stream.endSection();
    }

    /**
     * Client side: reads the reply's out values in descriptor order, over every descriptor entry,
     * and stores each into element 0 of its holder in args. A holder that rejects the value gets
     * an enumeration wrapper or a coerced array where possible, and otherwise the call throws.
     */
    void unmarshalResponse(RpcChannel stream) throws IOException
    {
        this.stream = stream;
        for (int i = 0; i < desc.params.length; ++i)
        {
            if (desc.params[i].isOut())
            {
                Object newValue = unmarshalParam(desc.name, desc.params[i]);

                try
                {
                    // A missing holder is replaced by an Object[1] so the value still has
                    // somewhere to go.
                    if (args[i] == null)
                    {
                        args[i] = new Object[]{null};
                    }
                    Array.set(args[i], 0, newValue);
                }
                catch (IllegalArgumentException ex)
                {
                    // When the value does not fit the holder's element type and the holder is an
                    // Enumeration[], the value is wrapped in a VariantEnumeration.
                    if (args[i].getClass() == (holderArrayClass == null ? (holderArrayClass = java.util.Enumeration[].class) : holderArrayClass))
                    {
                        Array.set(args[i], 0, new VariantEnumeration(newValue));
                        continue;
                    }

                    // Otherwise only an array going into a holder of arrays is repaired, through
                    // Variant.coerceArray to the component type of t; for an int[][] holder, t is
                    // int[] and the target is int. Any other mismatch, or a failed coercion,
                    // throws.
                    Class t = args[i].getClass().getComponentType();
                    if (!t.isArray() || !newValue.getClass().isArray())
                    {
                        throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_SET_VALUE,
                                new Object[]{newValue, args[i], desc.params[i]}));
                    }

                    try
                    {
                        Array.set(args[i], 0, Variant.coerceArray(newValue, t.getComponentType()));
                    }
                    catch (Throwable tt)
                    {
                        throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_SET_VALUE,
                                new Object[]{newValue, args[i], desc.params[i]}));
                    }
                }
            }
        }

        // As in readArguments, ids left in the queue mean the reply did not match the descriptor;
        // here the leftover ids go into the message.
        if (!unclaimedIds.isEmpty())
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.UNCLAIMED_POINTER_IDS, unclaimedIds));
        }
    }

    Marshaller()
    {
    }

    /**
     * Reads one structure for the current walk and returns it. The inline walk receives null and
     * creates a new instance through the class's no-argument constructor. The deferred walk
     * receives that same instance back and completes its pointer fields, and a field is set only
     * when the value read is non-null.
     */
    Object unmarshalStruct(Class clazz, Object struct) throws IOException
    {
        StructDesc desc = StructDesc.forClass(clazz);
        Param[] field = desc.fields;
        if (field == null)
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, clazz));
        }
        // Only the inline walk aligns, mirroring the padding in marshalStruct.
        if (secondPass)
        {
            stream.alignTo(desc.alignment());
        }
        stream.beginSection(unscramble("") + desc.targetClass + unscramble("") + secondPass);
        // A null struct is accepted only in the inline walk, where a new instance is created; in
        // the deferred walk it throws, and a failed construction is logged and rethrown.
        if (struct == null)
        {
            if (!secondPass)
            {
                throw new RuntimeException(ErrorMessages.STRUCTURE_NULL_ON_SECOND_PASS);
            }
            try
            {
                struct = clazz.newInstance();
            }
            catch (InstantiationException ex)
            {
                Log.logInfo(ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
                throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
            }
            catch (IllegalAccessException ex)
            {
                Log.logInfo(ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
                throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
            }
        }
        for (int i = 0; i < field.length; ++i)
        {
            Object fieldObj = null;
            if (field[i].isArray())
            {
                if (field[i].fixedArrayDimensions == null)
                {
                    // A conformant array field: the inline walk queues its id, and the deferred
                    // walk takes an id from the front of the queue and reads the array only when
                    // that id is non-zero.
                    if (secondPass)
                    {
                        int id = stream.readInt(field[i].name + unscramble(""), unscramble(""));
                        unclaimedIds.addElement(new Integer(id));
                    }
                    else
                    {
                        int nextId = (Integer) unclaimedIds.firstElement();
                        unclaimedIds.removeElementAt(0);
                        if (nextId != 0)
                        {
                            Variant v = new Variant(field[i].name);
                            fieldObj = v.unmarshalArray(stream, field[i].vt);
                        }
                    }
                } else
                {
                    // serialize content inline
                    if (field[i].fixedArrayDimensions.length != 1)
                    {
                        throw new RuntimeException(ErrorMessages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
                    }

                    // The inline walk allocates a new array of the declared element type and fixed
                    // size. The deferred walk reads back the array that the inline walk stored in
                    // the struct field, and logs when that field is null.
                    if (secondPass)
                    {
                        fieldObj = Array.newInstance(field[i].field.getType().getComponentType(), field[i].fixedArrayDimensions[0]);
                    } else
                    {
                        try
                        {
                            fieldObj = field[i].field.get(struct);
                            if (fieldObj == null)
                            {
                                Log.logInfo(ErrorMessages.translate(ErrorMessages.INTERNAL_ERROR_ON, struct));
                            }
                        }

                        catch (IllegalAccessException ex)
                        {
                            Log.logInfo(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, ex, field[i].field));
                            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, ex, field[i].field));
                        }
                    }
                    if (secondPass)
                    {
                        stream.alignTo(alignmentOf(field[i]));
                    }
                    for (int j = 0; j < field[i].fixedArrayDimensions[0]; ++j)
                    {
                        Object obj = null;
                        // Only the deferred walk passes the existing element in, and a null result
                        // leaves an element unchanged.
                        if (secondPass == false)
                        {
                            obj = Array.get(fieldObj, j);
                        }
                        obj = unmarshalValue(field[i], obj, field[i].name + "" + j + "");
                        if (obj != null)
                        {
                            Array.set(fieldObj, j, obj);
                        }
                    }
                }
            } else
            {
                // In the deferred walk the value stored by the inline walk is read back from the
                // struct and passed on to be completed.
                if (secondPass == false)
                {
                    try
                    {
                        fieldObj = field[i].field.get(struct);
                    }

                    catch (IllegalAccessException ex)
                    {
                        Log.logInfo(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, ex, field[i].field));
                        throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, ex, field[i].field));
                    }
                }
                fieldObj = unmarshalField(field[i], fieldObj);
            }
            // A null result, as for a pointer field during the inline walk, leaves the field as it
            // is.
            if (fieldObj != null)
            {
                try
                {
                    field[i].field.set(struct, fieldObj);
                }

                catch (IllegalAccessException ex)
                {
                    Log.logInfo(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_SET_FIELD, ex, field[i].field));
                    throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_SET_FIELD, ex, field[i].field));
                }
            }
        }
        stream.endSection();
        return struct;
    }

    /**
     * Passes the field's current value to unmarshalValue as its struct argument and returns what
     * comes back.
     */
    private Object unmarshalField(Param field, Object struct) throws IOException
    {
        Object newValue = unmarshalValue(field, struct, field.name);
        return newValue;
    }

    /**
     * Reads one value for the current walk; the struct argument carries the inline walk's result
     * into the deferred walk. The inline walk returns scalars and strings complete, reads
     * structures in place, and for pointer types queues the referent id and returns null. The
     * deferred walk returns the passed value for scalars, completes structures, and for pointer
     * types pops the next id and reads the referent only when the id is non-zero.
     */
    private Object unmarshalValue(Param param, Object struct, String paramName) throws IOException
    {
        int vt = param.vt & ~Variant.VT_BYREF;   // mask out reference bit

        if (secondPass)
        {
            switch (vt)
            {
                case 2:   // VT_I2
                case 18:  // VT_UI2
                    return new Short(stream.readShort(unscramble(""), paramName));

                case 3:   // VT_I4
                case 19:  // VT_UI4
                case 22:  // VT_INT
                case 23:  // VT_UINT
                    return new Integer(stream.readInt(unscramble(""), paramName));

                case 4:   // VT_R4
                    return new Float(stream.readFloat(unscramble(""), paramName));

                case 5:   // VT_R8
                    return new Double(stream.readDouble(unscramble(""), paramName));

                case 6:   // VT_CY
                case 20:  // VT_I8
                case 21:  // VT_UI8
                    return new Long(stream.readHyper(unscramble(""), paramName));

                case 7:   // VT_DATE
                    return stream.readDate(paramName);

                case 8:   // VT_BSTR
                case 9:   // VT_DISPATCH
                case 12:  // VT_VARIANT
                case 13:  // VT_UNKNOWN
                    break;

                case 10:  // VT_ERROR
                case 25:  // VT_HRESULT
                    // Error and HRESULT values are read unsigned into a Long, so a code with the
                    // top bit set comes back positive.
                    return new Long(stream.readUnsignedInt(paramName, unscramble("")));

                case 11:  // VT_BOOL
                    // Any non-zero short reads as true, so both -1 and 1 give Boolean.TRUE.
                    return new Boolean(stream.readShort(paramName, unscramble("")) != 0);

                case 14:  // VT_DECIMAL
                    return stream.readDecimal(paramName);

                case 16:  // VT_I1
                case 17:  // VT_UI1
                    // Bytes are read unsigned and then narrowed, so a wire value of 200 comes back
                    // as (byte) -56.
                    return new Byte((byte) stream.readUnsignedByte(unscramble(""), paramName));

                case 29:  // VT_USERDEFINED
                {
                    // Kinds 3, 4 and 5 are read as interface pointers with a queued id, kind 1 as
                    // an inline structure, and any other kind throws.
                    if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5)
                    {
                        if (param.assocKind == 1)
                        {
                            return unmarshalStruct(param.assocClass, struct);
                        }
                        throw new RuntimeException(ErrorMessages.translate(ErrorMessages.TKIND_NOT_SUPPORTED,
                            Integer.toString(param.assocKind), param));
                    }
                    int id = stream.readInt(paramName + unscramble(""), unscramble(""));
                    this.unclaimedIds.addElement(new Integer(id));
                    return null;
                }

                case 30:  // VT_LPSTR
                {
                    // The first of the three counts gives the string length and the other two are
                    // discarded; a trailing NUL is dropped, so a count of 4 over "abc" plus NUL
                    // returns "abc".
                    int strlen = (int) stream.readUnsignedInt(unscramble(""), unscramble(""));
                    stream.readUnsignedInt(unscramble(""), unscramble(""));
                    stream.readUnsignedInt(unscramble(""), unscramble(""));
                    String s = stream.readFixedString(strlen, paramName);
                    if (strlen != 0 && s.charAt(strlen - 1) == '\0')
                    {
                        s = s.substring(0, strlen - 1);
                    }
                    return s;
                }

                case 31:  // VT_LPWSTR
                {
                    int strlen = (int) stream.readUnsignedInt(unscramble(""), unscramble(""));
                    stream.readUnsignedInt(unscramble(""), unscramble(""));
                    stream.readUnsignedInt(unscramble(""), unscramble(""));
                    String s = stream.readFixedWideString(paramName, strlen);
                    if (strlen != 0 && s.charAt(strlen - 1) == '\0')
                    {
                        s = s.substring(0, strlen - 1);
                    }
                    return s;
                }

                case 36:  // VT_RECORD
                    return unmarshalStruct(param.assocClass, struct);

                default:
                    throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_HANDLE_COM_TYPE, paramName, Integer.toString(vt)));
            }
            // pointer types: only the referent id is read here, the data follows later
            int id = stream.readInt(paramName + unscramble(""), unscramble(""));
            this.unclaimedIds.addElement(new Integer(id));
            return null;
        }
        // Deferred walk.
        switch (vt)
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 30:
            case 31:
                // simple values were read completely before, so just return
                return struct;

            case 36:  // VT_RECORD
                return unmarshalStruct(param.assocClass, struct);

            default:
            {
                if (vt == 29 && param.assocKind == 1)    // a struct was read inline and took no referent id
                {
                    return unmarshalStruct(param.assocClass, struct);
                }
                // Ids come from the front of the queue, so pointer reads must follow the inline
                // walk's order; an empty queue makes firstElement throw NoSuchElementException.
                int id = (Integer) unclaimedIds.firstElement();
                unclaimedIds.removeElementAt(0);

                if (id == 0)
                {
                    return null;
                }
                switch (vt)
                {
                    case 8:   // VT_BSTR
                        return stream.readWideString(paramName);

                    case 9:   // VT_DISPATCH
                    case 13:  // VT_UNKNOWN
                    {
                        // The interface pointer is read as a standard object reference. An object
                        // that ServerContext.deref finds for it is returned as is, and otherwise a
                        // proxy is created for the reference's own interface id.
                        StdObjRef ref = new StdObjRef(false, stream);
                        Object referent = ServerContext.deref(ref);
                        return referent == null ? InterfaceDesc.createProxy(ref, ref.iid) : referent;
                    }

                    case 12:  // VT_VARIANT
                    {
                        Variant v = new Variant(paramName);
                        // Variant bodies are aligned to 8, matching the padding used by
                        // marshalValue.
                        stream.alignTo(8);
                        v.unmarshal(stream);
                        return v.getVARIANT();
                    }

                    case 29:  // VT_USERDEFINED
                    {
                        if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5)
                        {
                            if (param.assocKind == 1)
                            {
                                return unmarshalStruct(param.assocClass, struct);
                            }
                            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.TKIND_NOT_SUPPORTED,
                                Integer.toString(param.assocKind), param));
                        }
                        // For a user-defined interface, an object found by deref comes first, then
                        // param.wrap when an associated class is known, and otherwise a proxy for
                        // assocUuid.
                        StdObjRef ref = new StdObjRef(false, stream);
                        Object referent = ServerContext.deref(ref);
                        if (referent != null)
                        {
                            return referent;
                        }
                        if (param.assocClass != null)
                        {
                            return param.wrap(ref);
                        }
                        return InterfaceDesc.createProxy(ref, param.assocUuid);
                    }

                    default:
                        throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_HANDLE_COM_TYPE, paramName, Integer.toString(vt)));
                }
            }
        }
    }

    // alignment if serialized standalone
    static int alignmentOf(Param param)
    {
        // Gives the alignment in bytes for the base type, e.g. 2 for VT_I2 and VT_BOOL, 8 for
        // VT_R8 and VT_VARIANT, and 1 for single bytes.
        int vt = param.vt & ~Variant.VT_BYREF;
        switch (vt)
        {
            case 2:   // VT_I2
            case 11:  // VT_BOOL
            case 18:  // VT_UI2
                return 2;

            case 3:   // VT_I4
            case 4:   // VT_R4
            case 8:   // VT_BSTR
            case 9:   // VT_DISPATCH
            case 10:  // VT_ERROR
            case 13:  // VT_UNKNOWN
            case 19:  // VT_UI4
            case 22:  // VT_INT
            case 23:  // VT_UINT
            case 25:  // VT_HRESULT
                return 4;

            case 5:   // VT_R8
            case 6:   // VT_CY
            case 7:   // VT_DATE
            case 12:  // VT_VARIANT
            case 20:  // VT_I8
            case 21:  // VT_UI8
                return 8;

            case 16:  // VT_I1
            case 17:  // VT_UI1
                return 1;

            case 29:  // VT_USERDEFINED
                if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5)
                {
                    break;
                }
                // interface pointers are always 4
                return 4;

            case 36:  // VT_RECORD
                break;

            // An unknown type is logged and gets alignment 0.
            default:
                Log.logInfo(ErrorMessages.translate(ErrorMessages.UNKNOWN_ALIGNMENT_FOR, param));
                return 0;
        }
        // Structures and records fall through to here: as an array they align to 4, otherwise to
        // the structure alignment of the associated class.
        if (param.isArray())
        {
            return 4;
        }
        return StructDesc.alignmentOf(param.assocClass);
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the same message, so callers need not
     * catch the checked exception.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5 and returns a new
     * string; because XOR undoes itself, applying it twice gives back the input.
     */
    private static String unscramble(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
