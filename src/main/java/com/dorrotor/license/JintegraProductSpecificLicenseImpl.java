/*
 * Holds the fields of one product license and fills them by walking the license text token by
 * token, where a token's position decides what it means: product check, license type with an
 * optional seat count, issue date, check value, then usage limit. parseLicense must run before
 * toString, because toString reads issueDate as a millisecond count. Some license types and limits
 * are also recorded through static Container.put calls. xorDecode turns each encoded literal into
 * the text used for messages, keys and comparisons.
 */
package com.dorrotor.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <p>Title: JintegraProductSpecificLicense</p>
 * <p>Description: Used to extract an inner ProductSpecificLicense
 *   from an inner text license.</p>
 */
class JintegraProductSpecificLicenseImpl
{
    protected String productName = "";
    protected String productVersion = "";
    protected String vendorName = "";
    protected String platform = "";
    protected JintegraLicenseStruct licenseData = new JintegraLicenseStruct();
    protected String customerName = "";
    protected String serialNumber = "";
    protected String licenseText = "";
    protected int seatCount = 0;
    protected int checksum = 0;

    protected JintegraProductSpecificLicenseImpl(){};

    /**
     * Parses a license and stores the information it contains.
     * @param licenseText a String representing the license
     */
    protected void parseLicense(String licenseText)
    {
        // The raw text is kept so it stays available after parsing.
        this.licenseText = licenseText;

        StringTokenizer lines = new StringTokenizer(this.licenseText, "");

        // i starts at 1 and rises with each token, so the switch case is the token's position;
        // tokens after the fifth reach the default case and are ignored.
        int i=1;

        // steping though token by token
        for (Enumeration e = lines ; e.hasMoreElements() ;i++)
        {
            String currLine = (String)e.nextElement();

            switch(i)
            {
                case 1: // productFamily check
                    // The first token must equal the hash of productName and productVersion as
                    // they stand when parsing runs, so text for another product or version throws
                    // a LicenseException before any other field is set.
                    if(!currLine.equals(JintegraHelpers.hashString(productName + "" + productVersion)) )
                        throw new LicenseException(xorDecode(""));
                    break;
                case 2: // type of license, optionally followed by a seat count
				// numTabs first holds the code of the token's first character; only a code of 84
				// makes the token be split into a type and a seat count.
				int numTabs = currLine.charAt(0);
				if(numTabs==84)
				{
					StringTokenizer tl = new StringTokenizer(currLine,"");
	   				   // The first sub-token replaces currLine as the bare type and the second is
	   				   // read as the seat count; a non-numeric count leaves seatCount at 0, and
	   				   // later sub-tokens are ignored.
	   				   for (int v = 1 ; tl.hasMoreTokens(); v++)
					   {
						String t1 = (String)tl.nextToken();
						if(v==1) currLine = t1;
						if(v==2) 
						{
							try
							{ 
								seatCount = (new Integer(t1)).intValue();
							} 
							catch (Exception e1){}
						}
						
					   }
				}
                            this.licenseData.licenseType = currLine;	
                            // numTabs is reused as a flag, reset to 0 and set to 1 only for one
                            // matching type, which then adds a marker entry to Container.
                            numTabs = 0;

						if(currLine.equalsIgnoreCase(xorDecode("")))
							numTabs = 1;

						if(numTabs==1)
							Container.put(xorDecode(""),new Object());
						break;
                case 3: // license date, either in milliseconds or as a long US date
                            // A token that parses as a long is already a millisecond count and is
                            // kept as it is.
                            this.licenseData.issueDate = currLine;
							try
                            {
                                    Long.parseLong(currLine);
                            }
                            catch(NumberFormatException nfe)
                            {
                                try
			                    {
				                    // Otherwise the token is tried as a long-style US date and
				                    // stored as its millisecond value; if that also fails the raw
				                    // text stays, and toString will then throw
				                    // NumberFormatException.
				                    Date dt = DateFormat.getDateInstance(DateFormat.LONG, Locale.US).parse(currLine);
                                    this.licenseData.issueDate = dt.getTime()+"";						
			                    }
                                catch(Exception ne)	
                                {
			                    }
                            }
                            break;
                case 4:
                    this.licenseData.checkValue = currLine;
                    checksum = JintegraHelpers.parseLeadingInt(licenseData.checkValue);
                    break;
                case 5: // usage limit
							int licenseOffset = 0;
                            // For two matching types the fifth token is not read: the limit
                            // becomes Integer.MAX_VALUE both in the field and in Container, and
                            // the case ends early.
                            if(licenseData.licenseType.equalsIgnoreCase(xorDecode("")) ||
							licenseData.licenseType.equalsIgnoreCase(xorDecode("")))
                            {
                                Container.put(xorDecode(""),new Object());
                                Container.put(xorDecode(""),new Integer(Integer.MAX_VALUE));
                                Container.put(xorDecode(""),new Object());
                                this.licenseData.usageLimit = Integer.MAX_VALUE;
                                break;
                            }

                            try
                            {
						// A matching token marks the limit as unlimited in Container only, leaving
						// licenseData.usageLimit unchanged; the break inside the try leaves the
						// switch.
						if(currLine.equalsIgnoreCase(""))
						{
							licenseOffset = Integer.MAX_VALUE;
							Container.put(xorDecode(""),new Object());
							Container.put(xorDecode(""),new Integer(Integer.MAX_VALUE));
							break;
						}
						licenseOffset = (new Integer(currLine)).intValue();
			                        // Limits under 1000 are raised, so a token of 250 stores 1000
			                        // while 5000 stays 5000; a non-numeric token is swallowed and
			                        // leaves the limit unchanged.
			                        if (licenseOffset<1000) licenseOffset = 1000;
						this.licenseData.usageLimit = licenseOffset;
						Container.put(xorDecode(""),new Integer(licenseOffset));
                            }
			                    catch(Exception en){}
							break;
                default:
                    break;
            }
        }



    }

    public String toString()
    {
        // The date prints in the default locale's long format, unlike parsing, which uses the US
        // locale.
        Date dt = new Date(Long.parseLong(licenseData.issueDate));
        String res="";
        res+=xorDecode("")+productName;
        res+=xorDecode("")+ productVersion;
        res+=xorDecode("")+ DateFormat.getDateInstance(DateFormat.LONG).format(dt);
        res+=xorDecode("")+ licenseData.licenseType;
	// The seat count shows only when case 2 found a positive count, and the usage limit only for
	// one license type.
	if(seatCount>0) res+=xorDecode("")+ seatCount;
        res+=xorDecode("")+ licenseData.checkValue;
	if(licenseData.licenseType.equals(xorDecode("")))
		res+=xorDecode("")+ licenseData.usageLimit+ xorDecode("");
        return res;
    }

	/**
	 * Each char is XORed with one of five keys chosen by its index mod 5, so the length is kept
	 * and applying it twice returns the input.
	 */
	private static String xorDecode(String source)
	{
		char[] cArr = source.toCharArray();
		int len = cArr.length;

		for (int i = 0; i < len; i++)
			switch (i % 5)
			{
				case 0:
					cArr[i] = (char)(cArr[i] ^ 43);
					break;
				case 1: 
					cArr[i] = (char)(cArr[i] ^ 110);
					break;
				case 2: 
					cArr[i] = (char)(cArr[i] ^ 20);
					break;
				case 3: 
					cArr[i] = (char)(cArr[i] ^ 125);
					break;
				default:
					cArr[i] = (char)(cArr[i] ^ 9);
					break;
			}

		return new String(cArr);
	}
}
