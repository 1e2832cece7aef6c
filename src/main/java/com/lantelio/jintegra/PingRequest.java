/*
 * PingRequest writes one struct holding the set id as an aligned long under operation 1, and reads
 * no reply fields.
 */
package com.lantelio.jintegra;

class PingRequest extends Rpc
{
	long			setId;

	PingRequest (long setId)
	{
		this.setId = setId;
	}

	String describe ()
	{
		String	v;

		v = decodeString("");
		return v;
	}

	void writeBody (NDROutputStream out)
		throws java.io.IOException
	{
		out.beginStruct(decodeString(""));
		out.writeAlignedLong(this.setId, decodeString(""), decodeString(""));
		out.endStruct();
	}

	/**
	 * Reads nothing, so the channel is left exactly where the caller positioned it.
	 */
	void readBody (RpcChannel in)
		throws java.io.IOException
	{
	}

	int getOperation ()
	{
		int	v;

		v = 1;
		return v;
	}

	/**
	 * Same per-position XOR scheme as the other request classes, with its own five key chars.
	 */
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
				case 0: key = '4'; break;
				case 1: key = '\017'; break;
				case 2: key = '}'; break;
				case 3: key = 'L'; break;
				default: key = 'O'; break;
			}
			ch[i] ^= key;
		}
		return new String (ch);
	}
}
