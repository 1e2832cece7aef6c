/*
 * Asks the remote side to add count references for one interface id and reads back one status. A
 * nonzero status becomes an AutomationException.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemAddRef extends Rpc
{
	RemAddRef(Uuid iid, int count)
	{
		this.iid = iid;
		this.count = count;
	}

	String describe()
	{
		return decode6("");
	}

	void writeBody(NDROutputStream out) throws IOException
	{
		out.begin(decode6(""));
		writeHeader(out);
		// The short and the long 1 give an array of exactly one entry: the interface id, the
		// reference count and a trailing zero.
		out.writeShort(1, decode6(""), decode6(""));
		out.writeLong(1L, decode6(""), decode6(""));
		out.begin(decode6(""));
		
		out.writeUuid(this.iid, decode6(""));
		out.writeLong(this.count, decode6(""), decode6(""));

		out.writeLong(0L, decode6(""), decode6(""));
		out.end();
		out.end();
	}

	void readBody(RpcChannel in) throws IOException
	{
		in.begin(decode6(""));
		readResponse(in);
		// This long is dropped. Only one status is read, which matches the single entry that was
		// sent.
		in.readLong(decode6(""), decode6(""));

		in.begin(decode6(""));

		long hresult = in.readLong(decode6(""), decode6(""));
		// A nonzero status is logged and thrown before the closing end calls run.
		if (hresult != 0L)
		{
			Log.logInfo(ErrorMessages.translate(ErrorMessages.ERROR_ATTEMPTING_TO_REM_ADD_REF,
					Long.toString(hresult)));
			throw new AutomationException(hresult);
		}

		in.end();
		in.end();
	}

	int getOperation()
	{
		return 4;
	}

	int count;
	Uuid iid;
	
	// Decodes an XOR-obfuscated string literal.
	private static String decode6(String ss)
	{
		char[] iArr = ss.toCharArray();
		int iArrLength = iArr.length;
		for ( int i=0 ; i < iArrLength; i++ )
		{
			int v = iArr[i];
			switch (i % 5)
			{
			case 0 : v = v ^ 60; break;
			case 1 : v = v ^ 107; break;
			case 2 : v = v ^ 116; break;
			case 3 : v = v ^ 23; break;
			default: v = v ^ 100; break;
			}
			iArr[i] = (char) v;
		}
		return new String(iArr);
	}
}
