/*
 * Accepts TCP connections and splits each inbound byte stream into length-framed PDUs that it
 * hands to a PDUFeedable. startListening binds a server socket, trying ports from localPort
 * upward, and runs the accept loop on a daemon thread that is an instance of this class. Each
 * accepted socket gets a feedable from the ConnectionHandler and its own reader thread, which is
 * also an instance of this class. run picks its role from the fields a constructor set, and static
 * fields hold the addresses, port, options, handler and start state that all instances share.
 * Outgoing connections go through a privileged SocketOpener.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.Container;
import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

public class PDUManagerImpl implements PDUManager, Runnable, 
																		D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

	private ServerSocket serverSocket;
	private PDUFeedable feedable;
	private Socket socket;

	/**
	 * Starting read buffer size; a PDU whose fragment length is larger gets a new buffer of
	 * exactly that size.
	 */
	private static final int bufferSize = 5840;
	private static String[] localHostNames;
	/**
	 * Port to try first; each failed bind increments it, so after a successful start it holds the
	 * port actually bound.
	 */
	private static int localPort = SettingsReader.resolvePort(-1);
	private static int soTimeout = 0;
	private static boolean tcpNoDelay = SettingsReader.isTcpNoDelay();
	private static ConnectionHandler connectionHandler;
	private static boolean licensed = false;
	/**
	 * Set once the listener is started, so startListening's synchronized body runs at most once
	 * per class.
	 */
	private static boolean started = false;
	private static int count = 0;

	public PDUManagerImpl() {
	}

	private PDUManagerImpl(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	private PDUManagerImpl(PDUFeedable feedable, Socket socket) {
		this.feedable = feedable;
		this.socket = socket;
	}

	/**
	 * Rejects a class whose name lacks the required prefix with LicenseException, then marks the
	 * manager licensed and passes the class to ServerContext and NativeObjectProxy.
	 */
	static protected synchronized void licenseClass(Class licensedClass) {
		if (!licensedClass.getName().startsWith(decode("")))
			throw new LicenseException(decode(""));
		licensed = true;
		ServerContext.verifyLicense(licensedClass);
		NativeObjectProxy.licenseClass(licensedClass);
	}

	// init starts the listener, once the handler of its connections is set
	public void registerConnectionHandler(ConnectionHandler connectionHandler) {
		// This writes the static field, so one handler serves every instance and the last
		// registration wins; it must be set before the first connection is accepted.
		this.connectionHandler = connectionHandler;
	}

	static synchronized void startListening() {
		int flag = Dispatch.flowFlag;
		if (started)
			return;
		// Starting needs either a container value or an earlier licenseClass call; otherwise it
		// throws before started is set, so a later call can try again.
		if (Container.getValue(decode("")) != null) {
		} else if (licensed) {
		} else
			throw new LicenseException(decode(""));
		started = true;
		// only a configured host name makes the server bind to a specific address
		boolean tryLocalAddress = false;
		try {
			String optionValue = SettingsReader.getLocalHostName();
			if (optionValue != null)
				localHostNames = new String[] {optionValue};
			soTimeout = SettingsReader.getSocketTimeout();
			// With no configured name, every address of the local host is recorded as a text IP,
			// and tryLocalAddress stays false, so the server binds on all interfaces.
			if (localHostNames == null) {
				InetAddress[] addresses = InetAddress.getAllByName(InetAddress
						.getLocalHost().getHostName());
				if (addresses == null) {
					Log.logInfo(ErrorMessages.CANNOT_GET_LOCAL_HOST);
					throw new UnknownHostException(decode(""));
				}
				localHostNames = new String[addresses.length];
				int i = 0;
				if (flag != 0) {
					localHostNames[i] = addresses[i].getHostAddress();
					i++;
				}
				for (; i < addresses.length; i++)
					localHostNames[i] = addresses[i].getHostAddress();
			} else
				tryLocalAddress = true;
		} catch (Throwable t) {
			// Any failure while resolving names falls back to binding on all interfaces.
			tryLocalAddress = false;
			Log.logInfo(ErrorMessages
					.translate(ErrorMessages.CANNOT_GET_LOCAL_HOST_ADDRESSES, t));
		}
		ServerSocket localSocket = null;
		// try successive ports until one can be bound
		while (true) {
			boolean good = true;
			if (localPort >= 65536)
				break;
			try {
				if (tryLocalAddress) {
					// Backlog of 50, bound only to the first configured host name.
					localSocket = new ServerSocket(localPort, 50, InetAddress
							.getByName(localHostNames[0]));
					break;
				} else {
					localSocket = new ServerSocket(localPort);
					break;
				}
			} catch (IOException e) {
				good = false;
			} catch (SecurityException e) {
				Log.logInfo(ErrorMessages.translate(
						ErrorMessages.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT,
						decode(""), ""));
				break;
			}
			if (good)
			 {} else
				localPort++;
		}
		// No bound socket means no inbound calls, and started stays true, so no retry happens.
		if (localSocket == null) {
			Log.logInfo(ErrorMessages.translate(ErrorMessages.UNABLE_TO_RECEIVE_CALLS,
					decode(""), ""));
			return;
		}
		// Prefers the main executor thread group, and falls back to the default group if the
		// security manager refuses it.
		if (SettingsReader.isThreadPerConnection()) {
			try {
				Thread thread = new Thread(ExecutorThread.getMainThreadGroup(),
						new PDUManagerImpl(localSocket), decode(""));
				thread.setDaemon(true);
				thread.start();
				return;
			} catch (SecurityException e) {
			}
		}
		Thread thread = new Thread(new PDUManagerImpl(localSocket), decode(""));
		thread.setDaemon(true);
		thread.start();
	}

	public String[] getLocalHostNames() {
		return localHostNames;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void run() {
		int flag = Dispatch.flowFlag;
		// header.getValue(21) is the number of leading bytes read before the fragment length is
		// parsed.
		IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator
				.getObj(this);
		try {
			if (serverSocket != null) {
				while (serverSocket != null) {
					// accept blocks, and the loop ends only through an IOException.
					Socket sock = serverSocket.accept();
					try {
						sock.setSoTimeout(soTimeout);
						sock.setTcpNoDelay(tcpNoDelay);
					} catch (IOException e) {
						// a connection whose options can't be set is dropped; the listener goes on
						try {
							sock.close();
						} catch (IOException e2) {
						}
						continue;
					}
					PDUFeedable feedable = connectionHandler.newConnection(sock
							.getOutputStream(), sock.getInetAddress(), sock.getPort());
					if (SettingsReader.isThreadPerConnection()) {
						try {
							Thread thread = new Thread(ExecutorThread.getMainThreadGroup(),
									new PDUManagerImpl(feedable, sock), decode(""));
							thread.setDaemon(true);
							thread.start();
							continue;
						} catch (SecurityException e) {
						}
					}
					Thread thread = new Thread(new PDUManagerImpl(feedable, sock),
							decode(""));
					thread.setDaemon(true);
					thread.start();
				}
			} else if (feedable != null && socket != null) {
				InputStream in = socket.getInputStream();
				DataInputStream din = new DataInputStream(in);
				byte[] bytes = new byte[bufferSize];
				do {
					// Trace: with 16 leading bytes and a fragment length of 100, this reads 16
					// bytes, the second read takes 84 more, and bytes 0 to 99 are delivered.
					din.readFully(bytes, 0, header.getValue(21));
					int fragLength = PduHeader.readFragLength(bytes, PduHeader
							.isLittleEndian(bytes));
					// A fragment shorter than its own leading part cannot be framed, so the
					// connection is dropped.
					if (fragLength < header.getValue(21))
						throw new IOException("Invalid PDU length: " + fragLength);
					// grow the buffer when the PDU does not fit
					if (fragLength > bytes.length) {
						// The leading bytes already read are copied into the larger buffer, which
						// is then kept for later PDUs.
						byte[] newBytes = bytes;
						bytes = new byte[fragLength];
						if (flag != 0)
							continue;
						System.arraycopy(newBytes, 0, bytes, 0, header
								.getValue(21));
					}
					din.readFully(bytes, header.getValue(21), fragLength
							- header.getValue(21));
					// ByteArrayInputStream reads the buffer directly, and the next PDU overwrites
					// that buffer.
					feedable.newPDU(new ByteArrayInputStream(bytes, 0, fragLength));
				} while (flag == 0);
			}
		} catch (IOException e) {
			// Any IOException, including end of stream from readFully, closes a reader's socket
			// and tells its feedable. For the acceptor both fields are null, so the thread just
			// ends.
			try {
				if (socket != null)
					socket.close();
			} catch (Throwable t) {
			}
			if (feedable != null)
				feedable.connectionClosed();
		}
	}

	/**
	 * -1 keeps the configured port; any other value replaces the shared static port before
	 * listening starts.
	 */
	public void init(int localPort) {
		if (localPort != -1)
			this.localPort = localPort;
		startListening();
	}

	public OutputStream openConnection(String remoteHost,
			int remotePort, int localPort, int connectionTimeOut,
			PDUFeedable feedable) throws BindException, IOException {
		try {
			return (OutputStream) AccessController
					.doPrivileged(new SocketOpener(this, localPort, remoteHost,
							remotePort, connectionTimeOut, feedable));
		} catch (PrivilegedActionException e) {
			// The privileged action's checked failure is rethrown as the IOException the caller
			// declares.
			throw (IOException) e.getException();
		}
	}

	static boolean getTcpNoDelay() {
		return tcpNoDelay;
	}

	/**
	 * Builds the same reader state as the two-argument constructor.
	 */
	PDUManagerImpl(PDUFeedable feedable, Socket socket, SocketOpener opener) {
		this(feedable, socket);
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = chars[index];
			int key;
			// The key depends on the position modulo 5, so positions 0, 5, 10 and so on share a
			// key, and XOR with the same key twice restores the text.
			switch (i % 5) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 124;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 9;
				break;
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars);
	}

}
