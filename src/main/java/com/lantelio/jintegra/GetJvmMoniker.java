/*
 * Builds a text moniker that refers to this JVM's IDispatch object. A string binding and a
 * security binding go into StringBindings, StdObjRef.writeObjRef marshals the reference into an
 * NDROutputStream, and ByteEncoder turns the bytes into text with fixed affixes. main does this
 * from command-line arguments, prints it with usage text, and copies it to the clipboard unless
 * settings disable that. get returns the same kind of moniker, preferring a configured local
 * address.
 */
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

		StringBindings bindings = new StringBindings();
		// Two arguments give host and port; one gives host alone and leaves port at 0. A
		// non-numeric port makes Integer.valueOf throw out of main, and any other argument count
		// prints a message and returns.
		if (args.length == 2)
		{
			host = args[0];
			port = Integer.valueOf(args[1]).intValue();
			bindings.addStringBinding(StringBindings.STRING_BINDING_ID, new StringBuffer().append(host).append("").append(port).append("").toString());
		}
		else if (args.length == 1)
		{
			host = args[0];
			bindings.addStringBinding(StringBindings.STRING_BINDING_ID, host);
		}
		else
		{
			System.out.println(ErrorMessages.HOST_NAME_AND_PORT_NUMBER_MISSING);
			return;
		}

		bindings.addSecurityBinding(10, 65535, "");
	
		NDROutputStream out = new NDROutputStream(true, null);

		// These arguments match those in get, so both paths marshal the same reference and differ
		// only in their bindings.
		StdObjRef.writeObjRef
			( out,
			  ComClassInfo.IID_IDISPATCH,
			  4096L,
			  0L,
			  OxidRequestHandler.localOxid,
			  Jvm.objectId,
			  ComClassInfo.ACTIVATOR_IPID,
			  bindings
			);

		byte[] bytes = out.toByteArray2();
		String encoded = ByteEncoder.encode(bytes);
		String moniker = new StringBuffer().append(decodeString("")).append(encoded).append("").toString();
		String printed;

		printed = decodeString("") + decodeString("");
		printed = printed + host + decodeString("");
		// Port text is added only when a port was given, since port stays 0 in the one-argument
		// case.
		if (port != 0) printed = printed + 
		decodeString("") + port + 
		decodeString("");
		else printed = printed + 
		decodeString("");
		printed = printed + 
		decodeString("");

		printed = printed + 
		decodeString("") + moniker + 
		decodeString("");

		printed = printed + 
		decodeString("");
		
		printed = printed + 
		decodeString("");

		System.out.println(printed);
		String clipboardText =
			decodeString("") + moniker + 
			decodeString("");
		clipboardText = clipboardText + 
			decodeString("");

		if (!SettingsReader.isClipboardDisabled())
		{
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboardText), null);
	
			System.out.println(decodeString(""));
		}
		else
		{
			System.out.println(decodeString(""));
		}
		// System.exit ends the process even if non-daemon threads remain, such as any the AWT
		// toolkit started for the clipboard.
		System.exit(0);
	}

	//////////////////////////////////////////////////////////////////////////////

	public static String get(String host, int port) throws IOException 
	{
		StringBindings bindings = new StringBindings();
		String localAddress = SettingsReader.getLocalAddress();
		// A configured local address wins; host and port are used only when it is null, and here
		// the port is always included, unlike in main.
		if (localAddress != null)
			bindings.addStringBinding(StringBindings.STRING_BINDING_ID, localAddress);
		else 
			bindings.addStringBinding(StringBindings.STRING_BINDING_ID, new StringBuffer().append(host).append("").append(port).append("").toString());
		bindings.addSecurityBinding(10, 65535, "");
	
		NDROutputStream out = new NDROutputStream(true, null);

		StdObjRef.writeObjRef
			( out,
			  ComClassInfo.IID_IDISPATCH,
			  4096L,
			  0L,
			  OxidRequestHandler.localOxid,
			  Jvm.objectId,
			  ComClassInfo.ACTIVATOR_IPID,
			  bindings
			);

		byte[] bytes = out.toByteArray2();
		String encoded = ByteEncoder.encode(bytes);
		return new StringBuffer().append(decodeString("")).append(encoded).append("").toString();
	}

	//////////////////////////////////////////////////////////////////////////////

	private static String decodeString(String source)
	{
		// Each character is XORed with one of five constants picked by its index modulo 5, so the
		// output keeps the input's length.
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
