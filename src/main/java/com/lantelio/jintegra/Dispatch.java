package com.lantelio.jintegra;

/**
 * The base of every proxy to a COM object.
 */
public class Dispatch
{
  static int flowFlag;
  static int traceMode;
  static int branchFlag;
  static int controlFlag;
  static int traceCount;

  static String infoText = ErrorMessages.CONFIG_VERSION;
}
