package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Implement DCOM FindConnectionPoint call.
 * [in] REFIID riid,
 * [out] IConnectionPoint** ppCP);
 */
class FindConnectionPoint extends Rpc
{

	Uuid iid;
	StdObjRef connectionPoint;

/**
 * Returns the IID String for the remote interface
 */
public String getRIIDString()
{
	return iid + "";
}
/**
 * return the connection point object reference
 */
StdObjRef getConnectionPoint()
{
	return connectionPoint;
}
/**
 * setting the connection point
 */
public void setConnectionPoint(StdObjRef connectionPoint)
{
	this.connectionPoint = connectionPoint;
}

FindConnectionPoint(Uuid iid)
{
	this.iid = iid;
}

String describe() 
{
	return decodeString("");
}

void writeBody(NDROutputStream out) throws IOException 
{
	final String block = decodeString("");
	out.begin(block);
	writeHeader(out);
	out.writeUuid(iid, decodeString(""));
	out.end();
}

void readBody(RpcChannel in) throws IOException 
{
	final String block = decodeString("");
	final String pointerBlock = decodeString("");
	final String type = decodeString("");
	final String field = decodeString("");
	in.begin(block);
	
	readResponse(in);
	// in this case we are passing back a PPCP
	in.begin(pointerBlock);
	if (in.readUnsignedInt(type, field) == 0)
	{
		// no PPCP in the response
		long hres = 0;
		try 
		{hres = in.readUnsignedInt(type, field);}
		catch (IOException error) 
		{}
		Log.logInfo(ErrorMessages.translate(ErrorMessages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT, Long.toString(hres)));
		throw new RuntimeException(ErrorMessages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT);
	}
	connectionPoint = new StdObjRef(false, in);
	in.end();
	in.end();
}

int getOperation() 
{
	return 4; // FIND_CONNECTION_POINT
}

final private static String decodeString(String source)
{
	char[] chars = source.toCharArray();
	for (int i = 0, k = chars.length; i < k; i++)
	{
		switch (i % 5)
		{
		case 0:
			chars[i] ^= 83;
			break;
		case 1:
			chars[i] ^= 115;
			break;
		case 2:
			chars[i] ^= 59;
			break;
		case 3:
			chars[i] ^= 115;
			break;
		default:
			chars[i] ^= 115;
			break;
		}
	}
	return new String(chars);
}

}
