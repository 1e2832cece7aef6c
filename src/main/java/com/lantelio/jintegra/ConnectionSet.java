/*
 * Holds a set of added and deleted 64-bit ids under a set id and a sequence number, and can encode
 * or decode it as a request and also as a reply. writeBody and readFrom mirror each other: a
 * header with the set id, the sequence and both counts, then each list as a referent id and a size
 * followed by its ids. readBody reads a reply's set id, backoff factor and status, and
 * writeResponse writes that layout with the backoff set to zero.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class ConnectionSet extends Rpc
{
	public Vector getAdd()
	{
		return this.added;
	}

	public Vector getDel()
	{
		return this.deleted;
	}

	long getSetId()
	{
		return this.setId;
	}

	void setSetId(long setId)
	{
		this.setId = setId;
	}

	/**
	 * The caller's vectors are stored as given, so the caller's later changes to them show through
	 * getAdd and getDel.
	 */
	ConnectionSet(Vector added, Vector deleted, long setId, int sequence)
	{
		this.added = added;
		this.deleted = deleted;
		this.setId = setId;
		this.sequence = sequence;
	}

	/**
	 * Starts with empty lists, and setId and sequence stay zero until they are set or read.
	 */
	ConnectionSet()
	{
		this.added = new Vector();
		this.deleted = new Vector();
	}

	String describe()
	{
		return decode2("");
	}

	void readFrom(RpcChannel in) throws IOException
	{
		in.setMode(true);
		in.begin(decode2(""));
		// Fresh vectors, so a reused object does not append to the ids of an earlier read.
		this.added = new Vector();
		this.deleted = new Vector();
		this.setId = in.readHyper(decode2(""), decode2(""));
		this.sequence = in.readShort(decode2(""), decode2(""));
		// Only these short counts decide how many ids each loop reads. The two longs that come
		// before each list are read and dropped.
		int addSize = in.readShort(decode2(""), decode2(""));
		int delSize = in.readShort(decode2(""), decode2(""));
		in.readLong(decode2(""), decode2(""));
		in.readLong(decode2(""), decode2(""));
		in.begin(decode2(""));

		for (int i = 0; i < addSize; i++)
		{
			long id = in.readHyper(decode2(""), decode2(""));
			this.added.addElement(new Long(id));
		}

		in.end();
		in.readLong(decode2(""), decode2(""));
		in.readLong(decode2(""), decode2(""));
		in.begin(decode2(""));
		in.begin(decode2(""));

		for (int i = 0; i < delSize; i++)
		{
			long id = in.readHyper(decode2(""), decode2(""));
			this.deleted.addElement(new Long(id));
		}

		in.end();
		in.end();
	}

	void writeBody(NDROutputStream out) throws IOException
	{
		out.begin(decode2(""));
		out.writeHyper(this.setId, decode2(""), decode2(""));
		out.writeShort(this.sequence, decode2(""), decode2(""));
		// Each count is written as a short. For example, two added and one deleted give shorts 2
		// and 1, then a referent id, 2 and two hypers, then a referent id, 1 and one hyper.
		out.writeShort(this.added.size(), decode2(""), decode2(""));
		out.writeShort(this.deleted.size(), decode2(""), decode2(""));
		// Each list starts with a new referent id from the stream and repeats its size. These are
		// the two longs that readFrom skips before each list.
		out.writeLong(out.nextReferentId(), decode2(""), decode2(""));
		out.writeLong(this.added.size(), decode2(""), decode2(""));
		out.begin(decode2(""));

		Enumeration add = this.added.elements();
		while (add.hasMoreElements())
		{
			out.writeHyper(((Long) add.nextElement()).longValue(), decode2(""), decode2(""));
		}

		out.end();
		out.writeLong(out.nextReferentId(), decode2(""), decode2(""));
		out.writeLong(this.deleted.size(), decode2(""), decode2(""));

		out.begin(decode2(""));

		Enumeration del = this.deleted.elements();
		while (del.hasMoreElements())
		{
			out.writeHyper(((Long) del.nextElement()).longValue(), decode2(""), decode2(""));
		}

		out.end();
		out.end();
	}

	void readBody(RpcChannel in) throws IOException
	{
		in.begin(decode2(""));
		this.setId = in.readHyper(decode2(""), decode2(""));
		// The backoff factor and status are only stored in fields, and this class does nothing
		// further with them.
		this.backoffFactor = in.readShort(decode2(""), decode2(""));
		this.status = in.readLong(decode2(""), decode2(""));
		in.end();
	}

	void writeResponse(NDROutputStream out, long status) throws IOException
	{
		out.begin(decode2(""));
		out.writeHyper(this.setId, decode2(""), decode2(""));
		// The backoff factor is always written as zero.
		out.writeShort(0, decode2(""), decode2(""));
		out.writeLong(status, decode2(""), decode2(""));
		out.end();
	}

	int getOperation()
	{
		return 2;
	}

	int sequence;
	long status;
	int backoffFactor;
	long setId;
	Vector added;
	Vector deleted;
	
	// Decodes an XOR-obfuscated string literal.
	private static String decode2(String ss)
	{
		char[] iArr = ss.toCharArray();
		int iArrLength = iArr.length;
		for ( int i=0 ; i < iArrLength; i++ )
		{
			int v = iArr[i];
			switch (i % 5)
			{
			case 0 : v = v ^ 99; break;
			case 1 : v = v ^ 25; break;
			case 2 : v = v ^ 120; break;
			case 3 : v = v ^ 118; break;
			default: v = v ^ 46; break;
			}
			iArr[i] = (char) v;
		}
		return new String(iArr);
	}
}
