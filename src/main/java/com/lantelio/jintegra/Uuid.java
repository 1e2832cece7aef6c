package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/** A universally unique ID.
 */

public final class Uuid {

    private int hash;

    private long timeLow;
    private int timeMid;
    private int timeHi;
    private int clockSeqHi;
    private int clockSeqLow;
    private int [] node = null;
    private static int [] defaultNode = new int[6];
    private static String nodeTag;

    private String text = null;

    private static Object lock = new Object();
    private static int counter = 0;

    byte[] encoded;

    static private int parseHex(String s, int start, int end) {
        return Integer.parseInt(s.substring(start, end), 16);
    }

    static {
        byte[] ipAddr = new byte [6];
        try {
           byte[] local = InetAddress.getLocalHost().getAddress();
           System.arraycopy(local, 0,
                            ipAddr, 0, Math.min(local.length, ipAddr.length));
        }
        catch (Throwable ignored) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages
                .CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS,
                    ignored));
            (new Random()).nextBytes(ipAddr);
        }
        for (int i=0; i<ipAddr.length && i<6; i++) {
            defaultNode[i] = ipAddr[i] &0xff;
        }
        StringBuffer buff = new StringBuffer();
        for (int i=0; i<defaultNode.length; i++) {
            buff.append((defaultNode[i]<0x10)? "0": "");
            buff.append(Integer.toHexString(defaultNode[i] &0xff));
        }
        nodeTag = buff.toString();
        useLegacyFormat = false;
        useLegacyFormat = SettingsReader.isLegacyUuidFormatEnabled();
    }

    /** Creates a GUID from a string description of it. (e.g.
      * "5C144BF1-5D0B-11cf-B228-00201801101B"). The string in the
      * version is case insensitive, although when it is converted
      * back to a string using {@link #toString()} it is converted
      * to lowercase, so don't do an equality test between the string
      * that you supplied to this constructor and that supplied by
      * toString() if you are mixing upper and lower case strings.
      * @param id The string representation of the UUID / GUID
     */
    public Uuid (String id) {
        // a hidden id is the nil UUID
        text = (id.length() == 0 ? NIL : id).toLowerCase().intern();
        this.hash = text.hashCode();
    }

    Uuid (RpcChannel is) throws IOException {
	timeLow = is.readLong (null, null);
	timeMid = is.readShort ( null, null) &0xffff;
	timeHi = is.readShort (null, null) &0xffff;
	clockSeqHi = is.readByte (null, null) &0xff;
	clockSeqLow = is.readByte (null, null) &0xff;
	byte[] data = new byte [6];
	is.readBytes (data, null);
	ByteArrayInputStream bis = new ByteArrayInputStream (data);

	node = new int[6];
	for (int i=0; i<6; i++) {
	    node[i] =  bis.read();
        }
	this.hash = toString().hashCode();
    }
    /** Creates a UUID from a stream.
      * @param dis The datainput stream
      * @exception IOException Low level error
      */
    Uuid (DataInputStream dis) throws IOException {
	timeLow = dis.readInt() &0xffffffffL;
	timeMid = dis.readUnsignedShort();
	timeHi = dis.readUnsignedShort();
	clockSeqHi = dis.readUnsignedByte();
	clockSeqLow = dis.readUnsignedByte();

	node = new int[6];
	for (int i=0; i<6; i++) {
	    node[i] =  dis.read();
        }
	this.hash = toString().hashCode();
    }

    static byte[] bytesFromString (String s) throws IOException {
        return (new Uuid(s)).getBytes();
    }

    /** Gets the binary representation of this UUID.
      * @exception IOException When unable to represent this Uuid in
      *            binary form.
      * @return The encoded bytes.
     */
    byte[] getBytes() throws
        IOException {

	if (encoded == null) {
	    NDROutputStream nos = new NDROutputStream(true, null);
	    writeTo(nos);
	    encoded = nos.toByteArray2();
	}
	return encoded;
    }

    static boolean useLegacyFormat;

    private static final String NIL = "00000000-0000-0000-0000-000000000000";

    // generate a UUID
    public Uuid() {
	long now = System.currentTimeMillis();
	int count;
	synchronized(lock) {
	    if (counter >= 0x4000) {
		counter =1;
	    }
	    count = counter++;
	}

	timeLow = now&0xffffffffL;
	timeMid = (int)(now>>>32)&0xffff;
	timeHi = (int)(now>>>48) &0xfff;

	timeHi |= 0x1000;

	clockSeqLow = count&0xff;
	clockSeqHi = (count>>>8)&0x3f;

	clockSeqHi |= 0x80;

	// share the node derived from the local address
	node = defaultNode;
	this.hash = toString().hashCode();
    }

    /** Generates the legacy string form of this Uuid.
      * @return The string
     */
    public String oldToString() {
	if (text != null)
	    return text;
	StringBuffer buff = new StringBuffer(36);

	// pad each field to its width
	StringBuffer hex = new StringBuffer(Long.toHexString (timeLow));
	switch (hex.length()) {
	case 1:
	    hex.insert(0, decodeString(""));
	    break;
	case 2:
	    hex.insert(0, decodeString(""));
	    break;
	case 3:
	    hex.insert(0, decodeString(""));
	    break;
	case 4:
	    hex.insert(0, decodeString(""));
	    break;
	case 5:
	    hex.insert(0, decodeString(""));
	    break;
	case 6:
	    hex.insert(0, decodeString(""));
	    break;
	case 7:
	    hex.insert(0, "");
	    break;
	}
	buff.append(""+hex+"");

	hex = new StringBuffer(Integer.toHexString(timeMid));
	switch (hex.length()) {
	case 1:
	    hex.insert(0, decodeString(""));
	    break;
	case 2:
	    hex.insert(0, decodeString(""));
	    break;
	case 3:
	    hex.insert(0, "");
	    break;
	}
	buff.append(""+hex+"");

	hex = new StringBuffer(Integer.toHexString(timeHi));
	switch (hex.length()) {
	case 1:
	    hex.insert(0, decodeString(""));
	    break;
	case 2:
	    hex.insert(0, decodeString(""));
	    break;
	case 3:
	    hex.insert(0, "");
	    break;
	}
	buff.append(""+hex+"");

	hex = new StringBuffer(Integer.toHexString (clockSeqHi));
	if (hex.length() == 1)
	    hex.insert(0, "");
	buff.append(hex);

	hex = new StringBuffer(Integer.toHexString(clockSeqLow));
	if (hex.length() == 1)
	    hex.insert(0, "");
	buff.append(""+hex+"");

	if (node == defaultNode)
	    buff.append(nodeTag);
	else {
	    for (int i=0; i<node.length; i++) {
		buff.append((node[i]<0x10)? "": "");
		buff.append(Integer.toHexString(node[i]&0xff));
	    }
	}
	text = buff.toString().intern();
	return text;
    }

    /** Creates a string form of this Uuid. This form is
      * in lower case.
      * @return The string
     */
    public String toString() {
	if (text != null)
	    return text;

	if (useLegacyFormat)
	    return oldToString();

        char[] buff = NIL.toCharArray();

	// each field is right-aligned to its end offset
	String hex = ""+Long.toHexString (timeLow);
	char[] chars = hex.toCharArray ();
	System.arraycopy (chars, 0, buff, 8-hex.length(), hex.length());

	hex = ""+Integer.toHexString (timeMid);
	chars = hex.toCharArray ();
	System.arraycopy (chars, 0, buff, 13-hex.length(), hex.length());

	hex = ""+Integer.toHexString (timeHi);
	chars = hex.toCharArray ();
	System.arraycopy (chars, 0, buff, 18-hex.length(), hex.length());

	hex = ""+Integer.toHexString (clockSeqHi);
	chars = hex.toCharArray ();
	System.arraycopy (chars, 0, buff, 21-hex.length(), hex.length());

	hex = ""+Integer.toHexString (clockSeqLow);
	chars = hex.toCharArray ();
	System.arraycopy (chars, 0, buff, 23-hex.length(), hex.length());

	if (node == defaultNode)
	    hex = nodeTag;
	else {
	    StringBuffer tmp = new StringBuffer();
	    for (int i=0; i<node.length; i++) {
		tmp.append((node[i]<0x10)? "0": "");
		tmp.append(Integer.toHexString(node[i]&0xff));
	    }
	    hex = tmp.toString();
	}
	chars = hex.toCharArray ();
	System.arraycopy (chars, 0, buff, 24, chars.length);
	text = (new String(buff)).intern();
	return text;
    }

    final void writeTo (NDROutputStream nos) throws IOException {
        if (node == null) {
            timeLow = Long.valueOf(
                text.substring(0, 8), 16);
            timeMid = parseHex(text, 9, 13);
            timeHi = parseHex(text, 14, 18);
            clockSeqHi = parseHex(text, 19, 21);
            clockSeqLow = parseHex(text, 21, 23);
            node = new int[6];
            for (int i=0; i<node.length; i++) {
                node[i] =
                    parseHex(text, 24+i*2, 24+(i*2)+2);
            }
        }
        nos.writeLong(timeLow, null, null);
        nos.writeShort(timeMid, null, null);
        nos.writeShort(timeHi, null, null);
        nos.writeByte(clockSeqHi, null, null);
        nos.writeByte(clockSeqLow, null, null);
        for (int i=0; i<node.length; i++) {
            nos.writeByte(node[i], null, null);
        }
    }

    /** Gets the hashcode for this Uuid.
      * @return The hashcode
     */
    public int hashCode() {
        return this.hash;
    }

    /** Test for equiality between this Uuid and the specified
      * other Uuid.
      * @param o The other Uuid
      * @return True when the two Guids are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Uuid))
            return false;
        Uuid other = (Uuid)o;
	// the strings are interned, so identity comparison suffices
	return other.text == this.text;
    }

    private static String decodeString(String id) {
        char[] cs = id.toCharArray();
        int maxi = cs.length;
        for (int i=0; i<maxi; i++) {
            int magic = 0;
            switch (i % 5) {
                case 0: magic = 127; break;
                case 1: magic = 62; break;
                case 2: magic = 27; break;
                case 3: magic = 110; break;
                default: magic = 46; break;
            }
            cs[i] = (char)(((int)cs[i]) ^ magic);
        }
        return new String(cs);
    }

}
