/*
 * Pings one object exported through a ConnectionManager bound to the loopback server's binding.
 * The first ping creates a set, and the server assigns it a non-zero ID; the second ping reuses
 * that set and the pooled connection.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConnectionManagerTest
{
  @Test
  void oxidIsResolvedAndItsObjectsPingedOverOnePooledConnection() throws Exception
  {
    StringBindings resolver = new StringBindings();
    resolver.addStringBinding(StringBindings.STRING_BINDING_ID, "127.0.0.1[" + LoopbackServer.start() + "]");
    ConnectionManager cm = ConnectionManager.get(resolver, null);
    RemObjExporter exporter = cm.getExporter(OxidRequestHandler.localOxid);
    cm.connect(exporter, null);
    exporter.addRef(new Uuid(), 77L, 1);
    cm.ping();                       // a new set: complex ping, the server names the set
    assertNotEquals(0, cm.setId);
    long set = cm.setId;
    int connections = ConnectionHandler2.pool.size();
    cm.ping();                       // unchanged: simple ping of the same set
    assertEquals(set, cm.setId);
    // An unchanged pool size shows that the second ping opened no new connection.
    assertEquals(connections, ConnectionHandler2.pool.size());
  }
}
