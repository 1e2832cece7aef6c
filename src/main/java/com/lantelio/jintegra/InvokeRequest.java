/*
 * Writes the body of an IDispatch::Invoke request and decodes its reply. Dispatch.invoke builds it
 * with a DISPID from GetIDsOfNames and a method or property-get flag, sends it, then reads
 * getResult and the exception that readBody may set.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IDispatch::Invoke (opnum 6): a member by its DISPID, with its arguments
 * as VARIANTs (last first, as DISPPARAMS holds them), and no named or
 * by-reference arguments. The response holds the result, the EXCEPINFO
 * and the HRESULT.
 */
class InvokeRequest extends Rpc
{
  private int dispId;
  private int flags;
  private Object[] args;
  private Object result;

  InvokeRequest(int dispId, int flags, Object[] args)
  {
    this.dispId = dispId;
    this.flags = flags;
    this.args = args;
  }

  String describe()
  {
    return Integer.toString(dispId);
  }

  int getOperation()
  {
    return 6;
  }

  Object getResult()
  {
    return result;
  }

  void writeBody(NDROutputStream out) throws IOException
  {
    writeHeader(out);
    out.writeUnsignedInt(dispId, null, null);
    // IDispatch::Invoke requires a null riid.
    out.writeUuid(ComClassInfo.NULL_UUID, null);
    out.writeUnsignedInt(1033, null, null); // en-US locale
    out.writeUnsignedInt(flags, null, null);

    // DISPPARAMS: rgvarg, rgdispidNamedArgs, cArgs, cNamedArgs
    out.writePointer(null, null);
    out.writeUnsignedInt(0, null, null);
    out.writeUnsignedInt(args.length, null, null);
    out.writeUnsignedInt(0, null, null);
    // This is the conformant count of rgvarg, then one pointer per element, with the VARIANTs
    // after all the pointers. For args {a, b}: count 2, two pointers, then b's VARIANT, then a's.
    out.writeUnsignedInt(args.length, null, null);
    for (int i = 0; i < args.length; i++)
      out.writePointer(null, null);
    for (int i = args.length - 1; i >= 0; i--)
    {
      // Each VARIANT starts on an 8-byte boundary.
      out.align(8);
      Object arg = args[i];
      Variant v = arg instanceof Variant ? (Variant)arg : new Variant("", Variant.VT_VARIANT, arg);
      v.write(out);
    }
    // After the last VARIANT, the stream aligns to 4 when the next 8-byte boundary is at least 4
    // bytes away, and to 8 otherwise.
    if (out.paddingFor(8) >= 4)
      out.align(4);
    else
      out.align(8);

    // cVarRef, rgVarRefIdx, rgVarRef
    out.writeUnsignedInt(0, null, null);
    out.writeUnsignedInt(0, null, null);
    out.writeUnsignedInt(0, null, null);
  }

  void readBody(RpcChannel in) throws IOException
  {
    // readResponse handles the reply's leading part before the Invoke out parameters.
    readResponse(in);
    in.readUnsignedInt(null, null);
    in.readUnsignedInt(null, null);
    Variant v = new Variant("");
    v.read(in);
    result = v.getVARIANT();
    in.readUnsignedInt(null, null);
    in.readUnsignedInt(null, null);

    // EXCEPINFO
    in.readWord(null, null);
    in.readWord(null, null);
    in.readUnsignedInt(null, null);
    in.readUnsignedInt(null, null);
    // The scode, source and description of EXCEPINFO are kept to build the exception below.
    long scode = in.readUnsignedInt(null, null);
    String source = in.readWideString(null);
    String description = in.readWideString(null);
    in.readWideString(null);
    in.readUnsignedInt(null, null);

    // the by-reference arguments, none here
    if (in.readUnsignedInt(null, null) != 0)
      throw new IOException(ErrorMessages.UNCLAIMED_POINTER_IDS);

    long hresult = in.readUnsignedInt(null, null);
    // The HRESULT is read last; any nonzero value becomes the exception. The EXCEPINFO scode with
    // its texts is preferred over the bare HRESULT: HRESULT 0x80020009 with scode 0x80004005
    // yields AutomationException(0x80004005, source, description).
    if (hresult != 0)
      exception = scode != 0 ? new AutomationException(scode, source, description) : new AutomationException(hresult);
  }
}
