/*
 * Marshals a GetIDsOfNames call for one name and parses the reply. writeBody sends the header, a
 * null interface id, the name as a null-terminated string, a name count of 1 and locale 1033.
 * readBody expects a count of exactly 1, reads the dispatch id into id, and then expects a zero
 * status. A mismatch is logged and recorded in failed rather than thrown, so callers must check
 * getFailed before trusting getId.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Implement DCOM GetIDsOfNames.
 * [in] REFIID          riid,
 * [in, size_is(cNames)] LPOLESTR * rgszNames,
 * [in, range(0, 0x7FFFFFFF - 1)] uint32 cNames,
 * [in] uint32          lcid,
 * [out, size_is(cNames)] DISPID* rgDispId,
 * [out]                        HRESULT   hr
 */
class GetIdsOfNames extends Rpc
{

	public String name;
	public int id;

	public boolean failed = false;

	boolean getFailed(){return failed;}

	int getId(){return id;}
	void setId(int id) {
		this.id = id;
	}

	String getName(){return name;}

	GetIdsOfNames(String name)
	{
		this.name = name;
	}

	String describe() 
	{
		return decodeString("");
	}

	void writeBody(NDROutputStream out) throws IOException 
	{
		final String block = decodeString("");
		final String type = decodeString("");
		final String field = decodeString("");
		final String text = decodeString("");
		out.begin(block);
		writeHeader(out);
		out.writeUuid(ComClassInfo.NULL_UUID, decodeString(""));
		
		out.writeUnsignedInt(1L, type, field);

		out.writeUnsignedInt(out.nextCallId(), type, field);

		String terminated = name;
		// A NUL is appended only when the last character is not already one. An empty name makes
		// charAt(-1) throw. For "Visible" (7 chars), terminated has 8 chars.
		if (name.charAt(name.length()-1) != 0) 
		{
			// append the terminating null
			terminated = terminated + (char)0;
		}
		// Maximum count, offset 0 and actual count come before the characters, which is the NDR
		// layout for a conformant varying string; for "Visible" this writes 8, 0, 8.
		out.writeUnsignedInt(terminated.length(), type, field);
		out.writeUnsignedInt(0L, type, field);
		out.writeUnsignedInt(terminated.length(), type, field);
		out.writeString(terminated, text);
		
		out.writeUnsignedInt(1L, type, field);

		out.writeUnsignedInt(1033L, type, field); // en-US locale
		out.end();
	}

	void readBody(RpcChannel in) throws IOException 
	{
		final String block = decodeString("");
		final String type = decodeString("");
		final String field = decodeString("");
		in.begin(block);
		readResponse(in);

		long l = in.readUnsignedInt(type, field);
		if (l != 1)
		{
			Log.logInfo(ErrorMessages.translate(ErrorMessages.RESPONSE_LENGTH_WAS_NOT_ONE, name, Long.toString(l)));
			failed = true;
			return;
		}

		// On a wrong count, id keeps its earlier value; on a nonzero status, it already holds the
		// value just read.
		id = in.readInt(type, field);

		l = in.readUnsignedInt(type, field);
		if (l != 0)
		{
			Log.logInfo(ErrorMessages.translate(ErrorMessages.RESPONSE_STATUS_NOT_OK, name, Long.toString(l)));
			failed = true;
			return;
		}
	}

	int getOperation() 
	{
		return 5; // GET_IDS_OF_NAMES
	}

	final private static String decodeString(String source)
	{
		char[] chars = source.toCharArray();
		for (int i = 0, k = chars.length; i < k; i++)
		{
			switch (i % 5)
			{
			case 0:
				chars[i] ^= 33;
				break;
			case 1:
				chars[i] ^= 81;
				break;
			case 2:
				chars[i] ^= 74;
				break;
			case 3:
				chars[i] ^= 60;
				break;
			default:
				chars[i] ^= 9;
				break;
			}
		}
		return new String(chars);
	}
}
