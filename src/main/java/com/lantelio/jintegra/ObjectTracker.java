package com.lantelio.jintegra;

/**
 * The exported objects whose lifetime is being followed; an object leaves it
 * when its export is disposed of.
 */
class ObjectTracker
{
  static JHashtable tracked = new JHashtable();

  static void untrack(Object object)
  {
    if (object != null)
      tracked.remove(object);
  }
}
