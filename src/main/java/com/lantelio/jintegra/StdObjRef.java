package com.lantelio.jintegra;

import java.io.IOException;

/**
 * An OBJREF (MS-DCOM 2.2.18): the standard form (STDOBJREF: flags, public
 * references, OXID, OID, IPID, and the exporter's DUALSTRINGARRAY) that hands
 * out and takes in object references, and the custom form that carries the
 * error information of a fault.
 */
public class StdObjRef
{
  static final long SIGNATURE = 0x574F454DL;  // "MEOW"
  static final int OBJREF_STANDARD = 1;
  static final int OBJREF_CUSTOM = 4;
  static final int PUBLIC_REFS = 5;

  long flags;
  int cPublicRefs;
  long oxid;
  long oid;
  Uuid ipid;
  Uuid iid;
  StringBindings bindings;

  // the error a custom OBJREF carries
  private AutomationException error;

  // set when the reference was taken in from another process
  private RemObjExporter exporter;

  /** A reference to an object that this JVM exports. */
  StdObjRef(long oid, long oxid, StringBindings bindings, Uuid ipid)
  {
    this.oid = oid;
    this.oxid = oxid;
    this.bindings = bindings;
    this.ipid = ipid;
    this.cPublicRefs = PUBLIC_REFS;
  }

  /** Reads a bare STDOBJREF. */
  StdObjRef(RpcChannel in) throws IOException
  {
    readStd(in);
  }

  StdObjRef(boolean pointer, RpcChannel in) throws IOException
  {
    this(pointer, false, in);
  }

  /**
   * Reads an MInterfacePointer (its byte counts, then the OBJREF), or the
   * OBJREF alone when bare; pointer: a referent id comes first.
   */
  StdObjRef(boolean pointer, boolean bare, RpcChannel in) throws IOException
  {
    if (pointer)
      in.readUnsignedInt("", "");
    if (bare)
    {
      readObjRef(in, this);
      return;
    }
    long size = in.readUnsignedInt("", "");
    in.readUnsignedInt("", "");
    if (size < 0 || size > Integer.MAX_VALUE)
      throw new IOException("Invalid object reference size: " + size);
    byte[] data = new byte[(int)size];
    in.readFully(data, "");
    readObjRef(in.fromBytes(data), this);
  }

  /** Reads a bare OBJREF, as a moniker holds it. */
  static StdObjRef readObjRef(RpcChannel in) throws IOException
  {
    return new StdObjRef(false, true, in);
  }

  private static void readObjRef(RpcChannel in, StdObjRef ref) throws IOException
  {
    if (in.readUnsignedInt("", "") != SIGNATURE)
      throw new IOException(ErrorMessages.OBJ_REF_MEOW_NOT_FOUND);
    long kind = in.readUnsignedInt("", "");
    ref.iid = in.readUuid("", "");
    if (kind == OBJREF_CUSTOM)
    {
      Uuid clsid = in.readUuid("", "");
      if (!clsid.equals(ComClassInfo.ERROR_HANDLER_CLSID))
        throw new IOException(ErrorMessages.translate(ErrorMessages.CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID, clsid));
      in.readUnsignedInt("", "");     // cbExtension
      in.readUnsignedInt("", "");     // size
      long code = in.readUnsignedInt("", "");
      String source = in.readWideString("");
      String description = in.readWideString("");
      ref.error = new AutomationException(code, source, description);
      return;
    }
    if (kind != OBJREF_STANDARD)
      throw new IOException(ErrorMessages.OBJREF_SIG_NOT_FOUND + kind);
    ref.readStd(in);
    ref.bindings = new StringBindings(in);
  }

  private void readStd(RpcChannel in) throws IOException
  {
    flags = in.readUnsignedInt("", "");
    cPublicRefs = (int)in.readUnsignedInt("", "");
    oxid = in.readHyper("", "");
    oid = in.readHyper("", "");
    ipid = in.readUuid("", "");
  }

  /** Writes a bare OBJREF_STANDARD. */
  static void writeObjRef(NDROutputStream out, Uuid iid, long flags, long refs,
                          long oxid, long oid, Uuid ipid, StringBindings bindings)
    throws IOException
  {
    out.writeUnsignedInt(SIGNATURE, "", "");
    out.writeUnsignedInt(OBJREF_STANDARD, "", "");
    out.writeUuid(iid, "");
    writeStd(out, flags, refs, oxid, oid, ipid);
    bindings.writeTo(out);
  }

  /** Writes the bare STDOBJREF. */
  void marshal(NDROutputStream out) throws IOException
  {
    writeStd(out, flags, cPublicRefs, oxid, oid, ipid);
  }

  private static void writeStd(NDROutputStream out, long flags, long refs, long oxid, long oid, Uuid ipid)
    throws IOException
  {
    out.writeUnsignedInt(flags, "", "");
    out.writeUnsignedInt(refs, "", "");
    out.writeHyper(oxid, "", "");
    out.writeHyper(oid, "", "");
    out.writeUuid(ipid, "");
  }

  /** Writes the MInterfacePointer of this reference for the interface iid. */
  void marshal(NDROutputStream out, Uuid iid, boolean pointer) throws IOException
  {
    NDROutputStream body = new NDROutputStream(true, null);
    writeObjRef(body, iid == null ? this.iid : iid, flags, cPublicRefs, oxid, oid, ipid, bindings);
    writeInterfacePointer(out, body.toByteArray2(), pointer);
  }

  private static void writeInterfacePointer(NDROutputStream out, byte[] bytes, boolean pointer)
    throws IOException
  {
    if (pointer)
      out.writeUnsignedInt(out.nextReferentId(), "", "");
    out.writeUnsignedInt(bytes.length, "", "");
    out.writeUnsignedInt(bytes.length, "", "");
    out.writeBytes(bytes, 0, bytes.length, "");
  }

  /**
   * Writes the MInterfacePointer of a custom OBJREF that carries the code,
   * source and description of exception, padded to a multiple of 8 bytes.
   */
  static void writeErrorCustomObjRef(NDROutputStream out, AutomationException exception)
    throws IOException
  {
    NDROutputStream data = new NDROutputStream(true, null);
    data.writeUnsignedInt(exception.getCode(), "", "");
    data.writeBString(exception.getSource() == null ? "" : exception.getSource(), "");
    data.writeBString(exception.getDescription() == null ? "" : exception.getDescription(), "");
    byte[] info = data.toByteArray2();

    NDROutputStream body = new NDROutputStream(true, null);
    body.writeUnsignedInt(SIGNATURE, "", "");
    body.writeUnsignedInt(OBJREF_CUSTOM, "", "");
    body.writeUuid(ComClassInfo.IID_IUNKNOWN, "");
    body.writeUuid(ComClassInfo.ERROR_HANDLER_CLSID, "");
    body.writeUnsignedInt(0, "", "");
    body.writeUnsignedInt(info.length, "", "");
    body.writeBytes(info, 0, info.length, "");
    byte[] bytes = body.toByteArray2();
    writeInterfacePointer(out, bytes, false);
    int padding = (8 - (bytes.length + 8) % 8) % 8;
    out.writeBytes(new byte[padding], 0, padding, "");
  }

  /** The error a custom OBJREF carries, or null for a standard one. */
  AutomationException toAutomationException()
  {
    return error;
  }

  void init(Object context, RemObjExporter exporter, Uuid iid)
  {
    this.exporter = exporter;
    this.iid = iid;
  }

  /** The same object through the interface iid. */
  StdObjRef forInterface(Uuid iid, AuthInfo authInfo) throws IOException
  {
    if (iid == null || iid.equals(this.iid))
      return this;
    if (exporter != null)
      return exporter.queryInterface(ipid, iid, authInfo);
    StdObjRef ref = new StdObjRef(oid, oxid, bindings, ipid);
    ref.flags = flags;
    ref.cPublicRefs = cPublicRefs;
    ref.iid = iid;
    return ref;
  }

  /** The Java object behind this reference when this JVM exports it, else null. */
  Object getObject()
  {
    if (oxid != ServerContext.getStartTime() && oxid != OxidRequestHandler.localOxid)
      return null;
    RemoteObjectProxy proxy = ServerContext.findByOid(new Long(oid));
    return proxy == null ? null : proxy.getTarget();
  }

  int getCPublicRefs() { return cPublicRefs; }
  long getOxid() { return oxid; }
  long getOid() { return oid; }
  Uuid getIpid() { return ipid; }
  StringBindings getStringBindings() { return bindings; }
  RemObjExporter getExporter() { return exporter; }
}
