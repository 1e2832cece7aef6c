package com.lantelio.jintegra;

/**
 * One entry of a JHashtable bucket chain.
 */
class HashEntry
{
  Object key;
  Object value;
  HashEntry next;
  int hash;

  HashEntry(Object key, Object value, int hash, HashEntry next)
  {
    this.key = key;
    this.value = value;
    this.hash = hash;
    this.next = next;
  }
}
