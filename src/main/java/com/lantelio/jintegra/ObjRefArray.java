/*
 * Asks for up to count entries and reads back parallel arrays where cookie i belongs to target i.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ObjRefArray extends Rpc
{
	ObjRefArray(int count) throws IOException
	{
		this.count = count;
	}

	String describe()
	{
		return decode4("");
	}

	void writeBody(NDROutputStream out) throws IOException
	{
		out.begin(decode4(""));
		writeHeader(out);
		out.writeLong(this.count, decode4(""), decode4(""));
		out.end();
	}

	void readBody(RpcChannel in) throws IOException
	{
		in.begin(decode4(""));
		readResponse(in);
		in.readLong(decode4(""), decode4(""));
		in.readLong(decode4(""), decode4(""));
		long count = in.readLong(decode4(""), decode4(""));
		// The returned count must lie between zero and the requested count. Asking for 4 and
		// getting 5 throws an IOException with "5", and this check also keeps the int casts below
		// in range.
		if (count < 0L || count > this.count)
		{
			throw new IOException(Long.toString(count));
		}
		cookies = new long[(int) count];
		targets = new StdObjRef[(int) count];

		// All the cookies come first, each after a long that is dropped, and only then all the
		// references, so these two loops must stay in this order.
		for (int i = 0; i < count; i++)
		{
			in.readLong(decode4(""), decode4(""));
			cookies[i] = in.readLong(decode4(""), decode4(""));
		}

		for (int index = 0; index < count; index++)
		{
			targets[index] = new StdObjRef(false, false, in);
		}

		in.readLong(decode4(""), decode4(""));
		in.readLong(decode4(""), decode4(""));
		in.end();
	}

	int getOperation()
	{
		return 3;
	}

	int count;
	// the cookies and sink references that IEnumConnections::Next gave back
	long[] cookies;
	StdObjRef[] targets;
	
	// Decodes an XOR-obfuscated string literal.
	private static String decode4(String ss)
	{
		char[] iArr = ss.toCharArray();
		int iArrLength = iArr.length;
		for ( int i=0 ; i < iArrLength; i++ )
		{
			int v = iArr[i];
			switch (i % 5)
			{
			case 0 : v = v ^ 103; break;
			case 1 : v = v ^ 118; break;
			case 2 : v = v ^ 60; break;
			case 3 : v = v ^ 114; break;
			default: v = v ^ 102; break;
			}
			iArr[i] = (char) v;
		}
		return new String(iArr);
	}
}
