/*
 * Maps keys to values by identity (==), with separate chaining over an array of buckets. get, put,
 * remove, size, keys and elements are synchronized on the table, so rehash, which only put calls,
 * runs under the same lock. The enumerators walk the bucket array that is current when they are
 * made.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A chained hash table keyed by object identity: two exported objects that
 * are equal() stay two exports.
 */
class JHashtable
{
  /**
   * Starts with 101 buckets, and each rehash makes the length 2n+1 (203, 407, ...).
   */
  private HashEntry[] buckets = new HashEntry[101];
  private int count;

  private static int hashOf(Object key)
  {
    // Clearing the sign bit keeps hash % length non-negative for a negative identity hash.
    return System.identityHashCode(key) & 0x7FFFFFFF;
  }

  synchronized Object get(Object key)
  {
    int hash = hashOf(key);
    for (HashEntry e = buckets[hash % buckets.length]; e != null; e = e.next)
      if (e.key == key)
        return e.value;
    return null;
  }

  synchronized Object put(Object key, Object value)
  {
    int hash = hashOf(key);
    int index = hash % buckets.length;
    // An existing key has its value replaced in place and the old value returned, and count does
    // not change.
    for (HashEntry e = buckets[index]; e != null; e = e.next)
    {
      if (e.key == key)
      {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }
    // With 101 buckets the threshold is 75, so a new key arriving at count 75 triggers a rehash to
    // 203 buckets. The index must then be recomputed for the new length.
    if (count >= buckets.length * 3 / 4)
    {
      rehash();
      index = hash % buckets.length;
    }
    // The new entry goes to the head of its chain and keeps its hash, so rehash needn't recompute
    // it.
    buckets[index] = new HashEntry(key, value, hash, buckets[index]);
    count++;
    return null;
  }

  synchronized Object remove(Object key)
  {
    int index = hashOf(key) % buckets.length;
    // prev trails e so that a middle entry can be unlinked; a null prev means the entry is the
    // chain head.
    for (HashEntry e = buckets[index], prev = null; e != null; prev = e, e = e.next)
    {
      if (e.key == key)
      {
        if (prev == null)
          buckets[index] = e.next;
        else
          prev.next = e.next;
        count--;
        return e.value;
      }
    }
    return null;
  }

  synchronized int size()
  {
    return count;
  }

  private void rehash()
  {
    HashEntry[] old = buckets;
    buckets = new HashEntry[old.length * 2 + 1];
    for (int i = 0; i < old.length; i++)
    {
      // Entries are moved rather than copied, each to the head of its new chain.
      for (HashEntry e = old[i]; e != null; )
      {
        HashEntry next = e.next;
        int index = e.hash % buckets.length;
        e.next = buckets[index];
        buckets[index] = e;
        e = next;
      }
    }
  }

  synchronized Enumeration elements()
  {
    return new HashtableEnumerator(buckets, false);
  }

  synchronized Enumeration keys()
  {
    return new HashtableEnumerator(buckets, true);
  }
}
