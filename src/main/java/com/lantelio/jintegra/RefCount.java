package com.lantelio.jintegra;

/**
 * A reference count kept per interface or object reference.
 */
final class RefCount
{
  int count;

  RefCount(int count)
  {
    this.count = count;
  }

  void add(int n)
  {
    count += n;
  }

  void subtract(int n)
  {
    count -= n;
  }
}
