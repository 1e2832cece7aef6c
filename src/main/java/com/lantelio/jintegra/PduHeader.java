/*
 * Holds the common PDU header fields (packet type, flags, data representation, fragment and auth
 * lengths, call id) and moves them to and from a stream. Instances are built from values and
 * written with writeTo, or read back from an RpcChannel. The static helpers instead inspect or
 * patch raw header bytes at fixed offsets, so they work before a header object exists. Flag masks
 * and leading bytes come from the IRpcCommonHeader object obtained for an instance.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class PduHeader implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    private int packetType;
    private int flags;
    private int fragLength = 72;
    private int authLength;
    private long callId;

    /**
     * Byte offsets in the raw header used by readFragLength, writeLengths and readCallId.
     */
    private final static int FRAG_LENGTH_OFFSET = 8;
    private final static int AUTH_LENGTH_OFFSET = 10;
    private final static int CALL_ID_OFFSET = 12;
    // the data representation: integers little-endian, ASCII characters, IEEE floats
    private byte[] drep = {0x10, 0, 0, 0};
    private static final int FLAGS_INDEX = 3;
    private static final int DREP_LENGTH = 4;

  int getFragLength() {
    return this.fragLength;
  }
    int getAuthLength() {
        return (this.authLength);
    }

    int getPacketType() {
        return (this.packetType);
    }

    long getCallId() {
        return (this.callId);
    }

  /**
   * Returns true if the PFC_OBJECT_UUID flag is set: an object UUID follows the request header.
   */
    boolean hasObjectUuid() {
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        int objectUuidFlag = hdrObj.getValue(27);
        // This requires every bit of the mask, while isObjectUuidFlagSet accepts any overlap. For
        // a one-bit mask the two agree.
        return (this.flags & objectUuidFlag) == objectUuidFlag;
    }

    /**
     * Reads the flags byte directly, with the mask taken from a RequestFlagsLayout instance rather
     * than from a header object.
     */
    static boolean isObjectUuidFlagSet(byte[] headerBytes) throws IOException {

        RequestFlagsLayout layoutObj = new RequestFlagsLayout();
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(layoutObj);

        int flagsValue = headerBytes[FLAGS_INDEX];
        int objectUuidFlag = hdrObj.getValue(27);

        return (flagsValue & objectUuidFlag) != 0;
    }

    // the integer representation: the high nibble of the first drep byte
    static boolean isLittleEndian(byte[] headerBytes) {

        int maskVal = 0xf0;
        int drepIndex = 4;

        // Reads byte 4. For example, 0x10 masks to 0x10 and means little-endian, while 0x00 masks
        // to 0 and means big-endian.
        int byt = headerBytes[drepIndex];
        byt &= maskVal;

        return (byt != 0);
    }

    static byte getPacketTypeByte(byte[] headerBytes) throws IOException {
        return headerBytes[2];
    }

    static int readFragLength(byte[] headerBytes, boolean littleEndian) throws IOException {

        // Decodes two bytes at offset 8 in the byte order the caller passes, which isLittleEndian
        // can supply.
        ByteArrayInputStream mem = new ByteArrayInputStream(headerBytes, FRAG_LENGTH_OFFSET, 2);
        RpcChannel nis = new RpcChannel(littleEndian, mem, null);

        return nis.readWord(null, null);
    }

    static long readCallId(byte[] headerBytes, boolean littleEndian) throws IOException {

        // Decodes the four bytes at offset 12 in the given byte order.
        return RpcChannel.decodeUnsignedInt(littleEndian, headerBytes, CALL_ID_OFFSET);
    }

    /**
     * Same test as isObjectUuidFlagSet, but the mask comes from a ResponseFlagsLayout instance.
     */
    static boolean isLastFragFlagSet(byte[] headerBytes) throws IOException {

        ResponseFlagsLayout layoutObj = new ResponseFlagsLayout();
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(layoutObj);

        int headerVal = headerBytes[FLAGS_INDEX];
        int lastFrag = hdrObj.getValue(25);

        return (headerVal & lastFrag) != 0;
    }

    /**
     * Encodes both lengths in the header's byte order, then copies bytes 0-1 to offset 8 and bytes
     * 2-3 to offset 10. headerBytes must be at least 12 bytes long, and the scratch stream must
     * begin with no padding.
     */
    static void writeLengths(byte[] headerBytes, int fragLength, int authLength, boolean littleEndian) throws IOException {

        NDROutputStream writerObj = new NDROutputStream(littleEndian, null);
        writerObj.writeShortAligned(fragLength, null, null);
        writerObj.writeShortAligned(authLength, null, null);

        byte[] byteBlob = writerObj.toByteArray();

        System.arraycopy(byteBlob, 0, headerBytes, FRAG_LENGTH_OFFSET, 2);
        System.arraycopy(byteBlob, 2, headerBytes, AUTH_LENGTH_OFFSET, 2);
    }

    /**
     * The shorter constructors set the omitted frag and auth lengths to 0, replacing the field's
     * initial 72.
     */
    PduHeader(int packetType, int flags, long callID) throws IOException {

        this(packetType, flags, callID, 0, 0);
    }

    PduHeader(int packetType, int flags, long callID, int fragLen) throws IOException {
        this(packetType, flags, callID, fragLen, 0);
    }

    PduHeader(int packetType, int flags, long callID, int fragLen, int authLen) throws IOException {

        this.packetType = packetType;
        this.flags = flags;
        this.fragLength = fragLen;
        this.authLength = authLen;
        this.callId = callID;
    }

    /**
     * Writes two bytes from the common-header object, then packet type, flags, the four drep
     * bytes, frag length and auth length, and the call id for all but one packet type.
     */
    final void writeTo(NDROutputStream writer) throws IOException {

        writer.writeString(decodeXor(""));

        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        writer.writeByteAligned(hdrObj.getValue(22), decodeXor(""), decodeXor(""));
        writer.writeByteAligned(hdrObj.getValue(23), decodeXor(""), decodeXor(""));
        writer.writeByteAligned(this.packetType, decodeXor(""), decodeXor(""));
        writer.writeByteAligned(this.flags, decodeXor(""), decodeXor(""));

        // drep[0] follows the writer's byte order, so isLittleEndian reports the order the lengths
        // were written in. A big-endian writer gives 0.
        this.drep[0] = (byte) (writer.littleEndian ? 0x10 : 0);
        writer.writeBytes(this.drep, 0, DREP_LENGTH, decodeXor(""));

        writer.writeShortAligned(this.fragLength, decodeXor(""), decodeXor(""));

        writer.writeShortAligned(this.authLength, decodeXor(""), decodeXor(""));

        // A packet whose type equals value 8 of the common-header object is written without a call
        // id.
        if (this.packetType != hdrObj.getValue(8)) {
            writer.writeLongTagged(this.callId, decodeXor(""), decodeXor(""));
        }

        writer.endSection();
    }

    /**
     * Reads the fields in the order writeTo emits them. The two leading bytes are discarded, drep
     * is overwritten from the stream, and the call id is always read.
     */
    PduHeader(RpcChannel inputStream) throws IOException {

        inputStream.readMagic(decodeXor(""));

        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));

        this.packetType = inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        this.flags = inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));

        inputStream.readFully(this.drep, decodeXor(""));

        this.fragLength = inputStream.readWord(decodeXor(""), decodeXor(""));
        this.authLength = inputStream.readWord(decodeXor(""), decodeXor(""));

        this.callId = inputStream.readUnsignedInt(decodeXor(""), decodeXor(""));
        inputStream.endSection();
    }

    /**
     * XORs each char with one of five keys chosen by index mod 5, so index 5 wraps back to the
     * case 0 key.
     */
    private static String decodeXor(String src) {
        char[] charArr = src.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            switch (i % 5) {
                case 0:
                    charArr[i] ^= 0x64;
                    break;
                case 1:
                    charArr[i] ^= 0x5f;
                    break;
                case 2:
                    charArr[i] ^= 0x06;
                    break;
                case 3:
                    charArr[i] ^= 0x16;
                    break;
                default:
                    charArr[i] ^= 0x2d;
                    break;
            }
        }
        return new String(charArr);
    }
}
