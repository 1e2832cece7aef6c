/*
 * Sends an interface id after the common header and records whether the reply's status code is
 * zero, which getSuccess reports after readBody.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class InterfaceCheck extends Rpc
{
	boolean getSuccess()
	{
		return this.success;
	}

	InterfaceCheck(Uuid iid)
	{
		this.iid = iid;
	}

	String describe()
	{
		return decode5("");
	}

	void writeBody(NDROutputStream out) throws IOException
	{
		out.begin(decode5(""));
		writeHeader(out);
		out.writeUuid(this.iid, decode5(""));
		out.end();
	}

	void readBody(RpcChannel in) throws IOException
	{
		in.begin(decode5(""));
		readResponse(in);

		// Any nonzero code sets success to false and throws nothing. Before readBody runs, success
		// is false.
		this.success = in.readLong(decode5(""), decode5("")) == 0L;
		in.end();
	}

	int getOperation()
	{
		return 3;
	}

	Uuid iid;
	boolean success;
	
	// Decodes an XOR-obfuscated string literal.
	private static String decode5(String ss)
	{
		char[] iArr = ss.toCharArray();
		int iArrLength = iArr.length;
		for ( int i=0 ; i < iArrLength; i++ )
		{
			int v = iArr[i];
			switch (i % 5)
			{
			case 0 : v = v ^ 38; break;
			case 1 : v = v ^ 28; break;
			case 2 : v = v ^ 35; break;
			case 3 : v = v ^ 95; break;
			default: v = v ^ 62; break;
			}
			iArr[i] = (char) v;
		}
		return new String(iArr);
	}
}
