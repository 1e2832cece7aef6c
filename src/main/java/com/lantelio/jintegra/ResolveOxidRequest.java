/*
 * ResolveOxidRequest sends an oxid with fixed trailing values 1, 1 and 7 under operation 4. It
 * parses the reply into string bindings, with the port forced to 135, and an ipid, which the
 * getters expose. Unlike the other requests, readBody does not call readResponse. A zero bindings
 * pointer throws before any field is set.
 */
package com.lantelio.jintegra;

class ResolveOxidRequest extends Rpc
{
	long	oxid;
	private	Uuid		ipid;
	private	StringBindings	stringBindings;

	String describe ()
	{
		String	v;

		v = decodeString("");
		return v;
	}

	/**
	 * Null until readBody has run.
	 */
	Uuid getIpid ()
	{
		return this.ipid;
	}

	StringBindings getStringBindings ()
	{
		return this.stringBindings;
	}

	ResolveOxidRequest (long oxid)
	{
		this.oxid = oxid;
	}

	void writeBody (NDROutputStream out)
		throws java.io.IOException
	{
		out.beginStruct(decodeString(""));
		out.writeAlignedLong(this.oxid, decodeString(""), decodeString(""));
		out.writeWord(1, decodeString(""), decodeString(""));
		out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
		out.writeWord(7, decodeString(""), decodeString(""));
		out.endStruct();
	}

	void readBody (RpcChannel in)
		throws java.io.IOException
	{
		in.beginStruct(decodeString(""));
		// When this throws, stringBindings and ipid both stay null.
		if (in.readUnsignedInt(decodeString(""), decodeString("")) == 0x00000000)
		{
			RuntimeException ex = new RuntimeException (ErrorMessages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
			throw ex;
		}
		in.readUnsignedInt(decodeString(""), decodeString(""));
		this.stringBindings = new StringBindings (in);
		// Overrides any port produced by parsing, so callers always see 135.
		this.stringBindings.setPort (135);
		this.ipid = in.readUuid(decodeString(""), decodeString(""));
		in.readUnsignedInt(decodeString(""), decodeString(""));
		in.beginStruct(decodeString(""));
		// Both flag words are read and thrown away; ActivationRequest stores the equivalent words.
		in.readWord(decodeString(""), decodeString(""));
		in.readWord(decodeString(""), decodeString(""));
		in.endStruct();
		in.readUnsignedInt(decodeString(""), decodeString(""));
		in.endStruct();
	}

	int getOperation ()
	{
		int	v;

		v = 4;
		return v;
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
				case 0: key = 'X'; break;
				case 1: key = '&'; break;
				case 2: key = '@'; break;
				case 3: key = 'Z'; break;
				default: key = '^'; break;
			}
			ch[i] ^= key;
		}
		return new String (ch);
	}
}
