/*
 * Pulls NDR primitives, strings, decimals, dates and UUIDs from a wrapped InputStream, as a
 * subclass of NDRStream that shares its position counter, byte-order flag, alignment flag and
 * trace support. Readers add what they consume to the inherited position, and alignTo uses that
 * count to skip padding, so bytes taken from the stream by other means can shift later alignment.
 * When aligned is set, most readers first pad to their natural boundary; littleEndian selects the
 * byte order. Compound readers such as readDecimal, readWideString and readDate are built on the
 * primitive readers, and the group of short methods near the end maps the names callers use onto
 * them.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Reads NDR-encoded values from an input stream.
 */
final class RpcChannel extends NDRStream {
	private InputStream input;
	/**
	 * Set only by the four-argument constructor; it stays null for channels built with the
	 * three-argument constructor or through fromBytes.
	 */
	String label;

	String getLabel() {
		return label;
	}

	/**
	 * Builds a sibling channel over an in-memory copy of a payload, keeping this channel's byte
	 * order, log and shared context so nested data decodes the same way; the label is not carried
	 * over.
	 */
	RpcChannel fromBytes(byte[] bytes) {
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		RpcChannel channel = new RpcChannel(super.littleEndian, stream, super.defaultLog);
		channel.context = super.context;
		return channel;
	}

	RpcChannel(boolean littleEndian, InputStream input, PrintStream log) {
		super(littleEndian, log);
		this.input = input;
		super.littleEndian = littleEndian;
	}
	
	RpcChannel(boolean littleEndian, InputStream input, PrintStream log, String label) {
		super(littleEndian, log);
		this.input = input;
		super.littleEndian = littleEndian;
		this.label = label;
	}

	/**
	 * Delegates to the wrapped stream, so the count is only what the stream reports as readable
	 * without blocking.
	 */
	final int available() throws IOException {
		return this.input.available();
	}

	// Skips padding bytes until the position is a multiple of the boundary.
	final void alignTo(int boundary) throws IOException {
		// Position 6 with boundary 4 gives remainder 2, so 2 padding bytes are read and position
		// becomes 8; a zero boundary throws ArithmeticException here.
		int remainder = super.position % boundary;
		if (remainder != 0 && (boundary -= remainder) != 0) {
			// Padding goes through readFully so the skipped bytes also advance position.
			this.readFully(new byte[boundary], unscramble(""));
		}

	}

	/**
	 * The alignment to 4 happens before the Uuid constructor, which is handed this channel and
	 * reads its bytes from it.
	 */
	Uuid readUuid(String type, String name) throws IOException {
		if (super.aligned) {
			this.alignTo(4);
		}

		Uuid uuid = new Uuid(this);
		if (super.tracing) {
			super.trace(type, name, uuid.toString());
		}

		return uuid;
	}

	/**
	 * Assuming an 8-aligned start, the layout is a discarded 2-byte field, a scale byte, a sign
	 * byte, a 4-byte high part and an 8-byte low part, which is 16 bytes with no padding before
	 * the low part since it starts at offset 8.
	 */
	BigDecimal readDecimal(String name) throws IOException {
		super.beginTrace(unscramble("") + name);
		if (super.aligned) {
			this.alignTo(8);
		}

		this.readShort(unscramble(""), unscramble(""));
		int scale = this.readByte(unscramble(""), unscramble(""));
		int sign = this.readByte(unscramble(""), unscramble(""));
		long high = this.readUnsignedInt(unscramble(""), unscramble(""));
		// readAlignedLong aligns to 8 even when aligned is off.
		long low = this.readAlignedLong(unscramble(""), unscramble(""));
		super.endTrace();
		return NDRStream.toBigDecimal(scale, sign, high, low);
	}

	/**
	 * The bytes are decoded with the platform default charset; readFully gets a null name so only
	 * the resulting text is traced, not the raw bytes.
	 */
	String readFixedString(int length, String name) throws IOException {
		byte[] bytes = new byte[length];
		this.readFully(bytes, null);
		String text = new String(bytes);
		if (super.tracing) {
			super.trace(unscramble(""), name, text);
		}

		return text;
	}

	final void readFully(byte[] buffer, String name) throws IOException {
		this.readFully(buffer, 0, buffer.length, name);
	}

	/**
	 * With Dispatch.flowFlag zero, InputStream.read is called repeatedly, since one call may
	 * return fewer bytes than asked; a negative count means the stream ended early and gives
	 * EOFException.
	 */
	final void readFully(byte[] buffer, int offset, int length, String name) throws IOException {
		int flag = Dispatch.flowFlag;
		InputStream in = this.input;
		int total = 0;
		boolean check = flag == 0;

		// Reads until the requested range is filled.
		while (true) {
			int count;
			if (check) {
				if (total < length) {
					check = false;
					continue;
				}

				// position advances only once the whole range is filled, so a failed read leaves
				// it unchanged.
				super.position += length;
				count = super.tracing ? 1 : 0;
				if (flag == 0) {
					// The traced copy holds just the requested slice, not the whole buffer.
					if (count != 0 && name != null) {
						byte[] copy = new byte[length];
						System.arraycopy(buffer, offset, copy, 0, length);
						super.trace(unscramble(""), name, copy);
					}

					return;
				}
			} else {
				count = in.read(buffer, offset + total, length - total);
			}

			if (count < 0) {
				throw new EOFException();
			}

			total += count;
			check = true;
		}

	}

	/**
	 * Aligns to 2 when aligned is set, then consumes one byte; any nonzero byte is true.
	 */
	final boolean readBoolean() throws IOException {
		if (super.aligned) {
			this.alignTo(2);
		}

		InputStream in = this.input;
		int value = in.read();
		if (value < 0) {
			throw new EOFException();
		} else {
			++super.position;
			return value != 0;
		}
	}

	final int readInt(String type, String name) throws IOException {
		if (super.aligned) {
			this.alignTo(4);
		}

		InputStream in = this.input;
		int b0 = in.read();
		int b1 = in.read();
		int b2 = in.read();
		int b3 = in.read();
		// A negative result of the OR means at least one read returned -1 at end of stream.
		if ((b0 | b1 | b2 | b3) < 0) {
			throw new EOFException();
		} else {
			int value;
			if (super.littleEndian) {
				// Little-endian: bytes 01 02 03 04 become 0x04030201.
				value = b3 << 24 | b2 << 16 | b1 << 8 | b0 << 0;
				if (Dispatch.flowFlag != 0) {
					value = b0 << 24 | b1 << 16 | b2 << 8 | b3 << 0;
				}

			} else {
				value = b0 << 24 | b1 << 16 | b2 << 8 | b3 << 0;
			}

			super.position += 4;
			super.trace(type, name, value);
			return value;
		}
	}

	/**
	 * The cast sign-extends, so bytes FF FF give -1; readWord returns 65535 for the same input.
	 */
	final short readShort(String type, String name) throws IOException {
		if (super.aligned) {
			this.alignTo(2);
		}

		InputStream in = this.input;
		int b0 = in.read();
		int b1 = in.read();
		if ((b0 | b1) < 0) {
			throw new EOFException();
		} else {
			short value;
			if (super.littleEndian) {
				value = (short) (b1 << 8 | b0 << 0);
				if (Dispatch.flowFlag != 0) {
					value = (short) (b0 << 8 | b1 << 0);
				}

			} else {
				value = (short) (b0 << 8 | b1 << 0);
			}

			super.position += 2;
			super.trace(type, name, value);
			return value;
		}
	}

	final float readFloat() throws IOException {
		return Float.intBitsToFloat(this.readInt(null, null));
	}

	/**
	 * The traced value is the unsigned 0 to 255 byte, but the return is cast to a signed byte, so
	 * 0x80 traces 128 and returns -128.
	 */
	final int readByte(String type, String name) throws IOException {
		InputStream in = this.input;
		int value = in.read();
		if (value < 0) {
			throw new EOFException();
		} else {
			++super.position;
			super.trace(type, name, value);
			return (byte) value;
		}
	}

	// Unaligned; the byte order here is the reverse of the other readers.
	final char readChar() throws IOException {
		InputStream in = this.input;
		int b0 = in.read();
		int b1 = in.read();
		if ((b0 | b1) < 0) {
			throw new EOFException();
		} else {
			super.position += 2;
			return super.littleEndian ? (char) ((b0 << 8) + (b1 << 0)) : (char) ((b1 << 8) + (b0 << 0));
		}
	}

	/**
	 * The bytes are held in longs so the top byte shifted by 24 stays positive: FF FF FF FF gives
	 * 4294967295 rather than -1.
	 */
	final long readUnsignedInt(String type, String name) throws IOException {
		if (super.aligned) {
			this.alignTo(4);
		}

		InputStream in = this.input;
		long b0 = in.read();
		long b1 = in.read();
		long b2 = in.read();
		long b3 = in.read();
		if ((b0 | b1 | b2 | b3) < 0L) {
			throw new EOFException();
		}
		long value;
		if (super.littleEndian) {
			value = b3 << 24 | b2 << 16 | b1 << 8 | b0 << 0;
			if (Dispatch.flowFlag != 0) {
				value = b0 << 24 | b1 << 16 | b2 << 8 | b3 << 0;
			}
		} else {
			value = b0 << 24 | b1 << 16 | b2 << 8 | b3 << 0;
		}

		super.position += 4;
		super.trace(type, name, value);
		return value;
	}

	final int readWord(String type, String name) throws IOException {
		if (super.aligned) {
			this.alignTo(2);
		}

		InputStream in = this.input;
		int b0 = in.read();
		int b1 = in.read();
		if ((b0 | b1) < 0) {
			throw new EOFException();
		} else {
			int value;
			if (super.littleEndian) {
				value = b1 << 8 | b0 << 0;
				if (Dispatch.flowFlag != 0) {
					value = b0 << 8 | b1 << 0;
				}

			} else {
				value = b0 << 8 | b1 << 0;
			}

			super.position += 2;
			super.trace(type, name, value);
			return value;
		}
	}

	/**
	 * Unlike readByte, no sign cast is applied, so the result is 0 to 255.
	 */
	final int readUnsignedByte(String type, String name) throws IOException {
		InputStream in = this.input;
		int value = in.read();
		if (value < 0) {
			throw new EOFException();
		} else {
			++super.position;
			super.trace(type, name, value);
			return value;
		}
	}

	// Decodes a length-prefixed modified UTF-8 string.
	final String readUTF(DataInput in) throws IOException {
		// Reads from the given DataInput, not from this channel's stream, and position is not
		// updated.
		int flag = Dispatch.flowFlag;
		int utfLength = in.readUnsignedShort();
		char[] chars = new char[utfLength];
		int count = 0;
		int charCount = 0;
		boolean check = flag == 0;

		decode:
		while (true) {
			if (check) {
				if (count >= utfLength) {
					return new String(chars, 0, charCount);
				}

				check = false;
				continue;
			}

			int first = in.readUnsignedByte();
			threeBytes: {
				// The high nibble picks the form: 0 to 7 is a one-byte char, 12 and 13 start a
				// two-byte sequence, 14 a three-byte one; 8 to 11 and 15 leave the loop and end in
				// UTFDataFormatException.
				switch (first >> 4) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					++count;
					chars[charCount++] = (char) first;
					if (flag != 0) {
						break;
					}

					check = true;
					continue;
				case 12:
				case 13:
					break;
				case 14:
					break threeBytes;
				default:
					break decode;
				}

				// count tracks encoded bytes consumed against the declared length, so a sequence
				// that would run past it is rejected.
				count += 2;
				if (count > utfLength) {
					throw new UTFDataFormatException();
				}

				int second = in.readUnsignedByte();
				if ((second & 192) != 128) {
					throw new UTFDataFormatException();
				}

				// Bytes C3 A9 decode as (0x03 << 6) | 0x29 = 0xE9.
				chars[charCount++] = (char) ((first & 31) << 6 | second & 63);
				if (flag == 0) {
					check = true;
					continue;
				}
			}

			count += 3;
			if (count > utfLength) {
				throw new UTFDataFormatException();
			}

			int second = in.readUnsignedByte();
			int third = in.readUnsignedByte();
			if ((second & 192) != 128 || (third & 192) != 128) {
				throw new UTFDataFormatException();
			}

			chars[charCount++] = (char) ((first & 15) << 12 | (second & 63) << 6 | (third & 63) << 0);
			if (flag != 0) {
				break;
			}

			check = true;
		}

		throw new UTFDataFormatException();
	}

	/**
	 * InputStream.skip may skip fewer bytes than asked, so it is retried until count is reached or
	 * a call skips nothing. Unlike readFully, position is not advanced.
	 */
	final int skipBytes(int count) throws IOException {
		int flag = Dispatch.flowFlag;
		InputStream in = this.input;
		int skipped = 0;
		boolean check = flag == 0;

		while (true) {
			int next;
			if (check) {
				if (skipped < count) {
					check = false;
					continue;
				}

				next = count;
				if (flag == 0) {
					return next;
				}
			} else {
				next = skipped + (int) in.skip(count - skipped);
				if (next == skipped) {
					return skipped; // the stream ended: the bytes skipped before its end
				}
			}

			skipped = next;
			check = true;
		}
	}

	/**
	 * Masking with 255 undoes the sign extension of Java bytes; offset through offset + 3 must lie
	 * inside the array or indexing throws.
	 */
	static long decodeUnsignedInt(boolean littleEndian, byte[] bytes, int offset) {
		long b0 = bytes[offset + 0] & 255;
		long b1 = bytes[offset + 1] & 255;
		long b2 = bytes[offset + 2] & 255;
		long b3 = bytes[offset + 3] & 255;
		long value;
		if (littleEndian) {
			value = b3 << 24 | b2 << 16 | b1 << 8 | b0 << 0;
			if (Dispatch.flowFlag == 0) {
				return value;
			}
		}

		value = b0 << 24 | b1 << 16 | b2 << 8 | b3 << 0;
		return value;
	}

	String readWideString(String name) throws IOException {
		int flag = Dispatch.flowFlag;
		super.beginTrace(unscramble(""));
		StringBuffer buffer = new StringBuffer();
		// Only the first of the three 32-bit counts sets how many 2-byte characters follow; the
		// other two are read and dropped.
		long count = this.readUnsignedInt(unscramble(""), unscramble(""));
		this.readUnsignedInt(unscramble(""), unscramble(""));
		this.readUnsignedInt(unscramble(""), unscramble(""));
		int index = 0;
		boolean check = flag == 0;

		while (true) {
			if (check) {
				if (index < count) {
					check = false;
					continue;
				}

				super.trace(unscramble(""), name, buffer.toString());
				super.endTrace();
				if (flag == 0) {
					return buffer.toString();
				}
			} else {
				// Each character goes through readWord, so alignment and position apply per
				// character.
				buffer.append((char) this.readWord(null, null));
			}

			++index;
			check = true;
		}
	}

	// Reads single-byte characters up to a zero terminator.
	String readTerminatedString(String name) throws IOException {
		int flag = Dispatch.flowFlag;
		super.beginTrace(unscramble(""));
		StringBuffer buffer = new StringBuffer();
		int value = this.input.read();
		boolean check = flag == 0;

		while (true) {
			if (check) {
				if (value != 0) {
					if (value < 0) {
						throw new EOFException();
					}

					check = false;
					continue;
				}

				super.trace(unscramble(""), name, buffer.toString());
				super.endTrace();
				if (flag == 0) {
					return buffer.toString();
				}
			} else {
				buffer.append((char) value);
			}

			value = this.input.read();
			check = true;
		}
	}

	// Reads two-byte characters up to a zero terminator.
	String readWideTerminated(String name) throws IOException {
		int flag = Dispatch.flowFlag;
		StringBuffer buffer = new StringBuffer();
		int value = this.readWord(null, null);
		boolean check = flag == 0;

		while (true) {
			if (check) {
				if (value != 0) {
					check = false;
					continue;
				}

				super.trace(unscramble(""), name, buffer.toString());
				if (flag == 0) {
					return buffer.toString();
				}
			} else {
				buffer.append((char) value);
			}

			value = this.readWord(null, null);
			check = true;
		}
	}

	/**
	 * Reads exactly length 2-byte characters with no terminator check, so zero characters stay in
	 * the result.
	 */
	String readWideFixed(String name, int length) throws IOException {
		int flag = Dispatch.flowFlag;
		StringBuffer buffer = new StringBuffer();
		int index = 0;
		boolean check = flag == 0;

		while (true) {
			RpcChannel channel;
			if (check) {
				if (index < length) {
					check = false;
					continue;
				}

				channel = this;
				if (flag == 0) {
					channel.trace(unscramble(""), name, buffer.toString());
					return buffer.toString();
				}
			} else {
				channel = this;
			}

			buffer.append((char) channel.readWord(null, null));
			++index;
			check = true;
		}
	}

	/**
	 * No alignment is done here; readAlignedLong adds it. Bytes are kept in longs so the shift by
	 * 56 keeps the full 64-bit value.
	 */
	long readInt64(String type, String name) throws IOException {
		InputStream in = this.input;
		long b0 = in.read();
		long b1 = in.read();
		long b2 = in.read();
		long b3 = in.read();
		long b4 = in.read();
		long b5 = in.read();
		long b6 = in.read();
		long b7 = in.read();
		if ((b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7) < 0L) {
			throw new EOFException();
		} else {
			long value;
			if (super.littleEndian) {
				value = b7 << 56 | b6 << 48 | b5 << 40 | b4 << 32 | b3 << 24 | b2 << 16
						| b1 << 8 | b0 << 0;
				if (Dispatch.flowFlag == 0) {
					super.position += 8;
					super.trace(type, name, value);
					return value;
				}
			}

			value = b0 << 56 | b1 << 48 | b2 << 40 | b3 << 32 | b4 << 24 | b5 << 16 | b6 << 8
					| b7 << 0;
			super.position += 8;
			super.trace(type, name, value);
			return value;
		}
	}

	long readAlignedLong(String type, String name) throws IOException {
		this.alignTo(8);
		return this.readInt64(type, name);
	}

	/**
	 * The raw int is read with null names so only the float value is traced.
	 */
	final float readFloatRecorded(String type, String name) throws IOException {
		float value = Float.intBitsToFloat(this.readInt(null, null));
		super.trace(type, name, "" + value);
		return value;
	}

	/**
	 * Goes through readAlignedLong, so the 8 bytes are always 8-aligned.
	 */
	final double readDoubleRecorded(String type, String name) throws IOException {
		double value = Double.longBitsToDouble(this.readAlignedLong(null, null));
		super.trace(type, name, "" + value);
		return value;
	}

	/**
	 * The double is read through readDoubleRecorded and converted by NDRStream.comDateToJavaDate.
	 */
	final Date readDate(String name) throws IOException {
		Date date = NDRStream.comDateToJavaDate(this.readDoubleRecorded(null, null));
		super.trace(unscramble(""), name, date.toString());
		return date;
	}

	// The names callers use for the members above

	// An NDR long: 32 bits
	long readLong(String type, String name) throws IOException {
		return this.readUnsignedInt(type, name);
	}

	final long readLongTagged(String type, String name) throws IOException {
		return this.readUnsignedInt(type, name);
	}

	final long readHyper(String type, String name) throws IOException {
		return this.readAlignedLong(type, name);
	}

	final int readShortAligned(String type, String name) throws IOException {
		return this.readWord(type, name);
	}

	final int readUnsignedShort(String type, String name) throws IOException {
		return this.readWord(type, name);
	}

	final int readByteAligned(String type, String name) throws IOException {
		return this.readUnsignedByte(type, name);
	}

	final int readInt() throws IOException {
		return this.readInt(null, null);
	}

	final float readFloat(String type, String name) throws IOException {
		return this.readFloatRecorded(type, name);
	}

	final double readDouble(String type, String name) throws IOException {
		return this.readDoubleRecorded(type, name);
	}

	final void readBytes(byte[] buffer, String name) throws IOException {
		this.readFully(buffer, name);
	}

	// Skips count bytes
	final void readBytes(int count, String name) throws IOException {
		this.readFully(new byte[count], name);
	}

	String readString(String name) throws IOException {
		return this.readWideTerminated(name);
	}

	String readString(int length, String name) throws IOException {
		return this.readFixedString(length, name);
	}

	String readField(int length, String name) throws IOException {
		return this.readFixedString(length, name);
	}

	String readFixedWideString(String name, int length) throws IOException {
		return this.readWideFixed(name, length);
	}

	final void align(int boundary) throws IOException {
		this.alignTo(boundary);
	}

	final int getPadding(int boundary) {
		return super.paddingFor(boundary);
	}

	/**
	 * Both this and setMode set the flag that the readers check before padding.
	 */
	final void alignRead(boolean aligned) {
		super.aligned = aligned;
	}

	final void setMode(boolean aligned) {
		super.aligned = aligned;
	}

	// The byte order of the data
	final boolean getFlag() {
		return super.littleEndian;
	}

	// Section markers of the trace: they read nothing
	final void readMagic(String name) {
		super.beginTrace(name);
	}

	final void readTag(String name) {
		super.beginTrace(name);
	}

	final void readLabel(String name) {
		super.beginTrace(name);
	}

	final void skipAlignment(String name) {
		super.beginTrace(name);
	}

	final void finishRead() {
		super.endTrace();
	}

	// Trace hook for bytes already read: it reads nothing
	final void pushBack(byte[] data) {
		// Only the shared trace output is affected; stream and position are untouched.
		if (super.tracing) {
			NDRStream.dump(data, data.length, super.defaultLog);
		}
	}

	/**
	 * Each char is XORed with one of five constants chosen by its index modulo 5; applying it
	 * twice returns the input, since XOR undoes itself.
	 */
	private static String unscramble(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for (int index = 0; index < length; index++) {
			int value = chars[index];
			switch (index % 5) {
			case 0:
				value ^= 123;
				break;
			case 1:
				value ^= 118;
				break;
			case 2:
				value ^= 16;
				break;
			case 3:
				value ^= 6;
				break;
			default:
				value ^= 126;
			}

			chars[index] = (char) value;
		}

		return new String(chars);
	}
}
