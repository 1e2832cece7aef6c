/*
 * An IOException that carries a numeric error code, which can be written to an NDR packet and read
 * back from one. writeTo and the RpcChannel constructor walk the same field order: a long, a short
 * and two bytes, then the error code. writeTo also adds a trailing zero long. Only the error code
 * is kept; the other fields are written as zeros and thrown away on reading.
 */
package com.lantelio.jintegra;

final class ProxyException extends java.io.IOException
{
    private long errorCode;
    
	long getErrorCode()
    {
        return errorCode;
    }
	ProxyException(long errorCode)
    {
        this.errorCode = errorCode;
    }

    void writeTo(NDROutputStream packet) throws java.io.IOException
    {
	    packet.begin( decodeString("")  );
        packet.writeLong( 0L, decodeString(""), decodeString("")     );
        packet.writeShort( 0, decodeString(""), decodeString("")        );
        packet.writeByte( 0, decodeString(""), decodeString("")  );
        packet.writeByte( 0, decodeString(""), decodeString("")  );
	    packet.writeLong( errorCode, decodeString(""), decodeString("")      );
	    packet.writeLong( 0L, decodeString(""), decodeString("")      );
        packet.end();
    }
    /**
     * Reads the four leading fields only to move past them. The trailing long that writeTo emits
     * is not read before end.
     */
    ProxyException(RpcChannel packet) throws java.io.IOException
    {
	    packet.begin( decodeString(""));
        packet.readLong( decodeString(""), decodeString("")            );
        packet.readShort( decodeString(""), decodeString("")               );
        packet.readByteAligned( decodeString(""), decodeString("")             );
        packet.readByteAligned( decodeString(""), decodeString("")             );
	    errorCode = packet.readLong( decodeString(""), decodeString("")   );
	    packet.end();
    }
    /**
     * XORs each character with one of five constants chosen by index mod 5; index 5 uses k4 again.
     */
    private static String decodeString(String value) 
    {
		char[] chars = value.toCharArray();
		int k0 = 79;
		int k1 = 63;
		int k2 = 36;
		int k3 = 32;
		int k4 = 106;

		for (int i = 0, len = chars.length; i < len; i++) 
        {
			char ch = chars[i];
	
			switch( i % 5)
			{
				case 0:
					ch ^= k4;
					break;
	
				case 1:
					ch ^= k3;
					break;
	
				case 2:
					ch ^= k2;
					break;
	
				case 3:
					ch ^= k1;
					break;
	
				default:
					ch ^= k0;
					break;
	
			}
			chars[i] = ch;
			}

		return new String(chars);
	}
}
