package com.lantelio.jintegra;

/**
 * Installed once through ServerContext.setExportChecker: says whether a Java
 * object may be exported to COM clients.
 */
public interface ObjectExportChecker
{
  boolean exportAllowed(Object object);
}
