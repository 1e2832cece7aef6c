/*
 * Makes the container's COM interface callable from Java: each IContainer method packs its
 * arguments into an Object array and hands them to vtblInvoke with the member's name and opnum.
 * The static description tells how each argument is marshalled, and the static block registers it
 * under the IID when the class loads. Out values come back in one-slot holder arrays.
 */
package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.InterfaceDesc;
import com.lantelio.jintegra.MemberDesc;
import com.lantelio.jintegra.Param;
import com.lantelio.jintegra.Uuid;

import java.io.IOException;

/**
 * The proxy of IContainer: each method calls the container's member of the
 * same name through its vtable, as the interface's description gives it.
 */
public class IContainerProxy extends Dispatch implements IContainer
{
  /** The interface id this proxy and the container it reaches share. */
  public static final String IID = "7f4c3b1e-51a2-4c86-9e0d-2b6a8d4f1c35";

  /**
   * Lists the four members and their parameters in order; each method's argument array must match
   * its member's Param list in length.
   */
  static InterfaceDesc containerDesc = new InterfaceDesc(new Uuid(IID), IContainer.class, null, 7,
    new MemberDesc[] {
      new MemberDesc("create", new Class[] { String.class }, new Param[] {
        new Param("className", 8, 2, 8, null, null),
        new Param("result", 12, 20, 8, null, null),
      }),
      new MemberDesc("setVisible", new Class[] { boolean.class }, new Param[] {
        new Param("visible", 11, 2, 8, null, null),
        new Param("", 0x18, 8, -842150451, null, null),
      }),
      new MemberDesc("move", new Class[] { int.class, int.class, int.class, int.class }, new Param[] {
        new Param("x", 3, 2, 8, null, null),
        new Param("y", 3, 2, 8, null, null),
        new Param("width", 3, 2, 8, null, null),
        new Param("height", 3, 2, 8, null, null),
        new Param("", 0x18, 8, -842150451, null, null),
      }),
      new MemberDesc("newContainer", new Class[] {}, new Param[] {
        new Param("result", 29, 20, 4, new Uuid(IID), IContainerProxy.class),
      }),
    });

  /**
   * Runs once, when the class is first used, so the description is in InterfaceDesc's table before
   * any proxy exists.
   */
  static
  {
    InterfaceDesc.interfaceDescs.put(new Uuid(IID), containerDesc);
    InterfaceDesc.registerIid(new Uuid(IID));
  }

  /**
   * Connects to the class on the host through a plain Dispatch, then asks that object for this
   * IID.
   */
  public IContainerProxy(String clsid, String host, AuthInfo authInfo) throws IOException
  {
    super(new Dispatch(clsid, host, authInfo), IID);
    queryInterface();
  }

  public IContainerProxy(Object obj) throws IOException
  {
    super(obj, IID);
    queryInterface();
  }

  protected String getJintegraVersion()
  {
    return super.getJintegraVersion();
  }

  public Object create(String className) throws IOException, AutomationException
  {
    // The holder is the out argument: the call writes the result into slot 0, which is then
    // returned.
    Object[] result = new Object[] { null };
    vtblInvoke("create", 7, new Object[] { className, result });
    return result[0];
  }

  public void setVisible(boolean visible) throws IOException, AutomationException
  {
    // The trailing null fills the description's last, unnamed Param; move's trailing null does the
    // same.
    vtblInvoke("setVisible", 8, new Object[] { new Boolean(visible), null });
  }

  public void move(int x, int y, int width, int height) throws IOException, AutomationException
  {
    vtblInvoke("move", 9, new Object[] { new Integer(x), new Integer(y), new Integer(width), new Integer(height), null });
  }

  public IContainer newContainer() throws IOException, AutomationException
  {
    // The description pairs this result with the IID and IContainerProxy.class; result[0] is what
    // the call leaves in the holder.
    IContainer[] result = new IContainer[] { null };
    vtblInvoke("newContainer", 10, new Object[] { result });
    return result[0];
  }
}
