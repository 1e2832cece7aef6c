package com.lantelio.spi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;

/**
 * Listens for connections and opens them: the transport under the RPC layer.
 */
public interface PDUManager
{
  void registerConnectionHandler(ConnectionHandler connectionHandler);

  void init(int localPort);

  String[] getLocalHostNames();

  int getLocalPort();

  OutputStream openConnection(String remoteHost, int remotePort, int localPort,
      int connectionTimeOut, PDUFeedable feedable) throws BindException, IOException;
}
