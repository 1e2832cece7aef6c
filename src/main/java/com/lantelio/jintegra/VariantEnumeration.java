package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/** VariantEnumeration enumerates the values of a COM enumerator
  * obtained from the specified object. When prefetching is
  * enabled the first entry is fetched on construction.
*/

public class VariantEnumeration extends Dispatch implements Enumeration  {
    private boolean hasMore = true;
    private Object nextValue = null;

    static boolean preloaded = false;
    static {
        try {
            Class.forName(decodeString(""));
        }
        catch(Throwable ignore) {
        }
        preloaded = SettingsReader.isPrefetchEnumerationEnabled();
    }
    protected String getJintegraVersion() {
        return ErrorMessages.INTERNAL_VERSION;
    }

    /** Creates an Enumerator based on the specified object.
      * @param obj Something that can be converted to an enumerator.
     */
    public VariantEnumeration (Object obj) throws IOException {
        super(obj, decodeString(""));
        if (preloaded) {
            nextValue = fetchNext();
            hasMore = nextValue != null;
        }
    }

    // ---- implements Enumeration ----------------
    /** Indicates whether this Enumeration contains more values.
      * @return True when another entry is available.
    */
    public boolean hasMoreElements() {
        if (!preloaded && hasMore && nextValue == null) {
            nextValue = fetchNext();
            hasMore = nextValue != null;
        }
        return hasMore;
    }
    /** Gets the next element in the enumerable. An exception is
      * thrown if there isn't one. Use {@link #hasMoreElements} to
      * test whether one is available. When prefetching is enabled
      * the next value is fetched ahead.
      * @return The next value
      * @exception NoSuchElementException no more entries left
    */
    public Object nextElement() throws
        NoSuchElementException {
        if (!hasMore)
            throw new NoSuchElementException ();
        Object val = preloaded || nextValue == null ? fetchNext() : nextValue;
        if (preloaded) {
            Object result = nextValue;
            nextValue = val;
            if (val == null) { 
                hasMore = false;
            }
            return result;
        }
        else {
            nextValue = null;
            if (val != null) {
                return val;
            }
            else {
                hasMore = false;
                throw new NoSuchElementException();
            }
        }
    }

    private Object fetchNext() {
        Object[] dp = new Object[]{null};
        Object[] fetch = new Object[]{null};
        int[] fetched = new int[1];
        Object[] args = new Object[]{new Integer(1), fetch, fetched, dp};
        try {
            vtblInvoke(
                decodeString(""),
                3,
                args);
            if (fetched[0] == 0) {
                return null;
            }
            else {
                if (fetch[0] instanceof Object[]) {
                    return ((Object[])fetch[0])[0];
                }
                return fetch[0];
            }
        }
        catch(IOException e) {
            // S_FALSE: no element is left; any other failure is not the end of the data
            if (e instanceof AutomationException && ((AutomationException)e).getCode() == 1) {
                return null;
            }
            throw new RuntimeException(e);
        }
    }

    private static String decodeString(String id) {
        char[]cs = id.toCharArray();
        int maxi = cs.length;
        for (int i=0; i<maxi; i++) {
            int magic = 0;
            switch (i % 5) {
                case 0: magic = 38; break;
                case 1: magic = 45; break;
                case 2: magic = 39; break;
                case 3: magic = 63; break;
                default: magic = 66; break;
            }
            cs[i] = (char)(((int)cs[i]) ^ magic);
        }
        return new String(cs);
    }
}
