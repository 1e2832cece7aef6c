/*
 * Holds the state that the NDR writer and reader share: byte order, running position, an alignment
 * flag and an optional trace. Tracing is on only when a log stream is given. The begin/end method
 * pairs indent the trace one space per nesting level. Static helpers convert COM DECIMAL and OLE
 * DATE values to and from Java types.
 */
package com.lantelio.jintegra;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;

/**
 * The common base of the NDR writer (NDROutputStream) and reader (RpcChannel):
 * byte order, position, alignment and the trace of what is written or read.
 */
abstract class NDRStream {

    static PrintStream defaultTraceStream;

    boolean littleEndian;
    boolean aligned;
    boolean tracing;
    int position;
    Object context;
    PrintStream defaultLog;
    /**
     * beginTrace raises this even when tracing is off, so begin/end pairs stay balanced.
     */
    private int depth;

    // days from the OLE DATE epoch (1899-12-30) to 1970-01-01
    private static final double DAYS_TO_1970 = 25569.0;
    private static final double MILLIS_PER_DAY = 86400000.0;

    NDRStream(boolean littleEndian, PrintStream log) {
        this.littleEndian = littleEndian;
        this.defaultLog = log;
        this.tracing = log != null;
    }

    // Bytes needed to bring the position to a multiple of the alignment
    final int paddingFor(int align) {
        // Example: position 13 with align 4 gives remainder 1, so 3 bytes of padding are needed.
        // align must be nonzero.
        int remainder = position % align;
        return remainder == 0 ? 0 : align - remainder;
    }

    final int position() {
        return position;
    }

    final int getPosition() {
        return position;
    }

    final void trace(String type, String name, String value) {
        if (tracing) {
            // Each trace line reads "position type name value".
            println(new StringBuffer().append(position).append(' ').append(type).append(' ').append(name)
                    .append(' ').append(value).toString());
        }
    }

    final void trace(String type, String name, byte[] value) {
        if (tracing) {
            // The length is printed as the value, then the bytes follow as a hex dump.
            trace(type, name, value.length + "");
            dump(value, value.length, defaultLog);
        }
    }

    final void trace(String type, String name, int value) {
        trace(type, name, Integer.toString(value));
    }

    final void trace(String type, String name, long value) {
        trace(type, name, Long.toString(value));
    }

    final void trace(String type, String name, short value) {
        trace(type, name, Short.toString(value));
    }

    private void println(String line) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            buff.append(' ');
        }
        defaultLog.println(buff.append(line).toString());
    }

    // Opens a named section of the trace; nothing is written or read
    final void beginTrace(String name) {
        if (tracing) {
            println(name);
        }
        depth++;
    }

    final void endTrace() {
        // An extra end never drives the depth below zero.
        if (depth > 0) {
            depth--;
        }
    }

    final void beginStruct(String name) {
        beginTrace(name);
    }

    final void endStruct() {
        endTrace();
    }

    final void begin(String name) {
        beginTrace(name);
    }

    final void beginSection(String name) {
        beginTrace(name);
    }

    final void beginRecord(String name) {
        beginTrace(name);
    }

    final void end() {
        endTrace();
    }

    final void endSection() {
        endTrace();
    }

    final void endRecord() {
        endTrace();
    }

    final void setFlag(boolean aligned) {
        this.aligned = aligned;
    }

    final void setPacked(boolean packed) {
        // Packed is the inverse of aligned, whereas setFlag sets aligned directly.
        this.aligned = !packed;
    }

    // Prints length bytes in lines of 16 hex values
    static void dump(byte[] data, int length, PrintStream out) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(data[i] & 0xff);
            if (hex.length() < 2) {
                line.append('0');
            }
            line.append(hex).append(' ');
            // With 20 bytes, a line is printed after i=15 and another after i=19. A length of 0
            // prints nothing.
            if (i % 16 == 15 || i == length - 1) {
                out.println(line.toString());
                line.setLength(0);
            }
        }
    }

    // A COM DECIMAL: 96-bit magnitude (high 32 bits, low 64 bits), scale and sign byte
    static BigDecimal toBigDecimal(int scale, int sign, long high, long low) {
        // The low 32 bits of high fill bits 64-95. low is split into two unsigned halves, so its
        // sign bit is not extended. Example: high 0, low 12345, scale 2 and sign 0x80 give
        // -123.45.
        BigInteger magnitude = BigInteger.valueOf(high & 0xffffffffL).shiftLeft(64)
                .or(BigInteger.valueOf(low >>> 32).shiftLeft(32)).or(BigInteger.valueOf(low & 0xffffffffL));
        BigDecimal value = new BigDecimal(magnitude, scale);
        return (sign & 0x80) != 0 ? value.negate() : value;
    }

    // An OLE DATE counts local days from 1899-12-30; before it, the fraction is still the time of day
    static Date comDateToJavaDate(double comDate) {
        double days = comDate;
        // Before the epoch the integer part counts days backwards while the fraction still adds
        // time. Example: -1.25 has whole -1, giving -1 + 0.25 = -0.75 on a linear scale.
        if (days < 0) {
            double whole = Math.ceil(days);
            days = whole + (whole - days);
        }
        long local = Math.round((days - DAYS_TO_1970) * MILLIS_PER_DAY);
        TimeZone zone = TimeZone.getDefault();
        // The local milliseconds are turned into UTC by first taking the offset as if local were
        // UTC, then taking it again at that adjusted instant, so the offset in force at the result
        // is used.
        return new Date(local - zone.getOffset(local - zone.getOffset(local)));
    }

    static double javaDateToComDate(Date date) {
        long utc = date.getTime();
        // The default zone's offset is added, so the day count is local. UTC midnight 1970-01-01
        // in a zone with offset 0 gives 25569.0.
        double days = (utc + TimeZone.getDefault().getOffset(utc)) / MILLIS_PER_DAY + DAYS_TO_1970;
        if (days < 0) {
            // This reverses the linear mapping above: -0.75 has floor -1 and becomes -1 - 0.25 =
            // -1.25.
            double whole = Math.floor(days);
            days = whole - (days - whole);
        }
        return days;
    }
}
