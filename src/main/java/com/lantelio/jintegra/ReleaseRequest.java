/*
 * ReleaseRequest sends a list of ipid and count pairs under operation 5. The pairs come from a
 * caller's table or from a single pair. The reply part is read by readResponse and nothing more is
 * kept.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Hashtable;

class ReleaseRequest extends Rpc
{
	Hashtable		refCounts;

	/**
	 * Stores the caller's table itself, so changes made before writeBody runs are sent.
	 */
	ReleaseRequest (Hashtable refCounts)
	{
		this.refCounts = refCounts;
	}

	ReleaseRequest (Uuid ipid, int count)
	{
		this.refCounts = new Hashtable ();
		this.refCounts.put(ipid, new RefCount (count));
	}

	String describe ()
	{
		return decodeString("");
	}

	void writeBody (NDROutputStream out)
		throws java.io.IOException
	{
		Enumeration	keys;
		int	listLen;

		out.beginStruct(decodeString(""));
		writeHeader (out);
		// The entry count is written twice, first as a word and then as an int. For example, two
		// entries produce 2, 2, then two groups of uuid, count, 0.
		listLen = this.refCounts.size();
		out.writeWord(listLen, decodeString(""), decodeString(""));
		out.writeUnsignedInt(listLen, decodeString(""), decodeString(""));
		out.beginStruct(decodeString(""));
		// Hashtable enumeration order is not defined, so the order of entries on the wire can
		// vary. Keys must be Uuid and values RefCount, or the casts throw.
		for (keys = this.refCounts.keys();keys.hasMoreElements();)
		{
			Uuid	ipid;
			RefCount	refCount;
			int	refs;
			ipid = (Uuid)keys.nextElement();
			refCount = (RefCount)this.refCounts.get(ipid);
			refs = refCount.count;
			out.writeUuid(ipid, decodeString(""));
			out.writeUnsignedInt(refs, decodeString(""), decodeString(""));
			out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		}
		out.endStruct();
		out.endStruct();
	}

	void readBody (RpcChannel in)
		throws java.io.IOException
	{
		in.beginStruct(decodeString(""));
		readResponse (in);
		in.endStruct();
	}

	int getOperation ()
	{
		return 5;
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
				case 0: key = '\177'; break;
				case 1: key = 'L'; break;
				case 2: key = '%'; break;
				case 3: key = '\''; break;
				default: key = ' '; break;
			}
			ch[i] ^= key;
		}
		return new String (ch);
	}
}
