package com.lantelio.jintegra;

/**
 * A reference to an object of this JVM as the native COM library exports it,
 * through a thunk of that library. The library does not load on this
 * machine: initializeCOM throws, as it does wherever the library is absent.
 */
class NativeObjRef extends StdObjRef
{
  long thunk;

  NativeObjRef(String iid, int refs, long thunk)
  {
    super(0, 0, null, null);
    this.iid = new Uuid(iid);
    this.cPublicRefs = refs;
    this.thunk = thunk;
  }

  static native String initializeCOM(int comFlags, boolean option1, boolean option2,
                                     boolean option3, boolean option4, boolean option5);
}
