package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DispatchTest
{
  /** The server's bean. */
  public static class Calc
  {
    public int add(int a, int b)
    {
      return a + b;
    }

    public String getName()
    {
      return "calc";
    }
  }

  @Test
  void monikerBoundProxyCallsByName() throws Exception
  {
    Dispatch calc = (Dispatch)Dispatch.bindUsingMoniker(Loopback.moniker(new Calc(), null));
    assertEquals(new Integer(5), calc.invokeMethodByName("add", new Object[] { new Integer(2), new Integer(3) }));
    assertEquals("calc", calc.getPropertyByName("name"));
    AutomationException e = assertThrows(AutomationException.class, () -> calc.invokeMethodByName("subtract", new Object[0]));
    // 0x80020006 is DISP_E_UNKNOWNNAME, raised for a name that Calc lacks.
    assertEquals(0x80020006L, e.getCode());
  }

  @Test
  void activationThroughTheHostsActivator() throws Exception
  {
    Loopback.start();
    String clsid = "3c5b9a70-1d2e-4f60-8a7b-9c0d1e2f3a4b";
    ScmStandIn.register(clsid, Calc.class);
    Dispatch calc = new Dispatch(clsid, "127.0.0.1", null);
    assertEquals(new Integer(7), calc.invokeMethodByName("add", new Object[] { new Integer(3), new Integer(4) }));
  }

  @Test
  void releaseSendsRemReleaseAndProxiesShareOneConnection() throws Exception
  {
    Calc bean = new Calc();
    String moniker = Loopback.moniker(bean, null);
    Dispatch one = (Dispatch)Dispatch.bindUsingMoniker(moniker);
    one.getPropertyByName("name");
    int connections = ConnectionHandler2.pool.size();
    Dispatch two = (Dispatch)Dispatch.bindUsingMoniker(moniker);
    two.getPropertyByName("name");
    // The second bind to the same exporter reuses the pooled connection instead of opening a new
    // one.
    assertEquals(connections, ConnectionHandler2.pool.size());

    RemoteObjectProxy proxy = (RemoteObjectProxy)ServerContext.getProxy(bean);
    long before = proxy.refCount;
    // Only the first proxy is released, so the server's count falls while the second proxy still
    // holds its references.
    Cleaner.release(one);
    assertTrue(proxy.refCount < before, proxy.refCount + " of " + before);
  }

  // Without prefetching, a loop on hasMoreElements gets each element of an enumerator over 127.0.0.1 and ends
  @Test
  void enumerationEndsWhenNoElementIsLeft() throws Exception
  {
    java.util.Vector items = new java.util.Vector();
    items.addElement("a");
    items.addElement("b");
    Dispatch e = (Dispatch)Dispatch.bindUsingMoniker(Loopback.moniker(new EnumerationWrapper(items.elements()),
      ComClassInfo.IID_IENUM_VARIANT.toString()));
    // VariantEnumeration's IID is hidden (nil, as the collection's): its calls are IEnumVARIANT's for this test
    Object collection = InterfaceDesc.interfaceDescs.put(ComClassInfo.IID_IENUM_VARIANT, EnumerationWrapper.enumVariantDesc);
    try
    {
      VariantEnumeration walk = new VariantEnumeration(e);
      java.util.Vector got = new java.util.Vector();
      while (walk.hasMoreElements())
        got.addElement(walk.nextElement());
      // Equality with items shows both elements came back in order and the loop stopped after "b".
      assertEquals(items, got);
    }
    finally
    {
      if (collection != null)
        InterfaceDesc.interfaceDescs.put(ComClassInfo.IID_IENUM_VARIANT, collection);
      else
        InterfaceDesc.interfaceDescs.remove(ComClassInfo.IID_IENUM_VARIANT);
    }
  }
}
