package com.lantelio.jintegra;

import java.net.InetAddress;

/**
 * Hears of the connections the server takes: newConnection may refuse one
 * by returning false.
 */
interface ConnectionListener {

	boolean newConnection(InetAddress address, String domain, String user, boolean authenticated);

	void connectionClosed(InetAddress address);
}
