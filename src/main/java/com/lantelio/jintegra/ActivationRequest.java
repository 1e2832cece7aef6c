/*
 * ActivationRequest sends an interface ID (ipid) and a requested interface ID (iid), then parses
 * the reply into an oxid, optional string bindings, a result ipid, two flag words, a status and an
 * object reference. The getters return these values. They are null or zero until readBody has
 * finished. writeBody picks one of two request layouts using a flag that is read once, when the
 * class loads. A nonzero status in the reply stops parsing with an AutomationException, so the
 * fields read after it stay unset.
 */
package com.lantelio.jintegra;

class ActivationRequest extends Rpc
{
	private	Uuid			ipid;
	private	Uuid			iid;
	private	Uuid			resultIpid;
	private	long			oxid;
	private	StdObjRef		objRef;
	private	StringBindings	stringBindings;

	/**
	 * Evaluated once in the static initializer, so a setting change after the class loads does not
	 * switch layouts for later requests.
	 */
	private	static	boolean	legacyFormat = SettingsReader.isLegacyActivationFormat ();

	long getOxid ()
	{
		return this.oxid;
	}

	Uuid getResultIpid ()
	{
		return this.resultIpid;
	}

	StdObjRef getObjRef ()
	{
		return this.objRef;
	}

	StringBindings getStringBindings ()
	{
		return this.stringBindings;
	}

	/**
	 * Only the request fields are set here; the response fields are filled in by readBody.
	 */
	ActivationRequest (Uuid ipid, Uuid iid)
	{
		this.ipid = ipid;
		this.iid = iid;
	}

	String describe ()
	{
		String	v;

		v = decodeString("");
		return v;
	}

	/**
	 * Differs from the newer layout in writeBody: two nested structs of two zeros replace two flat
	 * zeros, -1 replaces 0, there is no call-id slot, and the trailing 1 and 7 sit in their own
	 * struct.
	 */
	void writeLegacyRequest (NDROutputStream out)
		throws java.io.IOException
	{
		int	basisType;
		AuthBase	authBase;

		out.beginStruct(decodeString(""));
		writeHeader (out);
		out.writeUuid(this.ipid, decodeString(""));
		out.beginStruct(decodeString(""));
		out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		out.endStruct();
		out.beginStruct(decodeString(""));
		out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		out.endStruct();
		authBase = AuthBase.getDefault();
		// A missing default auth falls back to level 1; writeBody instead tests for a NullAuth
		// instance.
		basisType = authBase == null ? 1 : authBase.getLevel();
		out.writeUnsignedInt(basisType, decodeString(""), decodeString(""));
		out.writeUnsignedInt(-1L, decodeString(""), decodeString(""));
		out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
		out.writeUuid(this.iid, decodeString(""));
		out.writeWord(1, decodeString(""), decodeString(""));
		out.beginStruct(decodeString(""));
		out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
		out.writeWord(7, decodeString(""), decodeString(""));
		out.endStruct();
	}

	void writeBody (NDROutputStream out)
		throws java.io.IOException
	{
		int	basisType;
		AuthBase	authBase;

		if (legacyFormat) {
			writeLegacyRequest (out);
			return;
		}
		out.beginStruct(decodeString(""));
		writeHeader (out);
		out.writeUuid(this.ipid, decodeString(""));
		out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		authBase = AuthBase.getDefault();
		basisType = authBase instanceof NullAuth ? 1 : authBase.getLevel();
		out.writeUnsignedInt(basisType, decodeString(""), decodeString(""));
		out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
		// The value comes from the output stream's nextCallId, so it is tied to the stream rather
		// than to this request.
		out.writeUnsignedInt(out.nextCallId(), decodeString(""), decodeString(""));
		out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
		out.writeUuid(this.iid, decodeString(""));
		out.writeWord(1, decodeString(""), decodeString(""));
		out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
		out.writeUnsignedInt(7L, decodeString(""), decodeString(""));
		out.endStruct();
	}

	/**
	 * Reads must follow the reply layout in exactly this order, because each read advances the
	 * channel.
	 */
	void readBody (RpcChannel in)
		throws java.io.IOException, AutomationException
	{
		long	scmStatus;

		in.beginStruct(decodeString(""));
		readResponse (in);
		this.oxid = in.readAlignedLong(decodeString(""), decodeString(""));
		// A nonzero value marks that bindings are present; one more int is skipped before
		// StringBindings parses itself from the channel.
		if (in.readUnsignedInt(decodeString(""), decodeString("")) != 0x00000000)
		{
			in.readUnsignedInt(decodeString(""), decodeString(""));
			this.stringBindings = new StringBindings (in);
		}
		this.resultIpid = in.readUuid(decodeString(""), decodeString(""));
		in.readUnsignedInt(decodeString(""), decodeString(""));
		in.beginStruct(decodeString(""));
		// These fields are declared at the end of the class and are set only here.
		this.dataFlags = in.readWord(decodeString(""), decodeString(""));
		this.extraFlags = in.readWord(decodeString(""), decodeString(""));
		in.endStruct();
		scmStatus = in.readUnsignedInt(decodeString(""), decodeString(""));
		// The oxid, resultIpid and stringBindings are already set at this point, but objRef stays
		// null when this throws.
		if (scmStatus != 0)
			throw new AutomationException (scmStatus);
		in.readUnsignedInt(decodeString(""), decodeString(""));
		in.readUnsignedInt(decodeString(""), decodeString(""));
		this.objRef = new StdObjRef (false, in);
		in.readUnsignedInt(decodeString(""), decodeString(""));
		in.readUnsignedInt(decodeString(""), decodeString(""));
		in.endStruct();
	}

	/**
	 * Operation number 0 for this request type.
	 */
	int getOperation ()
	{
		int	v;

		v = 0;
		return v;
	}

	int dataFlags;
	int extraFlags;

	/**
	 * XORs each char with one of five key chars chosen by index mod 5, so index 7 uses the case 2
	 * key; running it twice gives back the input.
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
				case 0: key = 'd'; break;
				case 1: key = '\n'; break;
				case 2: key = 'S'; break;
				case 3: key = '\f'; break;
				default: key = 't'; break;
			}
			ch[i] ^= key;
		}
		return new String (ch);
	}
}
