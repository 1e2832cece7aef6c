/*
 * Sends a request that holds only the common header and reads back one object reference, which
 * getTarget returns once readBody has finished. A zero pointer in the reply is logged and raised
 * as an unchecked exception.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPointRef extends Rpc
{
	StdObjRef getTarget()
	{
		return this.target;
	}

	String describe()
	{
		return decode3("");
	}

	void writeBody(NDROutputStream out) throws IOException
	{
		out.begin(decode3(""));
		writeHeader(out);
		out.end();
	}

	void readBody(RpcChannel in) throws IOException
	{
		in.begin(decode3(""));
		readResponse(in);
		in.begin(decode3(""));
		long r = in.readLong(decode3(""), decode3(""));
		// Zero means no reference follows. The next long is read only for the log message, and if
		// that read fails it stays zero so the main error is still reported.
		if (r == 0L)
		{
			long hResult = 0L;
			try
			{
				hResult = in.readLong(decode3(""), decode3(""));
			}
			catch (IOException err) {}
			Log.logInfo(ErrorMessages.translate(ErrorMessages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS,
					Long.toString(hResult)));
			throw new RuntimeException(ErrorMessages.NO_PPCP_IN_RESPONSE);
		}
		// target stays null until this read succeeds.
		this.target = new StdObjRef(false, in);
		in.end();
		in.end();
	}

	int getOperation()
	{
		return 7;
	}

	StdObjRef target;
	
	// Decodes an XOR-obfuscated string literal.
	private static String decode3(String ss)
	{
		char[] iArr = ss.toCharArray();
		int iArrLength = iArr.length;
		for ( int i=0 ; i < iArrLength; i++ )
		{
			int v = iArr[i];
			switch (i % 5)
			{
			case 0 : v = v ^ 68; break;
			case 1 : v = v ^ 92; break;
			case 2 : v = v ^ 5; break;
			case 3 : v = v ^ 73; break;
			default: v = v ^ 37; break;
			}
			iArr[i] = (char) v;
		}
		return new String(iArr);
	}
}
