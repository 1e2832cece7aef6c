package com.lantelio.spi;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Gives each connection the listener accepts the object that takes its PDUs;
 * replies are written to the connection's output stream.
 */
public interface ConnectionHandler
{
  PDUFeedable newConnection(OutputStream out, InetAddress remoteAddress, int remotePort);
}
