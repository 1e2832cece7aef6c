package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The connections of one connection point, exported as IEnumConnections:
 * each IPID it is reached through walks the registry's handles on its own.
 */
class ConnectionPointEnumeration
{
  DispatchRegistry registry;

  ConnectionPointEnumeration(DispatchRegistry registry)
  {
    this.registry = registry;
  }

  int fetch(Uuid key, long[] cookies, StdObjRef[] refs) throws IOException
  {
    return registry.collectHandles(key, cookies, refs);
  }

  void removeIpid(Uuid key)
  {
    registry.removeEnumeration(key);
  }
}
