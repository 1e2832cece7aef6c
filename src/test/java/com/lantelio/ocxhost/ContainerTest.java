package com.lantelio.ocxhost;

import static org.junit.jupiter.api.Assertions.*;

import com.lantelio.jintegra.Loopback;
import com.lantelio.jintegra.ScmStandIn;

import org.junit.jupiter.api.Test;

class ContainerTest
{
  @Test
  void containerBoundByMonikerDrivesTheStandIn() throws Exception
  {
    ContainerStandIn standIn = new ContainerStandIn();
    Container container = Container.bindUsingMoniker(Loopback.moniker(standIn, IContainerProxy.IID));

    Object control = container.create("Some.Control");
    assertEquals(1, standIn.getControlCount());
    assertSame(standIn.getControl(0), control);
    container.setVisible(true);
    assertTrue(standIn.getVisible());
    container.move(1, 2, 30, 40);
    assertArrayEquals(new int[] { 1, 2, 30, 40 }, standIn.getBounds());
    IContainer second = container.newContainer();
    assertNotSame(standIn, second);
    // The property read goes through to getControlCount, which is 1 after the single create above.
    assertEquals(new Integer(1), container.getPropertyByName("controlCount"));
    container.invokeMethodByName("move", new Object[] { new Integer(5), new Integer(6), new Integer(7), new Integer(8) });
    // The by-name call reaches move, so the first bound becomes 5.
    assertEquals(5, standIn.getBounds()[0]);
    container.release();
  }

  @Test
  void containerActivatedOnAHost() throws Exception
  {
    Loopback.start();
    ScmStandIn.register("", ContainerStandIn.class);
    // made is static and shared across tests (the first test adds to it, including via
    // newContainer), so the count is taken before activation and compared relatively.
    int made = ContainerStandIn.made.size();
    Container container = new Container("127.0.0.1");
    assertEquals(made + 1, ContainerStandIn.made.size());
    container.create("Other.Control");
    assertEquals(1, ((ContainerStandIn)ContainerStandIn.made.lastElement()).getControlCount());
  }
}
