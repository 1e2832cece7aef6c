/*
 * QueryInterfaceRequest sends an ipid, two fixed values and a one-entry iid array under operation
 * 3. It parses the reply into interfaceRef, which getObjRef returns. A zero result pointer logs
 * the remaining bytes and throws. A nonzero status or a second marker other than 1 leaves
 * interfaceRef null.
 */
package com.lantelio.jintegra;

class QueryInterfaceRequest extends Rpc
{
	Uuid			ipid;
	Uuid			iid;
	StdObjRef		interfaceRef;

	StdObjRef getObjRef ()
	{
		return this.interfaceRef;
	}

	QueryInterfaceRequest (Uuid ipid, Uuid iid)
	{
		this.ipid = ipid;
		this.iid = iid;
	}

	String describe ()
	{
		return decodeString("");
	}

	void writeBody (NDROutputStream out)
		throws java.io.IOException
	{
		out.beginStruct(decodeString(""));
		writeHeader (out);
		out.writeUuid(this.ipid, decodeString(""));
		// The constants 30 and 1 are written unchanged for every request.
		out.writeUnsignedInt(30L, decodeString(""), decodeString(""));
		out.writeWord(1, decodeString(""), decodeString(""));
		out.beginStruct(decodeString(""));
		// The count 1 matches the single iid written next.
		out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
		out.writeUuid(this.iid, decodeString(""));
		out.endStruct();
	}

	void readBody (RpcChannel in)
		throws java.io.IOException
	{
		in.beginStruct(decodeString(""));
		readResponse (in);
		in.beginStruct(decodeString(""));
		if (in.readUnsignedInt(decodeString(""), decodeString("")) == 0x00000000)
		{
			// no result: log the remaining bytes in hex and fail
			final StringBuffer buf = new StringBuffer ();
			// The count n is taken once from available(); the loop reads exactly n bytes and then
			// always throws, so it never exits normally.
			for (int i = 0, n = in.available();;)
				if (i < n)
				{
					final int value = in.readByte(null, null);
					buf.append(Integer.toHexString(value) + " ");
					i++;
				}
				else
				{
					Log.logInfo (ErrorMessages.translate(ErrorMessages.NO_QI_RESULT, buf));
					throw new RuntimeException (ErrorMessages.NO_QI_RESULTS_IN_RESPONSE);
				}
		}
		else
		{
			// Only a value of 1 leads to reading a status and reference; any other value skips
			// straight to closing the struct.
			if (in.readUnsignedInt(decodeString(""), decodeString("")) == 0x00000001)
			{
			long	scmStatus;
				scmStatus = in.readUnsignedInt(decodeString(""), decodeString(""));
				if (scmStatus != 0)
				{
					Log.logInfo (decodeString("") + scmStatus);
					// This returns before the trailing int and both endStruct calls, so the
					// channel is left partway through the reply.
					return;
				}
				// The reference is read only after aligning the channel to 8 bytes.
				in.alignTo(8);
				this.interfaceRef = new StdObjRef (in);
			}
		}
		in.endStruct();
		in.readUnsignedInt(decodeString(""), decodeString(""));
		in.endStruct();
	}

	int getOperation ()
	{
		return 3;
	}

	private static String decodeString (String source)
	{
		char[] ch;
		int i;
		int len;
		char key;

		ch = source.toCharArray();
		len = ch.length;
		for (i = 0;i < len;i++)
		{
			switch (i % 5)
			{
				case 0: key = '&'; break;
				case 1: key = '\017'; break;
				case 2: key = '@'; break;
				case 3: key = 'I'; break;
				default: key = '\034'; break;
			}
			ch[i] ^= key;
		}
		return new String (ch);
	}
}
