package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class PduHeader implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    private int majorVersion;
    private int minorVersion;
    private int fragLength = 72;
    private int authLength;
    private long callId;

    private final static int CONTEXT_OFFSET = 8;
    private final static int CALL_ID_OFFSET = 10;
    private final static int BODY_OFFSET = 12;
    // the data representation: integers little-endian, ASCII characters, IEEE floats
    private byte[] dataBuffer = {0x10, 0, 0, 0};
    private static final int FLAGS_INDEX = 3;
    private static final int SECURITY_LENGTH = 4;

  int getFragLength() {
    return this.fragLength;
  }
    int getAuthLength() {
        return (this.authLength);
    }

    int getMajorVersion() {
        return (this.majorVersion);
    }

    long getCallId() {
        return (this.callId);
    }

  /**
   * Returns true if every bit of the required flag mask is set.
   */
    boolean hasRequiredFlags() {
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        int localFlag = hdrObj.getValue(27);
        boolean result = (this.minorVersion & localFlag) == localFlag;
        return result;
    }

    static boolean isFirstFragFlagSet(byte[] headerBytes) throws IOException {

        RequestFlagsLayout layoutObj = new RequestFlagsLayout();
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(layoutObj);

        int flagsValue = headerBytes[FLAGS_INDEX];
        int firstFragVal = hdrObj.getValue(27);

        return (flagsValue & firstFragVal) != 0;
    }

    static boolean hasHighFlagBits(byte[] headerBytes) {

        int maskVal = 0xf0;
        int someOtherIdx = 4;

        if (headerBytes.length < someOtherIdx) {
            int i = 1;
        }

        int byt = headerBytes[someOtherIdx];
        byt &= maskVal;

        return (byt != 0);
    }

    static byte getPacketTypeByte(byte[] headerBytes) throws IOException {
        return headerBytes[2];
    }

    static int readContextId(byte[] headerBytes, boolean rpc64bit) throws IOException {

        ByteArrayInputStream mem = new ByteArrayInputStream(headerBytes, CONTEXT_OFFSET, 2);
        RpcChannel nis = new RpcChannel(rpc64bit, mem, null);

        int idVal = nis.readWord(null, null);
        return idVal;
    }

    static long readCallId(byte[] headerBytes, boolean rpc64bit) throws IOException {

        return RpcChannel.decodeUnsignedInt(rpc64bit, headerBytes, BODY_OFFSET);
    }

    static boolean isLastFragFlagSet(byte[] headerBytes) throws IOException {

        ResponseFlagsLayout layoutObj = new ResponseFlagsLayout();
        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(layoutObj);

        int headerVal = headerBytes[FLAGS_INDEX];
        int lastFrag = hdrObj.getValue(25);

        return (headerVal & lastFrag) != 0;
    }

    static void writeHeaderPair(byte[] headerBytes, int slot0, int slot1, boolean rpc64bit) throws IOException {

        NDROutputStream writerObj = new NDROutputStream(rpc64bit, null);
        writerObj.writeShortAligned(slot0, null, null);
        writerObj.writeShortAligned(slot1, null, null);

        byte[] byteBlob = writerObj.toByteArray();

        System.arraycopy(byteBlob, 0, headerBytes, CONTEXT_OFFSET, 2);
        System.arraycopy(byteBlob, 2, headerBytes, CALL_ID_OFFSET, 2);
    }

    PduHeader(int major, int minor, long callID) throws IOException {

        this(major, minor, callID, 0, 0);
    }

    PduHeader(int major, int minor, long callID, int fragLen) throws IOException {
        this(major, minor, callID, fragLen, 0);
    }

    PduHeader(int major, int minor, long callID, int fragLen, int authLen) throws IOException {

        this.majorVersion = major;
        this.minorVersion = minor;
        this.fragLength = fragLen;
        this.authLength = authLen;
        this.callId = callID;
    }

    final void writeTo(NDROutputStream writer) throws IOException {

        writer.writeString(decodeXor(""));

        IRpcCommonHeader hdrObj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        writer.writeByteAligned(hdrObj.getValue(22), decodeXor(""), decodeXor(""));
        writer.writeByteAligned(hdrObj.getValue(23), decodeXor(""), decodeXor(""));
        writer.writeByteAligned(this.majorVersion, decodeXor(""), decodeXor(""));
        writer.writeByteAligned(this.minorVersion, decodeXor(""), decodeXor(""));

        this.dataBuffer[0] = (byte) (writer.littleEndian ? 0x10 : 0);
        writer.writeBytes(this.dataBuffer, 0, SECURITY_LENGTH, decodeXor(""));

        writer.writeShortAligned(this.fragLength, decodeXor(""), decodeXor(""));

        writer.writeShortAligned(this.authLength, decodeXor(""), decodeXor(""));

        if (this.majorVersion != hdrObj.getValue(8)) {
            writer.writeLongTagged(this.callId, decodeXor(""), decodeXor(""));
        }

        writer.endSection();
    }

    PduHeader(RpcChannel inputStream) throws IOException {

        inputStream.readMagic(decodeXor(""));

        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));

        this.majorVersion = inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));
        this.minorVersion = inputStream.readUnsignedByte(decodeXor(""), decodeXor(""));

        inputStream.readFully(this.dataBuffer, decodeXor(""));

        this.fragLength = inputStream.readWord(decodeXor(""), decodeXor(""));
        this.authLength = inputStream.readWord(decodeXor(""), decodeXor(""));

        this.callId = inputStream.readUnsignedInt(decodeXor(""), decodeXor(""));
        inputStream.endSection();
    }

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
