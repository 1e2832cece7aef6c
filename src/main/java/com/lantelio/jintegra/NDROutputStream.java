package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

final class NDROutputStream extends NDRStream {

    ByteArrayOutputStream buffer;

    static long referentIdCounter = 1;
    static Object counterLock = new Object();

    byte[] toByteArray2() {
        return this.buffer.toByteArray();
    }

    // a referent id; it stays below 0xFFFF, so callers take it as an int
    int nextCallId() {
        synchronized (counterLock) {
            if (referentIdCounter == 0xFFFF) {
                referentIdCounter = 1;
            }
            return (int) referentIdCounter++;
        }
    }

    NDROutputStream newStream() {
        NDROutputStream ndrstream = new NDROutputStream(this.littleEndian, NDRStream.defaultTraceStream);
        ndrstream.aligned = this.aligned;
        return ndrstream;
    }

    NDROutputStream copy(boolean shareContext) {
        if (!shareContext) {
            return newStream();
        } else {
            NDROutputStream ndrostream = newStream();
            ndrostream.context = this.context;
            return ndrostream;
        }
    }

    NDROutputStream(boolean littleEndian, PrintStream printstream) {
        super(littleEndian, printstream);
        buffer = new ByteArrayOutputStream();
    }

    final void writePadding(int alignment) throws IOException {
        if (!this.aligned) {
            return;
        }
        int padding = paddingFor(alignment);
        if (padding > 0) {
            byte zeros[] = new byte[padding];
            writeBytes(zeros, 0, zeros.length,
                    new StringBuffer().append(decodeString("")).append(alignment).append(decodeString("")).toString());
        }
    }

    final void flushStream() throws IOException {
        this.buffer.flush();
    }

    // Stores a 16-bit value at the given offset in the requested byte order
    static void putShort(byte bytes[], int offset, int value, boolean littleEndian) {
        if (littleEndian) {
            bytes[offset] = (byte) (value >>> 0 & 0xff);
            bytes[offset + 1] = (byte) (value >>> 8 & 0xff);
            if (Dispatch.branchFlag == 0) {
                return;
            }
        }
        bytes[offset] = (byte) (value >>> 8 & 0xff);
        bytes[offset + 1] = (byte) (value >>> 0 & 0xff);
    }

    final void writeBytes(byte data[], int offset, int length, String name) throws IOException {
        buffer.write(data, offset, length);
        position += length;
        if (tracing && name != null) {
            byte copy[] = new byte[length];
            System.arraycopy(data, offset, copy, 0, length);
            trace(decodeString(""), name, copy);
        }
    }

    final void writeStringBytes(String s, String name) throws IOException {
        byte bytes[] = s.getBytes();
        buffer.write(bytes, 0, bytes.length);
        position += bytes.length;
        if (this.tracing) {
            trace(decodeString(""), new StringBuffer().append(name).append("").append(bytes.length).append("").toString(),
                    s);
        }
    }

    final void writeBoolean(boolean value) throws IOException {
        buffer.write(value ? 1 : 0);
        position++;
    }

    final void writeLong(long l) throws IOException {
        OutputStream out = this.buffer;
        if (this.littleEndian) {
            out.write((int) (l >>> 0) & 0xff);
            out.write((int) (l >>> 8) & 0xff);
            out.write((int) (l >>> 16) & 0xff);
            out.write((int) (l >>> 24) & 0xff);
            out.write((int) (l >>> 32) & 0xff);
            out.write((int) (l >>> 40) & 0xff);
            out.write((int) (l >>> 48) & 0xff);
            out.write((int) (l >>> 56) & 0xff);
            if (Dispatch.branchFlag == 0) {
                position += 8;
                return;
            }
        }
        out.write((int) (l >>> 56) & 0xff);
        out.write((int) (l >>> 48) & 0xff);
        out.write((int) (l >>> 40) & 0xff);
        out.write((int) (l >>> 32) & 0xff);
        out.write((int) (l >>> 24) & 0xff);
        out.write((int) (l >>> 16) & 0xff);
        out.write((int) (l >>> 8) & 0xff);
        out.write((int) (l >>> 0) & 0xff);
        position += 8;
    }

    final void writeAlignedLong(long l) throws IOException {
        writePadding(8);
        writeLong(l);
    }

    final void writeDecimal(BigDecimal bigdecimal, String name) throws IOException {
        beginStruct(new StringBuffer().append(decodeString("")).append(name).toString());
        if (this.aligned) {
            writePadding(8);
        }
        writeShortTagged(14, decodeString(""), decodeString(""));
        if (bigdecimal.scale() < 0) {
            bigdecimal = bigdecimal.setScale(0); // the scale byte holds 0 to 28: the power of ten goes into the magnitude
        }
        writeByteTagged(bigdecimal.scale(), decodeString(""), decodeString(""));
        if (bigdecimal.signum() < 0) {
            writeByteTagged(128, decodeString(""), decodeString(""));
            if (Dispatch.branchFlag != 0) {
                writeByteTagged(0, decodeString(""), decodeString(""));
            }
        } else {
            writeByteTagged(0, decodeString(""), decodeString(""));
        }
        byte magnitude[] = bigdecimal.movePointRight(bigdecimal.scale()).toBigInteger().abs().toByteArray();
        if (magnitude.length > 12 && (magnitude.length != 13 || magnitude[0] != 0)) {
            throw new NumberFormatException(ErrorMessages.translate(ErrorMessages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE, bigdecimal, Integer.toString(magnitude.length)));
        }
        // Right-align the 96-bit magnitude in 12 bytes, skipping a leading sign byte
        byte padded[] = new byte[12];
        int start = 0;
        if (magnitude[0] == 0) {
            start = 1;
        }
        int length = magnitude.length - start;
        int destStart = 12 - length;
        if (length != 0) {
            System.arraycopy(magnitude, start, padded, destStart, length);
        }
        long high32 = RpcChannel.decodeUnsignedInt(false, padded, 0);
        long mid32 = RpcChannel.decodeUnsignedInt(false, padded, 4);
        long low32 = RpcChannel.decodeUnsignedInt(false, padded, 8);
        long low64 = mid32 << 32 | low32;
        writeLongTagged(high32, decodeString(""), decodeString(""));
        writeAlignedLongTagged(low64, decodeString(""), decodeString(""));
        endStruct();
    }

    final void writeIntTagged(int i, String type, String name) throws IOException {
        OutputStream out = this.buffer;
        writePadding(4);
        if (this.littleEndian) {
            out.write(i >>> 0 & 0xff);
            out.write(i >>> 8 & 0xff);
            out.write(i >>> 16 & 0xff);
            out.write(i >>> 24 & 0xff);
            if (Dispatch.branchFlag == 0) {
                position += 4;
                if (tracing) {
                    trace(type, name, i);
                }
                return;
            }
        }
        out.write(i >>> 24 & 0xff);
        out.write(i >>> 16 & 0xff);
        out.write(i >>> 8 & 0xff);
        out.write(i >>> 0 & 0xff);
        position += 4;
        if (this.tracing) {
            trace(type, name, i);
        }
    }

    final void writeShortTagged(int i, String type, String name) throws IOException {
        OutputStream out = this.buffer;
        writePadding(2);
        if (this.littleEndian) {
            out.write(i >>> 0 & 0xff);
            out.write(i >>> 8 & 0xff);
            if (Dispatch.branchFlag == 0) {
                position += 2;
                if (tracing) {
                    trace(type, name, i);
                }
                return;
            }
        }
        out.write(i >>> 8 & 0xff);
        out.write(i >>> 0 & 0xff);
        position += 2;
        if (tracing) {
            trace(type, name, i);
        }
    }

    final void writeByteTagged(int i, String type, String name) throws IOException {
        this.buffer.write(i);
        position++;
        if (tracing) {
            trace(type, name, i);
        }
    }

    final void writeLongTagged(long l, String type, String name) throws IOException {
        OutputStream out = this.buffer;
        writePadding(4);
        if (this.littleEndian) {
            out.write((int) (l >>> 0 & 0xffL));
            out.write((int) (l >>> 8 & 0xffL));
            out.write((int) (l >>> 16 & 0xffL));
            out.write((int) (l >>> 24 & 0xffL));
            if (Dispatch.branchFlag == 0) {
                position += 4;
                if (tracing) {
                    trace(type, name, l);
                }
                return;
            }
        }
        out.write((int) (l >>> 24 & 0xffL));
        out.write((int) (l >>> 16 & 0xffL));
        out.write((int) (l >>> 8 & 0xffL));
        out.write((int) (l >>> 0 & 0xffL));
        position += 4;
        if (tracing) {
            trace(type, name, l);
        }
    }

    final void writeInt64Tagged(long l, String type, String name) throws IOException {
        OutputStream out = this.buffer;
        if (this.littleEndian) {
            out.write((int) (l >>> 0 & 0xffL));
            out.write((int) (l >>> 8 & 0xffL));
            out.write((int) (l >>> 16 & 0xffL));
            out.write((int) (l >>> 24 & 0xffL));
            out.write((int) (l >>> 32 & 0xffL));
            out.write((int) (l >>> 40 & 0xffL));
            out.write((int) (l >>> 48 & 0xffL));
            out.write((int) (l >>> 56 & 0xffL));
            if (Dispatch.branchFlag == 0) {
                position += 8;
                if (tracing) {
                    trace(type, name, l);
                }
                return;
            }
        }
        out.write((int) (l >>> 56 & 0xffL));
        out.write((int) (l >>> 48 & 0xffL));
        out.write((int) (l >>> 40 & 0xffL));
        out.write((int) (l >>> 32 & 0xffL));
        out.write((int) (l >>> 24 & 0xffL));
        out.write((int) (l >>> 16 & 0xffL));
        out.write((int) (l >>> 8 & 0xffL));
        out.write((int) (l >>> 0 & 0xffL));
        position += 8;
        if (tracing) {
            trace(type, name, l);
        }
    }

    final void writeAlignedLongTagged(long l, String type, String name) throws IOException {
        writePadding(8);
        writeInt64Tagged(l, type, name);
    }

    final void writeShortAligned(int i, String type, String name) throws IOException {
        writeShortTagged(i, type, name);
    }

    /*
     * No need to pad for 1-byte data.
     */

    final void writeByteAligned(int i, String type, String name) throws IOException {
        writeByteTagged(i, type, name);
    }

    final void writeFloat(float value, String type, String name) throws IOException {
        writeIntTagged(Float.floatToIntBits(value), type, name);
    }

    final void writeDouble(double value, String type, String name) throws IOException {
        writeAlignedLongTagged(Double.doubleToLongBits(value), type, name);
    }

    final void writeShortRaw(int i) throws IOException {
        OutputStream out = this.buffer;
        writePadding(2);
        if (this.littleEndian) {
            out.write(i >>> 0 & 0xff);
            out.write(i >>> 8 & 0xff);
            if (Dispatch.branchFlag == 0) {
                position += 2;
                return;
            }
        }
        out.write(i >>> 8 & 0xff);
        out.write(i >>> 0 & 0xff);
        position += 2;
    }

    // Writes each character as a 16-bit code unit
    final void writeUtf16String(String s, String name) throws IOException {
        int flag = Dispatch.branchFlag;
        ByteArrayOutputStream out = this.buffer;
        int length = s.length();
        int index = 0;
        boolean atCheck = flag == 0;
        for (;;) {
            int value;
            if (atCheck) {
                if (index < length) {
                    atCheck = false;
                    continue;
                }
                value = this.tracing ? 1 : 0;
                if (flag == 0) {
                    if (value != 0) {
                        trace(decodeString(""), name, s);
                    }
                    return;
                }
            } else {
                value = s.charAt(index);
            }
            writeShortRaw(value);
            index++;
            atCheck = true;
        }
    }

    // First pass counts the modified UTF-8 length, second pass writes the length and the bytes
    final void writeUtf8String(String s) throws IOException {
        int flag = Dispatch.branchFlag;
        OutputStream out = this.buffer;
        int length = s.length();
        int utfLength = 0;
        int index = 0;
        boolean atCheck = flag == 0;
        for (;;) {
            int value;
            if (atCheck) {
                if (index < length) {
                    atCheck = false;
                    continue;
                }
                value = utfLength;
                if (flag == 0) {
                    if (value > 65535) {
                        throw new UTFDataFormatException();
                    }
                    out.write(utfLength >>> 8 & 0xff);
                    out.write(utfLength >>> 0 & 0xff);
                    int pos = 0;
                    boolean atWriteCheck = flag == 0;
                    for (;;) {
                        if (atWriteCheck) {
                            if (pos >= length) {
                                position += length + 2;
                                return;
                            }
                            atWriteCheck = false;
                            continue;
                        }
                        char ch = s.charAt(pos);
                        encode: {
                            if (ch >= '\u0001' && ch <= '\u007f') {
                                out.write(ch);
                                if (flag == 0) {
                                    break encode;
                                }
                            }
                            if (ch > '\u07ff') {
                                out.write(0xe0 | ch >> 12 & 0xf);
                                out.write(0x80 | ch >> 6 & 0x3f);
                                out.write(0x80 | ch >> 0 & 0x3f);
                                position += 2;
                                if (flag != 0) {
                                    out.write(0xc0 | ch >> 6 & 0x1f);
                                    out.write(0x80 | ch >> 0 & 0x3f);
                                    position++;
                                }
                            } else {
                                out.write(0xc0 | ch >> 6 & 0x1f);
                                out.write(0x80 | ch >> 0 & 0x3f);
                                position++;
                            }
                        }
                        pos++;
                        atWriteCheck = true;
                    }
                }
            } else {
                value = s.charAt(index);
            }
            int code = value;
            count: {
                if (code >= 1 && code <= 127) {
                    utfLength++;
                    if (flag == 0) {
                        break count;
                    }
                }
                if (code > 2047) {
                    utfLength += 3;
                    if (flag != 0) {
                        utfLength += 2;
                    }
                } else {
                    utfLength += 2;
                }
            }
            index++;
            atCheck = true;
        }
    }

    void writeUuid(Uuid uuid, String name) throws IOException {
        uuid.writeTo(this);
        if (this.tracing) {
            trace(decodeString(""), name, uuid.toString());
        }
    }

    final void writeBString(String s, String name) throws IOException {
        beginStruct(new StringBuffer().append(decodeString("")).append(name).toString());
        if (s != null) {
            writeLongTagged(s.length(), decodeString(""), decodeString(""));
            writeLongTagged(s.length() * 2, decodeString(""), decodeString(""));
            writeLongTagged(s.length(), decodeString(""), decodeString(""));
            writeUtf16String(s, decodeString(""));
            if (Dispatch.branchFlag == 0) {
                endStruct();
                return;
            }
        }
        writeLongTagged(0, decodeString(""), decodeString(""));
        writeLongTagged(-1, decodeString(""), decodeString(""));
        writeLongTagged(0, decodeString(""), decodeString(""));
        writeUtf16String("", decodeString(""));
        endStruct();
    }

    final void writeDate(Date date, String name) throws IOException {
        double comDate = NDRStream.javaDateToComDate(date);
        writeDouble(comDate, null, null);
        trace(decodeString(""), name, new StringBuffer().append(date).append("").toString());
    }

    // The names callers use for the members above

    final void writeShort(int i, String type, String name) throws IOException {
        writeShortTagged(i, type, name);
    }

    final void writeWord(int i, String type, String name) throws IOException {
        writeShortTagged(i, type, name);
    }

    final void writeUnsignedInt(long l, String type, String name) throws IOException {
        writeLongTagged(l, type, name);
    }

    final void writeLong(long l, String type, String name) throws IOException {
        writeLongTagged(l, type, name);
    }

    final void writeInt(long l, String type, String name) throws IOException {
        writeLongTagged(l, type, name);
    }

    final void writeByte(int i, String type, String name) throws IOException {
        writeByteTagged(i, type, name);
    }

    final void writeAlignedLong(long l, String type, String name) throws IOException {
        writeAlignedLongTagged(l, type, name);
    }

    final void writeHyper(long l, String type, String name) throws IOException {
        writeAlignedLongTagged(l, type, name);
    }

    final void writeString(String s, String name) throws IOException {
        writeUtf16String(s, name);
    }

    final void writeWideString(String s, String name) throws IOException {
        writeUtf16String(s, name);
    }

    // A non-null pointer: its referent id
    final void writePointer(String type, String name) throws IOException {
        writeLongTagged(nextCallId(), type, name);
    }

    final void align(int alignment) throws IOException {
        writePadding(alignment);
    }

    // Counts bytes that the caller sends ahead of this buffer
    final void reserve(int count) {
        position += count;
    }

    final byte[] toByteArray() {
        return toByteArray2();
    }

    static void writeShortInOrder(byte bytes[], int offset, int value, boolean littleEndian) {
        putShort(bytes, offset, value, littleEndian);
    }

    final int nextReferentId() {
        return nextCallId();
    }

    final void writeFlag(boolean aligned) {
        this.aligned = aligned;
    }

    final void mark(boolean aligned) {
        this.aligned = aligned;
    }

    final void setResponse(boolean aligned) {
        this.aligned = aligned;
    }

    // Section markers of the trace: they write nothing
    final void writeString(String name) {
        beginTrace(name);
    }

    final void writeText(String name) {
        beginTrace(name);
    }

    final void writeLabel(String name) {
        beginTrace(name);
    }

    final void endPacket() {
        endTrace();
    }

    final void finish() {
        endTrace();
    }

    // Trace hooks for bytes already sent or built: they write nothing
    final void writePayload(byte data[]) {
        if (tracing) {
            dump(data, data.length, defaultLog);
        }
    }

    final void replaceContents(byte data[]) {
        writePayload(data);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String enc) {
        char[] tmp = enc.toCharArray();
        char[] ret = new char[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            char temp = tmp[i], key;

            switch (i % 5) {
                case 0:
                    key = 'B';
                    break;
                case 1:
                    key = 'Y';
                    break;
                case 2:
                    key = 'i';
                    break;
                case 3:
                    key = 'm';
                    break;
                default:
                    key = '~';
                    break;
            }

            ret[i] = (char) (temp ^ key);
        }

        return new String(ret);
    }
}
