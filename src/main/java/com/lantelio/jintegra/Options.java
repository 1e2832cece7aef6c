package com.lantelio.jintegra;

/**
 * Options of the native library's start-up; none is set here.
 */
final class Options
{
  static boolean useDynamicLoading()
  {
    return false;
  }

  static boolean padBSTRs()
  {
    return false;
  }

  static boolean loadCOMLibOnly()
  {
    return false;
  }
}
