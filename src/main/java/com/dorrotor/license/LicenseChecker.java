/*
 * Base for license checks: subclasses implement doCheck and can use the helpers to look at the
 * current call stack or measure time since a stored date. captureStack must run before
 * containsLine, which searches only the lines kept in stackLines by the last capture. Dates are
 * passed as strings of milliseconds since the epoch.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *<p>Title: LicenseChecker</p>
 *<p>Description: Base license checker class</p>
 */
 abstract class LicenseChecker {
	protected Vector stackLines = new Vector();
	protected String lineSeparator = "";
	/**
	 * lineSeparator becomes "\n" only if reading the system property throws; the property's value
	 * is not stored.
	 */
	protected LicenseChecker() {
		try
		{
			System.getProperty(xorDecode(""));
		}
		catch(Exception e){lineSeparator="\n";};
	}

	public abstract boolean doCheck(StringBuffer errMsg,StringBuffer additionalInfo);

	/**
	 * A new exception made here prints the callers of captureStack; old lines are cleared first so
	 * each capture replaces the last.
	 */
	protected void captureStack()
	{
		stackLines.removeAllElements();
		Exception ex = new Exception();
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(bOut);
		ex.fillInStackTrace();
		ex.printStackTrace(pw);
		pw.flush();
		splitLines(bOut.toString());
	}

	private void splitLines(String lines) {

		// Each character of lineSeparator acts as a delimiter, and the tokenizer skips empty
		// lines.
		StringTokenizer tl = new StringTokenizer(lines,this.lineSeparator);

		while(tl.hasMoreTokens())
		{

			String ln = tl.nextToken();
			stackLines.addElement(ln);
		}
	}

	protected boolean containsLine(String toMatch)
	{
		// A line matches when it equals toMatch or contains it at a scanned start position; lines
		// shorter than toMatch are skipped.
		for (int i=0;i<stackLines.size();i++)
		{
			String testStr = (String)stackLines.elementAt(i);
			if(testStr.equals(toMatch)) return true;
			int len = toMatch.length();
			if(len>testStr.length()) continue;
			for(int pos=0;pos<testStr.length()-toMatch.length()-1;pos++)
			{
				if(testStr.substring(pos,toMatch.length()+pos).equals(toMatch)) return true;
			}
		}
		return false;
	}

	protected boolean isExpired(String dt,int days)
	{
		try
		{
		// The age is compared in seconds, so 7 days allows 604800; a future date gives a negative
		// age and is not expired, while an unparseable string is logged and counts as expired.
		Date dt1 = new Date(Long.parseLong(dt));
		long milliDiff = new Date().getTime() - dt1.getTime();
		milliDiff/=1000l;
		 if(milliDiff > (days*24*60*60))
			return true; // expired
		 else return false; // not expired;
		}
		catch (Exception dtE)
		{
			JintegraHelpers.logError(dtE);
			return true;
		}
	}
	
	protected int daysSince(String dt)
	{
		try
		{
		// Whole days are truncated toward zero, so 36 hours gives 1; a non-numeric string is
		// logged and gives 0.
		Date dt1 = new Date(Long.parseLong(dt));
		long milliDiff = new Date().getTime() - dt1.getTime();
		milliDiff/=1000l;milliDiff/=60l;
		milliDiff/=60l;milliDiff/=24l;
		return (int)milliDiff;
		} catch (NumberFormatException nfe)
		{
			JintegraHelpers.logError(nfe);
			return 0;
		}
	}

	private static String xorDecode(String source)
	{
		char[] cArr = source.toCharArray();
		int len = cArr.length;

		for (int i = 0; i < len; i++)
			switch (i % 5)
			{
				case 0:
					cArr[i] = (char)(cArr[i] ^ 117);
					break;
				case 1: 
					cArr[i] = (char)(cArr[i] ^ 27);
					break;
				case 2: 
					cArr[i] = (char)(cArr[i] ^ 121);
					break;
				case 3: 
					cArr[i] = (char)(cArr[i] ^ 10);
					break;
				default:
					cArr[i] = (char)(cArr[i] ^ 93);
					break;
			}

		return new String(cArr);
	}
}
