package com.lantelio.ocxhost;

import com.lantelio.jintegra.AutomationException;

import java.io.IOException;

/**
 * The COM interface of the ActiveX container: it creates controls in its
 * window, shows or hides itself, moves, and makes new containers.
 */
public interface IContainer
{
  Object create(String className) throws IOException, AutomationException;

  void setVisible(boolean visible) throws IOException, AutomationException;

  void move(int x, int y, int width, int height) throws IOException, AutomationException;

  IContainer newContainer() throws IOException, AutomationException;
}
