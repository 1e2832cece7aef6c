package com.lantelio.ocxhost;

import java.util.Vector;

/**
 * Stand-in for the ActiveX container, a Windows COM server that hosts
 * controls in its window. This one has no window: it records the controls
 * it creates, whether it is shown, its bounds and the containers it makes.
 * This library's server exports it; Container reaches it over 127.0.0.1,
 * by moniker or through the activation stand-in (ScmStandIn).
 */
public class ContainerStandIn implements IContainer
{
  /** A control the container created: only its ProgID. */
  public static class Control
  {
    private String progId;

    Control(String progId)
    {
      this.progId = progId;
    }

    public String getProgId()
    {
      return progId;
    }
  }

  /** Every container made, in order: the activated ones and those newContainer made. */
  public static Vector made = new Vector();

  private Vector controls = new Vector();
  private boolean visible;
  private int[] bounds = new int[4];

  public ContainerStandIn()
  {
    made.addElement(this);
  }

  public Object create(String className)
  {
    Control control = new Control(className);
    controls.addElement(control);
    return control;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public void move(int x, int y, int width, int height)
  {
    bounds = new int[] { x, y, width, height };
  }

  public IContainer newContainer()
  {
    return new ContainerStandIn();
  }

  public boolean getVisible()
  {
    return visible;
  }

  public int getControlCount()
  {
    return controls.size();
  }

  public Control getControl(int index)
  {
    return (Control)controls.elementAt(index);
  }

  public int[] getBounds()
  {
    return bounds;
  }
}
