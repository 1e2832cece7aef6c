package com.lantelio.jintegra;

/**
 * Hears from the Cleaner of each client object whose references it has released.
 */
interface Unreferenced
{
  void objectUnreferenced(Object o);
}
