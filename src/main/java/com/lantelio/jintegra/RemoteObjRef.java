package com.lantelio.jintegra;

/**
 * A Java class that stands for a remote COM object: it hands out the
 * Dispatch proxy through which the object is called.
 */
public interface RemoteObjRef
{
  Dispatch getJintegraDispatch();
}
