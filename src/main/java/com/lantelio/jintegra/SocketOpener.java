/*
 * Opens a client socket to the server, sets its read timeout and TCP no-delay, and starts a daemon
 * thread running a new PDUManagerImpl that reads from the socket and feeds the given PDUFeedable.
 * Runs as a PrivilegedExceptionAction and returns the socket's output stream, which the caller
 * writes requests to.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

/**
 *  This class is responsible for opening the socket to the server
 *  and starting the thread that reads from it.
 */
class SocketOpener implements PrivilegedExceptionAction {
	private final int localPort;
	private final String host;
	private final int remotePort;
	private final int timeout;
	private final PDUFeedable feedable;
	private final PDUManagerImpl manager; 

	SocketOpener(PDUManagerImpl manager,int localPort,
	String serverName,int remotePort,int timeout,PDUFeedable feedable)
	throws IOException {
		this.manager = manager;
		this.localPort = localPort;
		this.host = serverName;
		this.remotePort = remotePort;
		this.timeout = timeout;
		this.feedable = feedable;
	}
	
	/**
	 * A localPort of -1 lets the system choose the local port; any other value binds the socket to
	 * that port on the local host address.
	 */
	public Object run() throws IOException {
		Socket s = (localPort==-1 ? 
			new Socket(host,remotePort) :
			new Socket(host,remotePort,InetAddress.getLocalHost(),localPort));
		s.setSoTimeout(timeout);
		s.setTcpNoDelay(PDUManagerImpl.getTcpNoDelay());
		// In thread-per-connection mode the reader thread is first created in the main thread
		// group, and a SecurityException falls back to the default group. Every branch starts a
		// daemon thread, so an open reader never keeps the JVM alive.
		if(SettingsReader.isThreadPerConnection()) {
			try {
				Thread managerThread = new Thread(
					ExecutorThread.getMainThreadGroup(),new PDUManagerImpl(feedable,s,null),decodeString("")); //$NON-NLS-1$
				managerThread.setDaemon(true);
				managerThread.start();
			} catch(SecurityException se) {
				// fall back to a thread outside the main thread group
				Thread managerThread = new Thread(
					new PDUManagerImpl(feedable,s,null),decodeString("")); //$NON-NLS-1$
				managerThread.setDaemon(true);
				managerThread.start();
			}
		} else {
			Thread managerThread = new Thread(
				new PDUManagerImpl(feedable,s,null),decodeString("")); //$NON-NLS-1$
			managerThread.setDaemon(true);
			managerThread.start();	
		}
		return s.getOutputStream();
	}
	
	/**
	 * Same XOR scheme as in PduConnectionHandler with its own five values; applying it twice gives
	 * back the input.
	 */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for(int i=0,n=chars.length;i<n;i++) {
			switch(i%5) {
				case 0: 
					chars[i] = (char) (chars[i] ^ (char)8);
					break;
				case 1: 
					chars[i] = (char) (chars[i] ^ 'Q');
					break;
				case 2: 
					chars[i] = (char) (chars[i] ^ (char)21);
					break;
				case 3: 
					chars[i] = (char) (chars[i] ^ (char)41);
					break;
				default: 
					chars[i] = (char) (chars[i] ^ 'm');
					break;
			}
		}
		return new String(chars);
	}
}
