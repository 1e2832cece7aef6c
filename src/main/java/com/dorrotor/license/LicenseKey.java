package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.f;

/**
 * 
 * Provides functions for creating and managing the license key.
 * 
 * @category Intratest.licensing
 * 
 **/

public class LicenseKey
{
	/**
	*
	* The license key
	* 
	*@category Intratest.licensing
	* 
	**/

	private String key = null;
	/**
	*
	* The secret used for encoding and decoding key information
	* 
	*@category Intratest.licensing
	* 
	**/

	private String secret = null;
	/**
	*
	* The product name
	* 
	*@category Intratest.licensing
	* 
	**/

	private String product = null;
	/**
	*
	* The expiry date of the key
	* 
	*@category Intratest.licensing
	* 
	**/

	private java.util.Date expiry = null;
	/**
	*
	* The version of the key
	* 
	*@category Intratest.licensing
	* 
	**/

	private int version = -1;
	/**
	*
	* Represents no value or null
	* 
	*@category Intratest.licensing
	* 
	**/

	private static final String EMPTY = "";
	/**
	*
	* This table is used to treat input characters as Base32 characters.
	* It is indexed by character value minus '2', and it returns -1 for
	* illegal characters and the corresponding Base32 symbol for
	* legal characters.
	* 
	*@category Intratest.licensing
	* 
	**/

	private static final byte[] DECODE_TABLE =
	{
		26,27,28,29,30,31,-1,-1,-1,-1,-1,-1,-1,-1,-1, 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,-1,-1,-1,-1,-1,-1,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25
	};
	/**
	*
	* LicenseKey constructor that is used to load an existing license key
	* 
	*@param	k String - Actual key
	*@param	s String - Secret
	*@category Intratest.licensing
	* 
	**/

	public LicenseKey(String k, String s) throws Exception
	{
		key = k;
		secret = s;
		if(isValid())
		{
			parse();
		}
	}
	/**
	*
	* LicenseKey default  constructor
	* 
	*@category Intratest.licensing
	* 
	**/

	public LicenseKey()
	{
	}
	/**
	*
	* Creates a new license key from given product name and secret.
	* 
	*@param	product String - Product name
	*@param	secret String - Secret key
	*@return LicenseKey
	*@category Intratest.licensing
	* 
	**/

	public static LicenseKey create(String product, String secret) throws Exception
	{
	   return generate(product, new java.util.Date(), secret);
	}
	/**
	*
	* Generates a license key for the given product, expiry date, and secret.
	* 
	*@param	product String - Product name
	*@param	expiry Date - Expiry date for the license key
	*@param	secret String - secret key
	*@return LicenseKey
	*@category Intratest.licensing
	* 
	**/

	public static LicenseKey generate(String product, java.util.Date expiry, String secret) throws Exception
	{
		int 
			i;
		byte[] 
			key = new byte[13];
		int 
			index = 0;
		
		
		
		
		
		
		
		
		product = product.toUpperCase();
		byte[] bytes = product.getBytes();
		for (i = 0; i < product.length(); i++) {
			int ch = bytes[i];
			if (ch < 65) {
				if (ch == 32) {
					ch = 90;
				} else {
					bytes[i] = 95;
					continue;
				}
			}
			if (ch > 90) {
				bytes[i] = 95;
				continue;
			}
		}
		product = new String(bytes);
		
		if (product.length() < 7) {
			String temp = product;
			for (i = 0; i < 7 - product.length(); i++) {
				temp = temp + " ";
			}
			product = temp;
		}
		
		
		byte[] prodbytes = new byte[(7*5 + 7) / 8];
		packBits(product, prodbytes, 7);
		
		
		for (i = 0; i < prodbytes.length; i++)
			key[index++] = prodbytes[i];
		
		
		int saltIndex = new java.security.SecureRandom().nextInt(1 << 13);
		key[index - 1] |= (byte)(saltIndex >> 8);
		key[index++] = (byte)(saltIndex);
		
		
		int expiryDate = (int)((expiry.getTime() - new java.util.GregorianCalendar(2000, 0, 00000000, 0, 0, 0).getTime().getTime()) / 1000 / 60);
		
		
		for (i = 0; i < 3; i++)
			key[index++] = (byte)(expiryDate >> (8 * (2 - i)));
		
		
		com.dorrotor.license.Acme.Crypto.i checksum = new com.dorrotor.license.Acme.Crypto.i();
		checksum.d(key, 0, 9);
		
		
		for (i = 0; i < 4; i++)
			key[index++] = checksum.d()[i];
		
		
		byte[] ekey = new byte[13];
		f bc = new f(secret);
		bc.c(key, 0, ekey, 0, 13);
		
		
		String k = encodeKey(ekey);
		
		return (new LicenseKey(k, secret));
	}
	/**
	*
	* Parse provided key.
	* 
	*@category Intratest.licensing
	* 
	**/

	private void parse() throws Exception
	{
		int 
			i;
		
		
		if (! isValid())
			throw new IllegalArgumentException(decodeString("")
								+ key
								+ decodeString(""));
		byte[] k = decodeKey(key);
		byte[] dkey = new byte[13];
		f bc = new f(secret);
		bc.d(k, 0, dkey, 0, 13);
		
		byte[] temp = new byte[(7*5 + 7) / 8];
		for (i = 0; i < temp.length; i++)
			temp[i] = dkey[i];
		temp[4] &= 0xE0; 
		
		product = encodeBits(temp, 7);
		
		version = ((dkey[4] << 8) & 0x1FFF) | (dkey[5] & 255);
		
		int ed = 0;
		for (i = 0; i < 3; i++)
			ed |= ((dkey[6 + i] & 255) << (8 * (2 - i)));
		
		expiry = new java.util.Date((new java.util.GregorianCalendar(2000, 0, 00000000, 0, 0, 0).getTime().getTime()) + (ed * 60L * 1000));
	}
	/**
	*
	* Tests if key is valid.
	* 
	*@return boolean
	*@category Intratest.licensing
	* 
	**/

	public boolean isValid() throws Exception
	{
		int 
			i;
		
		
		byte[] k = new byte[13];
		byte[] ekey = decodeKey(key);
		
		
		f bc = new f(secret);
		bc.d(ekey, 0, k, 0, 13);
		
		int digest = 0;
		for (i = 0; i < 4; i++)
			digest |= ((k[9 + i] & 255) << (8 * (3 - i)));
		
		com.dorrotor.license.Acme.Crypto.i checksum = new com.dorrotor.license.Acme.Crypto.i();
		checksum.d(k, 0, 9);
		
		int digest2 = 0;
		for (i = 0; i < 4; i++)
			digest2 |= ((checksum.d()[i] & 255) << (8 * (3 - i)));
		
		return (digest == digest2);
	}
	/**
	*
	* Package product string in 5-bit groups.
	* 
	*@param	source String - Source
	*@param	result byte[] - Result
	*@param	size int - Size
	*@return int
	*@category Intratest.licensing
	* 
	**/

	private static int packBits(String source, byte[] result, int size)
	{
		int 
			i;
		int bitIndex = 0;
		byte[] bytes = source.getBytes();
		for (i = 0; i < size; i++) {
			byte value = bytes[i];
			if (value == 32)
				value = 26;
			else
				value -= 65;
		
			if ((bitIndex % 8) <= 3) {
				result[bitIndex / 8] |= (value << (3 - (bitIndex % 8)));
			} else {
				result[bitIndex / 8] |= (value >> ((bitIndex % 8) - 3));
				result[bitIndex / 8 + 1] = (byte) (value << (11 - (bitIndex % 8)));
			}
		
			bitIndex += 5;
		}
		return (bitIndex % 8);
	}
	/**
	*
	* Opposite of the pack function.
	* 
	*@param	bytes byte[] - Bytes
	*@param	size int - Size
	*@return String
	*@category Intratest.licensing
	* 
	**/

	private static String encodeBits(byte[] bytes, int size)
	{
		int 
			i;
		byte[] result = new byte[size];
		int bitIndex = 0;
		for (i = 0; i < result.length; i++) {
			int value;
			if ((bitIndex % 8) <= 3)
				value = ((bytes[bitIndex / 8] >>> (3 - (bitIndex % 8))) & 31);
			else
				value = (((bytes[bitIndex / 8] & (255 >>> (bitIndex % 8))) << ((bitIndex % 8) - 3)) | (((bitIndex / 8 + 1 >= bytes.length ? 0 : (bytes[bitIndex / 8 + 1] & 255)) >>> (11 - (bitIndex % 8)))));
		
			result[i] = (byte) (value + 65);
			if (result[i] == 65 + 26)
				result[i] = 32;
		
			bitIndex += 5;
		}
		return (new String(result));
	}
	/**
	* 	Returns the key string.
	*@return String
	*@category Intratest.licensing
	* 
	**/

	public String toString()
	{
		return (key);
	}
	/**
	*	Returns product name
	*@return String
	*@category Intratest.licensing
	* 
	**/

	public String getProduct()
	{
		return (product);
	}
	/**
	*
	* Returns version of key
	*@return int
	*@category Intratest.licensing
	* 
	**/

	public int getVersion()
	{
		return (version);
	}
	/**
	*
	* Returns expiry date of the key
	*@return Date
	*@category Intratest.licensing
	* 
	**/

	public java.util.Date getExpiry()
	{
		return (expiry);
	}
	/**
	*
	* Converts byte array to a string representation of the key.
	* 
	*@param	key byte[] - Key in byte form
	*@return String
	*@category Intratest.licensing
	* 
	**/

	private static String encodeKey(byte key[])
	{
		int 
			len = (key.length * 8 + 4) / 5,
			i = 0,
			junk;
		StringBuffer
			result = new StringBuffer(len);
		int bits;
		while (i < key.length) {
			
			bits = key[i++]&255;
			result.append(decodeString("").charAt(bits >> 3));
			bits = (bits & 7) << 2;
			
			if (i >= key.length) {
				result.append(decodeString("").charAt(bits));
				break;
			}
			junk = key[i++]&255;
			result.append(decodeString("").charAt(bits | (junk >> 6)));
		
			result.append(decodeString("").charAt((junk>>1)&31));
		
			bits = (junk&1) << 4;
		
			if (i >= key.length) {
				result.append(decodeString("").charAt(bits));
				break;
			}
		
			junk = key[i++]&255;
			result.append(decodeString("").charAt(bits | (junk >> 4)));
			bits = (junk&15) << 1;
		
			if (i >= key.length) {
				result.append(decodeString("").charAt(bits));
				break;
			}
		
			junk = key[i++]&255;
			result.append(decodeString("").charAt(bits | (junk >> 7)));
			result.append(decodeString("").charAt((junk>>2)&31));
			bits = (junk&3) << 3;
		
			if (i >= key.length) {
				result.append(decodeString("").charAt(bits));
				break;
			}
		
			junk = key[i++]&255;
			result.append(decodeString("").charAt(bits |(junk >> 5)));
			result.append(decodeString("").charAt(junk&31));
		
		}
		
		return (result.toString());
	}
	/**
	*
	* Converts key string to a byte array usable by parse and isValid functions.
	*
	*@param	k - String - Key
	*@return byte[]
	*@category Intratest.licensing
	*@exception IllegalArgumentException----when supplied with an invalid string
	*
	**/

	private static byte[] decodeKey(String k) throws IllegalArgumentException
	{
		int 
			byteSize = 0,
			symIndex = 0, 
			byteIndex = 0, 
			junk;
		byte bits;
		
		
		switch(k.length() % 8) {
		case 1:
		case 3:
		case 6:
			throw new IllegalArgumentException(decodeString(""));
		default:
			byteSize = k.length()*5 /8;
			break;
		}
		
		byte bytes[] = new byte[byteSize];
		while (symIndex < k.length()) {
			
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			
			bits = (byte)(junk << 3);
		
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			bytes[byteIndex++] = (byte) (bits | (junk >> 2));
			bits = (byte)((junk&3)<<6);
		
			if (symIndex >= k.length()) {
				if (bits != 0)
					throw new IllegalArgumentException(decodeString(""));
				break;
			}
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			bits |= (byte) (junk << 1);
		
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			bytes[byteIndex++] = (byte)(bits | (junk >> 4));
			bits = (byte)((junk&15)<<4);
		
			if (symIndex >= k.length()) {
				if (bits != 0)
					throw new IllegalArgumentException(decodeString(""));
				break;
			}
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			bytes[byteIndex++] = (byte)(bits | (junk >> 1));
			bits = (byte)((junk&1)<<7);
		
			if (symIndex >= k.length()) {
				if (bits != 0)
					throw new IllegalArgumentException(decodeString(""));
				break;
			}
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			bits |= (byte)(junk << 2);
		
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			bytes[byteIndex++] = (byte)(bits | (junk >> 3));
			bits = (byte)((junk&7)<<5);
		
			if (symIndex >= k.length()) {
				if (bits != 0)
					throw new IllegalArgumentException(decodeString(""));
				break;
			}
			junk = k.charAt(symIndex++) - '2';
			if (junk < 0 || junk >= LicenseKey.DECODE_TABLE.length)
				throw new IllegalArgumentException(decodeString(""));
			junk = LicenseKey.DECODE_TABLE[junk];
			if (junk == -1)
				throw new IllegalArgumentException(decodeString(""));
			bytes[byteIndex++] = (byte)(bits | junk);
		
		}
		
		return (bytes);
	}
	/**
	*	xors each char with a key that repeats every five characters
	*
	*@param	blah - String to decode
	*@return String
	*@category Intratest.licensing
	* 
	**/

	private static String decodeString(String blah) {
		char[] chars = blah.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
				case 0: chars[i] ^= 39;
					break;
				case 1: chars[i] ^= 24;
					break;
				case 2: chars[i] ^= 23;
					break;
				case 3: chars[i] ^= 103;
					break;
				default:
					chars[i] ^= 64;
					break;
			}
		}
		return new String(chars);
	}
}
