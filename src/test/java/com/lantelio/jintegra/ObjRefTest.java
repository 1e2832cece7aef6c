/*
 * Tests object references. The GetJvmMoniker command is run in a child JVM, and the Base64 moniker
 * it produces is decoded by StdObjRef to the JVM object. A StdObjRef is marshalled in its full and
 * bare forms and read back. An error OBJREF carries an AutomationException. NativeInitInproc is
 * checked to fail quickly without its native library.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ObjRefTest
{
  /**
   * Every read in this class goes through here, so all of them use the same little-endian channel
   * with setFlag(true).
   */
  private static RpcChannel reader(byte[] bytes)
  {
    RpcChannel in = new RpcChannel(true, new ByteArrayInputStream(bytes), null);
    in.setFlag(true);
    return in;
  }

  /**
   * Starts a separate JVM from the current java.home and class path running GetJvmMoniker's main
   * with args; stderr is merged into stdout so all output appears in the assertion messages.
   */
  private static Process run(String... args) throws Exception
  {
    String[] command = new String[args.length + 4];
    command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = GetJvmMoniker.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  @Test
  void getJvmMonikerPrintsTheMonikerAndExits() throws Exception
  {
    Process p = run("localhost", "4000");
    String out = new String(p.getInputStream().readAllBytes());
    // All output is read before waitFor, so the child cannot block on a full pipe.
    assertEquals(0, p.waitFor(), out);
    assertTrue(out.contains(GetJvmMoniker.get("localhost", 4000)), out);

    p = run();
    out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
    // With no arguments the command prints the missing host-and-port message and still exits 0;
    // trim ignores line endings.
    assertEquals(ErrorMessages.HOST_NAME_AND_PORT_NUMBER_MISSING.trim(), out.trim());
  }

  @Test
  void monikerDecodesToTheJvmObject() throws Exception
  {
    String moniker = GetJvmMoniker.get("localhost", 4000);
    // The moniker is the Base64 text of a marshalled OBJREF, so decoding it and reading it gives
    // the reference back.
    StdObjRef ref = StdObjRef.readObjRef(reader(Base64.getDecoder().decode(moniker)));
    assertEquals(Jvm.objectId, ref.getOid());
    assertEquals(OxidRequestHandler.localOxid, ref.getOxid());
    assertEquals(ComClassInfo.IID_IDISPATCH, ref.iid);
    assertEquals(4096L, ref.flags);
  }

  @Test
  void marshalledReferenceReadsBackTheSame() throws Exception
  {
    StringBindings bindings = new StringBindings();
    bindings.addStringBinding(StringBindings.STRING_BINDING_ID, "127.0.0.1[4000]");
    bindings.addSecurityBinding(10, 65535, "");
    Uuid ipid = new Uuid();
    StdObjRef ref = new StdObjRef(42L, 99L, bindings, ipid);
    NDROutputStream out = new NDROutputStream(true, null);
    out.writeUnsignedInt(7, "", "");          // puts the reference off its 8-byte alignment
    ref.marshal(out, ComClassInfo.IID_IUNKNOWN, false);
    RpcChannel in = reader(out.toByteArray2());
    // The 4-byte value is consumed first, so the reference is read from the same unaligned offset
    // it was written at.
    in.readUnsignedInt("", "");
    StdObjRef back = new StdObjRef(false, in);
    assertEquals(42L, back.getOid());
    assertEquals(99L, back.getOxid());
    assertEquals(ipid, back.getIpid());
    assertEquals(ref.getCPublicRefs(), back.getCPublicRefs());
    assertEquals(bindings, back.getStringBindings());
    assertNull(back.toAutomationException());

    // the bare STDOBJREF of a RemQueryInterface result
    out = new NDROutputStream(true, null);
    ref.marshal(out);
    back = new StdObjRef(reader(out.toByteArray2()));
    assertEquals(42L, back.getOid());
    assertEquals(ipid, back.getIpid());
  }

  @Test
  void errorObjRefCarriesTheException() throws Exception
  {
    NDROutputStream out = new NDROutputStream(true, null);
    StdObjRef.writeErrorCustomObjRef(out, new AutomationException(0x80020009L, "src", "it failed"));
    byte[] bytes = out.toByteArray2();
    // The error OBJREF is padded to a whole number of 8-byte blocks.
    assertEquals(0, bytes.length % 8);
    AutomationException e = new StdObjRef(false, false, reader(bytes)).toAutomationException();
    assertEquals(0x80020009L, e.getCode());
    assertEquals("src", e.getSource());
    assertEquals("it failed", e.getDescription());

    byte[] junk = bytes.clone();
    junk[8] ^= 1;                               // the signature
    assertThrows(java.io.IOException.class, () -> new StdObjRef(false, reader(junk)));
  }

  @Test
  void nativeInitReturnsWithoutTheLibrary()
  {
    // Without the native library, init returns null and no JVM is registered under the name.
    assertNull(NativeInitInproc.init(null, "test"));
    assertNull(Jvm.lookup("test"));
    // init failed, so no main class registers the name: the thunk is refused, not waited for
    assertEquals(0L, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> NativeInitInproc.getThunkForJvm("java.lang.String", "test")));
  }
}
