package com.lantelio.spi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the PDUs read from one connection, each whole, and hears when
 * the connection closes.
 */
public interface PDUFeedable
{
  void newPDU(InputStream in) throws IOException;

  void connectionClosed();
}
