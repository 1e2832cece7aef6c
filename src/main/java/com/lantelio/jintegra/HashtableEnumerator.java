/*
 * Walks a hashtable's bucket array from the last bucket down to the first, following each bucket's
 * chain and yielding keys or values as the flag selects. Both methods share the bucketIndex and
 * nextEntry cursor: hasMoreElements may advance the scan and park an entry for nextElement to
 * return, so the two calls can be mixed freely.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class HashtableEnumerator
  implements Enumeration
{
  boolean returnKeys;
  int bucketIndex;
  HashEntry[] buckets;
  HashEntry nextEntry;

  HashtableEnumerator(HashEntry[] buckets, boolean returnKeys)
  {
    this.buckets = buckets;
    this.returnKeys = returnKeys;
    // Starting past the end lets the post-decrement visit buckets.length-1 down to 0; with length
    // 3 it checks 2, 1, 0, then stops.
    this.bucketIndex = buckets.length;
  }

  public boolean hasMoreElements()
  {
    if (this.nextEntry != null)
      return true;
    while (this.bucketIndex-- > 0) {
      if ((this.nextEntry = this.buckets[this.bucketIndex]) != null) {
        return true;
      }
    }
    return false;
  }

  public Object nextElement()
  {
    if (this.nextEntry == null)
      while ((this.bucketIndex-- > 0) && ((this.nextEntry = this.buckets[this.bucketIndex]) == null));
    if (this.nextEntry != null)
    {
      HashEntry entry = this.nextEntry;
      // The chain is followed before scanning on; a null next makes the following call resume at
      // bucketIndex.
      this.nextEntry = entry.next;
      return this.returnKeys ? entry.key : entry.value;
    }

    // Reached only once every bucket is exhausted.
    throw new NoSuchElementException(decodeEnumeratorString(""));
  }

  private static String decodeEnumeratorString(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; 
      i < chars.length; i++)
    {
      int j = 0;
      switch (i % 5)
      {
      case 0:
        j = 88;
        break;
      case 1:
        j = 44;
        break;
      case 2:
        j = 78;
        break;
      case 3:
        j = 82;
        break;
      case 4:
        j = 21;
      }

      chars[i] = (char)(chars[i] ^ j);
    }

    return new String(chars);
  }
}
