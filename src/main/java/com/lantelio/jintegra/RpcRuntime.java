package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Starts the DCOM server: the listener of PDUManagerImpl, with a connection
 * handler that gives each connection its PduConnectionHandler.
 */
final class RpcRuntime implements ConnectionHandler {

	/** The transport to listen through; PDUManagerImpl when none is set. */
	static PDUManager transport;
	static PDUManager manager;           // the transport once started
	private PDUManager listener;

	private RpcRuntime(PDUManager listener) {
		this.listener = listener;
	}

	static synchronized void initialize(int port) {
		if (manager != null)
			return;
		PDUManager m = transport != null ? transport : new PDUManagerImpl();
		m.registerConnectionHandler(new RpcRuntime(m));
		m.init(port);
		manager = m;
	}

	/**
	 * This host's string bindings, one "host[port]" for each of its addresses.
	 */
	static String[] getStringBindings() {
		String[] hosts = manager.getLocalHostNames();
		String[] bindings = new String[hosts.length];
		for (int i = 0; i < hosts.length; i++)
			bindings[i] = hosts[i] + "[" + manager.getLocalPort() + "]";
		return bindings;
	}

	public PDUFeedable newConnection(OutputStream out, InetAddress remoteAddress, int remotePort) {
		return new PduConnectionHandler(out, listener.getLocalHostNames(), listener.getLocalPort(),
				remoteAddress, remotePort);
	}
}
