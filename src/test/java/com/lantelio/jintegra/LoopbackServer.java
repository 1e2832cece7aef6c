package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The DCOM server of this library on 127.0.0.1, from just behind the licence
 * check: the tests' own server socket hands each connection to the handler
 * RpcRuntime registers, and PDUManagerImpl's reader frames its PDUs.
 */
class LoopbackServer implements PDUManager, Runnable {

	private ServerSocket socket;
	ConnectionHandler handler;

	/**
	 * Starts the server once for the test run as the library does, by loading
	 * OxidRequestHandler (RpcRuntime.initialize, this host's bindings, the
	 * ServerContext); returns its port.
	 */
	static synchronized int start() throws IOException {
		if (RpcRuntime.manager == null) {
			RpcRuntime.transport = new LoopbackServer(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
			OxidRequestHandler.getStringBindings();
		}
		return RpcRuntime.manager.getLocalPort();
	}

	private LoopbackServer(ServerSocket socket) {
		this.socket = socket;
	}

	public void registerConnectionHandler(ConnectionHandler handler) {
		this.handler = handler;
	}

	public void init(int localPort) {
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public String[] getLocalHostNames() {
		return new String[] { "127.0.0.1" };
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public OutputStream openConnection(String host, int port, int localPort, int timeout, PDUFeedable feedable) {
		throw new UnsupportedOperationException();
	}

	public void run() {
		try {
			while (true) {
				Socket s = socket.accept();
				PDUFeedable feedable = handler.newConnection(s.getOutputStream(), s.getInetAddress(), s.getPort());
				Thread reader = new Thread(new PDUManagerImpl(feedable, s, null));
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException e) {
		}
	}
}
