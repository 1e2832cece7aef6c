/*
 * Checks the wire forms the DCE RPC layer writes and reads. These are UUIDs, a bind PDU in both
 * byte orders, string bindings and a fault body from ProxyException. They also include a truncated
 * header, skipping past the end of input, and the DECIMAL and DATE encodings. Each test writes
 * with NDROutputStream and reads back through an RpcChannel over the bytes.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class WireTest
{
  /**
   * A channel over bytes in the given byte order, with no flag set.
   */
  private static RpcChannel reader(boolean littleEndian, byte[] bytes)
  {
    return new RpcChannel(littleEndian, new ByteArrayInputStream(bytes), null);
  }

  @Test
  void uuidWrittenAndReadBackEqualsItself() throws Exception
  {
    Uuid id = new Uuid();
    NDROutputStream out = new NDROutputStream(true, null);
    out.writeUuid(id, null);
    byte[] bytes = out.toByteArray();
    assertEquals(16, bytes.length);
    assertEquals(id, reader(true, bytes).readUuid(null, null));
    assertTrue(id.toString().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"), id.toString());
    // Parsing the string gives the same bytes writeUuid wrote, so the text and wire forms agree.
    assertArrayEquals(bytes, new Uuid(id.toString()).getBytes());

    // fields with their high bits set come back unsigned, at their widths
    String text = "f1e2d3c4-b5a6-9788-8899-aabbccddee0f";
    // Upper-case input parses. Fields whose top bits are set, like f1e2d3c4, print back unsigned
    // at full width and in lower case.
    assertEquals(text, reader(true, new Uuid(text.toUpperCase()).getBytes()).readUuid(null, null).toString());
  }

  @Test
  void hiddenUuidIsTheNilUuid() throws Exception
  {
    assertArrayEquals(new byte[16], new Uuid("").getBytes());
    assertEquals(new Uuid("00000000-0000-0000-0000-000000000000"), new Uuid(""));
  }

  @Test
  void bindPduIsReadBackByTheServerSideInBothByteOrders() throws Exception
  {
    Uuid iid = new Uuid("00020400-0000-0000-c000-000000000046");
    for (boolean littleEndian : new boolean[] { true, false })
    {
      ConnectionHandler2 ch = new ConnectionHandler2();
      // Taking a context id for another interface first makes this bind's context the second on
      // the connection, id 1.
      ch.getContextId(new Uuid("00000131-0000-0000-c000-000000000046"));
      NDROutputStream out = new NDROutputStream(littleEndian, null);
      new RpcBindPdu(iid, 0, ch, new NullAuth()).writeBindRequest(out);
      byte[] bytes = out.toByteArray();
      // Byte 4 is the data representation: 0x10 for little-endian, 0 for big-endian.
      assertEquals(littleEndian ? 0x10 : 0, bytes[4]); // data representation
      // p_cont_id of the second interface on this connection
      assertEquals(1, reader(littleEndian, java.util.Arrays.copyOfRange(bytes, 28, 30)).readWord(null, null));

      // The server-side constructor must read the call id, interface and maximum transmit fragment
      // size back in the same byte order.
      RpcBindPdu read = new RpcBindPdu(reader(littleEndian, bytes));
      assertEquals(ch.getCallId(), read.getCallId());
      assertEquals(iid, read.getObjectId());
      assertEquals(5840, read.getMaxXmitFrag());
    }
  }

  @Test
  void stringBindingsWrittenAndReadBackUnchanged() throws Exception
  {
    StringBindings sb = new StringBindings();
    sb.addStringBinding(StringBindings.STRING_BINDING_ID, "127.0.0.1");
    sb.addSecurityBinding(10, 0xffff, "host");
    NDROutputStream out = new NDROutputStream(true, null);
    sb.writeTo(out);
    byte[] bytes = out.toByteArray();

    StringBindings back = new StringBindings(reader(true, bytes));
    assertEquals("127.0.0.1", back.getAddress());
    // Writing the read bindings again must give identical bytes.
    assertEquals(sb.toString(), back.toString());
    NDROutputStream again = new NDROutputStream(true, null);
    back.writeTo(again);
    assertArrayEquals(bytes, again.toByteArray());
  }

  @Test
  void portOfStringBindingsIsThePortItHolds()
  {
    StringBindings sb = new StringBindings();
    sb.addStringBinding(StringBindings.STRING_BINDING_ID, "127.0.0.1");
    sb.setPort(4321);
    assertEquals(4321, sb.getPort());
  }

  @Test
  void faultWrittenByProxyExceptionIsReadBackAsItsStatus() throws Exception
  {
    IRpcCommonHeader common = (IRpcCommonHeader) InternalInstanciator.getObj(this);
    NDROutputStream body = new NDROutputStream(true, null);
    new ProxyException(0x80010108L).writeTo(body);
    byte[] bytes = body.toByteArray();
    assertEquals(16, bytes.length); // alloc_hint, p_cont_id, cancel_count, reserved, status, reserved

    NDROutputStream out = new NDROutputStream(true, null);
    // The header takes its type and flags from IRpcCommonHeader values; read back, it must be
    // packet type 3, a fault, with call id 77.
    new PduHeader(common.getValue(2), common.getValue(26), 77).writeTo(out);
    out.writeBytes(bytes, 0, bytes.length, null);

    RpcChannel in = reader(true, out.toByteArray());
    PduHeader header = new PduHeader(in);
    assertEquals(3, header.getPacketType());
    assertEquals(77, header.getCallId());
    // The status is read from the body right after the header.
    assertEquals(0x80010108L, new ProxyException(in).getErrorCode());
  }

  @Test
  void headerCutShortBeforeItsCallIdEndsTheStream() throws Exception
  {
    IRpcCommonHeader common = (IRpcCommonHeader) InternalInstanciator.getObj(this);
    NDROutputStream out = new NDROutputStream(true, null);
    new PduHeader(common.getValue(2), common.getValue(26), 77).writeTo(out);
    byte[] bytes = out.toByteArray();
    assertEquals(16, bytes.length);
    // Keeping 14 of the 16 header bytes cuts into the call id at bytes 12 to 15, so reading the
    // header hits end of stream.
    assertThrows(EOFException.class, () -> new PduHeader(reader(true, Arrays.copyOf(bytes, 14))));
  }

  @Test
  void skippingPastTheEndSkipsTheBytesThereAre()
  {
    // Asking to skip 8 of 2 bytes returns 2 without blocking for more input.
    assertEquals(2, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> reader(true, new byte[2]).skipBytes(8)));
  }

  @Test
  void decimalAndDateRoundTripInComForm() throws Exception
  {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(2000, Calendar.JANUARY, 1, 6, 0, 0);
    Date date = cal.getTime();
    // A COM date holds whole days in its integer part and the time of day as a fraction: 06:00 is
    // 0.25 of a day, giving 36526.25.
    assertEquals(36526.25, NDRStream.javaDateToComDate(date), 1e-9);

    // The largest magnitude a DECIMAL holds, negated, so both the sign and the full 96-bit width
    // must round trip.
    BigDecimal value = new BigDecimal("-7922816251426433759354395.0335"); // 2^96-1, scale 4
    NDROutputStream out = new NDROutputStream(true, null);
    out.setFlag(true);
    out.writeDecimal(value, "");
    out.writeDate(date, "");
    RpcChannel in = reader(true, out.toByteArray());
    in.setFlag(true);
    assertEquals(value, in.readDecimal(""));
    assertEquals(date, in.readDate(""));
  }
}
