package com.lantelio.jintegra;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;

public class GetJvmMoniker 
{
	//////////////////////////////////////////////////////////////////////////////

	/** Prints a moniker for the current Jvm, built from a marshalled StdObjRef,
	 * and copies it to the system clipboard unless that is disabled.
	 */

	public static void main(String[] args) throws Exception
	{
		String host = null;
		int port = 0;

		StringBindings sa = new StringBindings();
		if (args.length == 2)
		{
			host = args[0];
			port = ((Integer)Integer.valueOf(args[1])).intValue();
			sa.addStringBinding(7, new StringBuffer().append(host).append("").append(port).append("").toString());
		}
		else if (args.length == 1)
		{
			host = args[0];
			sa.addStringBinding(7, host);
		}
		else
		{
			System.out.println(ErrorMessages.HOST_NAME_AND_PORT_NUMBER_MISSING);
			return;
		}

		sa.addSecurityBinding(10, 65535, "");
	
		NDROutputStream out = new NDROutputStream(true, null);

		StdObjRef.writeObjRef
			( out,
			  ComClassInfo.IID_IDISPATCH,
			  4096L,
			  0L,
			  7021788454466775370L,
			  Jvm.objectId,
			  ComClassInfo.ACTIVATOR_IPID,
			  sa
			);

		byte[] bytes = out.toByteArray2();
		String s = ByteEncoder.encode(bytes);
		String moniker = new StringBuffer().append(decodeString("")).append(s).append("").toString();
		String moniker2;

		moniker2 = decodeString("") + decodeString("");
		moniker2 = moniker2 + host + decodeString("");
		if (port != 0) moniker2 = moniker2 + 
		decodeString("") + port + 
		decodeString("");
		else moniker2 = moniker2 + 
		decodeString("");
		moniker2 = moniker2 + 
		decodeString("");

		moniker2 = moniker2 + 
		decodeString("") + moniker + 
		decodeString("");

		moniker2 = moniker2 + 
		decodeString("");
		
		moniker2 = moniker2 + 
		decodeString("");

		System.out.println(moniker2);
		String moniker3 =
			decodeString("") + moniker + 
			decodeString("");
		moniker3 = moniker3 + 
			decodeString("");

		if (!SettingsReader.isClipboardDisabled())
		{
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(moniker3), null);
	
			System.out.println(decodeString(""));
		}
		else
		{
			System.out.println(decodeString(""));
		}
		System.exit(0);
	}

	//////////////////////////////////////////////////////////////////////////////

	public static String get(String host, int port) throws IOException 
	{
		StringBindings sa = new StringBindings();
		String localAddress = SettingsReader.getLocalAddress();
		if (localAddress != null)
			sa.addStringBinding(7, localAddress);
		else 
			sa.addStringBinding(7, new StringBuffer().append(host).append("").append(port).append("").toString());
		sa.addSecurityBinding(10, 65535, "");
	
		NDROutputStream out = new NDROutputStream(true, null);

		StdObjRef.writeObjRef
			( out,
			  ComClassInfo.IID_IDISPATCH,
			  4096L,
			  0L,
			  7021788454466775370L,
			  Jvm.objectId,
			  ComClassInfo.ACTIVATOR_IPID,
			  sa
			);

		byte[] bytes = out.toByteArray2();
		String s = ByteEncoder.encode(bytes);
		String moniker = new StringBuffer().append(decodeString("")).append(s).append("").toString();
		
		return moniker;
	}

	//////////////////////////////////////////////////////////////////////////////

	private static String decodeString(String source)
	{
		char[] chars = source.toCharArray();
		for (int i = 0, k = chars.length; i < k; i++)
		{
			switch (i % 5)
			{
			case 0:
				chars[i] ^= 120;
				break;
			case 1:
				chars[i] ^= 89;
				break;
			case 2:
				chars[i] ^= 26;
				break;
			case 3:
				chars[i] ^= 29;
				break;
			default:
				chars[i] ^= 10;
				break;
			}
		}
		return new String(chars);
	}
}
