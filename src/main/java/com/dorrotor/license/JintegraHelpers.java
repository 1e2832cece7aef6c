/*
 * Locates licence-related files and resources, keeps a small name registry, and deserializes one
 * stored object into Container, running most literal text through decode before use. The static
 * initializer reads the delimiter and separator properties. findExistingPath, findDirectory and
 * findFile use them to walk a delimited search list, trimming each entry with stripSuffix and
 * probing each candidate by opening a FileInputStream. Several methods branch on
 * LicenseException.flag, and the search loops end with null only on the branch where that flag is
 * zero. Classes are loaded through loadClass and cached in static fields after first use.
 */
package com.dorrotor.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

class JintegraHelpers
{
    protected static final String defaultPrefix = "";
    protected static final String defaultSuffix = "";
    protected static final String emptyMarker = "";
    /**
     * Set by the static initializer from a system property; the find methods split their search
     * lists on these characters.
     */
    protected static String pathDelimiters = "";
    /**
     * Also set in the static initializer; it joins directory and file names, and stripSuffix
     * compares it with single characters, so only a one-character value can match there.
     */
    protected static String fileSeparator = "";
    /**
     * Bytes deserialized by loadSerializedObject, read only while notYetLoaded is true.
     */
    protected static byte serializedData[] = null;
    /**
     * Cleared only after a successful deserialization, so a failed attempt is repeated on the next
     * call.
     */
    private static boolean notYetLoaded = true;
    private static boolean debugEnabled = false;
    private static final String unusedMarker = "";
    /**
     * register writes each entry both here and into Container, but lookup reads only this table.
     */
    private static Hashtable registry = new Hashtable();
    /**
     * Filled lazily by loadClass on first need and reused afterwards.
     */
    static Class resourceClass;
    static Class containerClass;

    /**
     * Both tables receive the same registrant under the same decoded key, so a later call replaces
     * the earlier value in each.
     */
    protected static void register(final String registrant)
    {
        registry.put(decode(""), registrant);
        Container.put(decode(""), registrant);
    }

    protected static String lookup(final String key)
    {
        return (String) JintegraHelpers.registry.get(key);
    }

    /**
     * The single-argument form throws with only the decoded message; the two-argument form below
     * appends msg to it.
     */
    protected static void doCheck(final boolean success)
    {
        if (!success)
        {
            throw new RuntimeException(decode(""));
        }
    }

    /**
     * Returns the number at the start of input, cut at the first space and then at a decoded
     * marker. With flag zero the loop appends one token, then a second if one exists, and parses
     * the joined text; input with no tokens, or text that does not parse, yields 0.
     */
    protected static int parseLeadingInt(String input)
    {
        final int flag = LicenseException.flag;
        int result = 0;
        int cut = input.indexOf(" ");
        if (flag == 0) {
            if (cut > 0)
                input = input.substring(0, input.indexOf(" "));
            cut = input.indexOf(decode(""));
        }
        // When flag is nonzero, cut still holds the space position here, not the marker position.
        if (cut > 0)
            input = input.substring(0, input.indexOf(decode("")));
        // join at most two tokens and read them as a number
        String result_string = "";
        final StringTokenizer p = new StringTokenizer(input, "");
        int x = 0;
        // A true check_tokens makes the loop test for more tokens before taking one; with flag
        // zero the first test only switches it off so that a token is read.
        boolean check_tokens = (flag == 0);
        while (true)
        {
            if (check_tokens && p.hasMoreTokens())
            {
                check_tokens = false;
                continue;
            }
            // Parsing happens once two tokens are joined (x is 2) or when the tokenizer ran dry
            // with check_tokens still true; for example, tokens "12" and "34" become 1234.
            if (check_tokens || x > 1)
            {
                try
                {
                    result = (new Integer(result_string)).intValue();
                } catch (final NumberFormatException e)
                {
                    return result;
                }
                if (flag == 0) {
                    return result;
                }
            }
            final String next = p.nextToken();
            result_string = result_string + next;
            x++;
            check_tokens = true;
        }
    }

    protected static void doCheck(final boolean success, final String msg)
    {
        if (!success)
        {
            throw new RuntimeException(decode("") + msg);
        }
    }

    /**
     * Returns null when the property is unset, empty or unreadable; otherwise the first openable
     * candidate from findExistingPath.
     */
    protected static String readPropertyPath()
    {
        try
        {
            final String propsFile = System.getProperty(decode(""));
            if ((null == propsFile) || propsFile.equals(""))
            {
                return null;
            }
            return findExistingPath(propsFile);
        } catch (final Exception e)
        {
            return null;
        }
    }

    /**
     * Unlike openResourceStream, nothing is caught here, so a failed class load or resource lookup
     * reaches the caller.
     */
    protected static String getResourceUrl()
    {
        if( resourceClass == null )
            resourceClass = loadClass( decode("") );
        return resourceClass.getResource(decode("")).toString();
    }

    protected static InputStream openResourceStream()
    {
        try
        {
            if( resourceClass == null )
                resourceClass = loadClass( decode("") );
            return resourceClass.getResource(decode("")).openStream();
        } catch (final Exception e)
        {
            return null;
        }
    }

    /**
     * Each delimited entry is trimmed by stripSuffix, joined to a decoded file name with the
     * separator, and the first combination that opens for reading is returned; null once the list
     * is exhausted.
     */
    protected static String findExistingPath(final String path)
    {
        final StringTokenizer p = new StringTokenizer(path, JintegraHelpers.pathDelimiters);
        boolean check_tokens = (LicenseException.flag == 0);
        while (true)
        {
            if (check_tokens && !p.hasMoreTokens())
                return null;
            final String entry = p.nextToken();
//            convert the prefix into a working path for the resource
            final String viablePath = stripSuffix(entry)   + JintegraHelpers.fileSeparator + decode("");
            try
            {
                (new FileInputStream( viablePath )).close();
                return new String( "" + viablePath );
            }
            catch (final Exception e)
            {
//                we try other entries - so do nothing here!
                check_tokens = true;
            }
        }
    }

    /**
     * Returns path if it is absolute and exists, then the directory from one property if path
     * exists under it, then the first entry of a second property's delimited list under which path
     * opens, trimmed by stripSuffix. The result is a directory, not the file.
     */
    protected static String findDirectory(final String path)
    {
        final int flag = LicenseException.flag;
        File q = new File(path);
        boolean found = q.isAbsolute();
        if ((flag == 0) && found)
        {
            found = q.exists();
        }
//            got an absolute path & the path exists - happy to pass it back.
        if (found)
            return path;
        String tstr = System.getProperty(decode(""));
        q = new File(tstr + JintegraHelpers.fileSeparator + path);
        if  (flag == 0)
        {
            if (q.exists())return tstr;
            tstr = System.getProperty(decode(""));
        }
        final StringTokenizer p = new StringTokenizer(tstr, JintegraHelpers.pathDelimiters);
        boolean check_tokens = (flag == 0);
        while (true)
        {
            if (check_tokens && !p.hasMoreTokens())
                return null;
            final String entry = p.nextToken();
//            convert the prefix into a working path for the resource
            final String viablePath = stripSuffix(entry)   + JintegraHelpers.fileSeparator + path;
            try
            {
                (new FileInputStream( viablePath )).close();
                return stripSuffix(entry);
            }
            catch (final Exception e)
            {
//                we try other entries - so do nothing here!
                check_tokens = true;
            }
        }
    }

    /**
     * Same order of checks as findDirectory but returns the full file path; after the first
     * property check, the delimited list searched is the joined stub itself.
     */
    protected static String findFile(final String path)
    {
        final int flag = LicenseException.flag;
        File q = new File(path);
        boolean found = q.isAbsolute();
        if ((flag == 0) && found)
        {
            found = q.exists();
        }
//            got an absolute path & the path exists - happy to pass it back.
        if (found)
            return path;
        String tstr = System.getProperty(decode(""));
        String test_path_stub = tstr + JintegraHelpers.fileSeparator + path;
        q = new File(test_path_stub);
        if  (flag == 0)
        {
            if (q.exists())return test_path_stub;
            System.getProperty(decode(""));
        }
        final StringTokenizer p = new StringTokenizer(test_path_stub, JintegraHelpers.pathDelimiters);
        boolean check_tokens = (flag == 0);
        while (true)
        {
            if (check_tokens && !p.hasMoreTokens())
                return null;
            final String entry = p.nextToken();
//            convert the prefix into a working path for the resource
            final String viablePath = stripSuffix(entry)   + JintegraHelpers.fileSeparator + path;
            try
            {
                (new FileInputStream( viablePath )).close();
                return viablePath;
            }
            catch (final Exception e)
            {
//                we try other entries - so do nothing here!
                check_tokens = true;
            }
        }
    }

    /**
     * Uses a new h instance per call, so no state carries from one seed to the next.
     */
    protected static String hashString( final String seed )
    {
        final com.dorrotor.license.Acme.Crypto.h reg_hash = new com.dorrotor.license.Acme.Crypto.h();
        reg_hash.d(seed);
        return reg_hash.toString();
    }

    /**
     * Rejects anything that is not a LicenseListener before touching the stored bytes.
     */
    protected static void loadSerializedObject( Object object )
    {
        if (!(object instanceof LicenseListener ))
            throw new LicenseException(decode(""));
        try
        {
            if( notYetLoaded )
            {
                ByteArrayInputStream bi = new ByteArrayInputStream(serializedData );
                ObjectInputStream oi = new ObjectInputStream( bi );
                Object o = oi.readObject();
                if( containerClass == null )
                    containerClass = loadClass( decode("") );
                Container.put( containerClass.getName() , o );
                notYetLoaded = false;
                oi.close();
            }
        }
        catch ( Throwable t )
        {
            // Only NoClassDefFoundError, which loadClass raises for a missing class, escapes as
            // LicenseException; other throwables are dropped and loading is retried next call.
            if( t instanceof NoClassDefFoundError )
                throw new LicenseException();
        }
    }

    /**
     * Prints nothing unless the debug property matched at class load.
     */
    protected static void logError( Throwable e )
    {
        if( debugEnabled )
        {
            System.err.println( decode("") );
            System.err.println( e.getMessage() );
            e.printStackTrace();
            System.err.println( decode("") );
        }
    }

    /**
     * Any Throwable here leaves debugEnabled false and the separator fields at their earlier
     * values.
     */
    static
    {
        try {
            String c = System.getProperty( decode( "" ) );
            if( (c != null ) && c.equals( decode( "" ) ) )
                debugEnabled = true;
            JintegraHelpers.pathDelimiters = System.getProperty(decode(""));
            JintegraHelpers.fileSeparator  = System.getProperty(decode(""));
        }
        catch ( Throwable e ) { /*do nothing*/ }
    }

    /**
     * With flag zero and a string ending in a four-character decoded suffix, drops that suffix and
     * cuts back to the last separator beyond index 1; otherwise returns str unchanged. Example
     * with separator "/": "lib/dir/name" plus the suffix becomes "lib/dir", while a stem with no
     * separator past index 1 is kept whole.
     */
    private static String stripSuffix(String str)
    {
        int flag=LicenseException.flag;
        if (flag == 0)
            if (str.length() > 4)
            {
                String suffix = str.substring(str.length() - 4, str.length());
                if (flag != 0) return suffix;
                if (suffix.equals(decode("")))
                {
                    str = str.substring(0, str.length() - 4);
                    // cut back to the last separator found past the second character
                    for (int x = str.length() - 1; x > 1; x--)
                    {
                        suffix = "" + str.charAt(x);
                        if (flag != 0) return suffix;
                        if (suffix.equals(fileSeparator)) return str.substring(0, x);
                    }
                    return str;
                }
            }
        return str;
    }


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which loadSerializedObject converts
     * to LicenseException.
     */
    static Class loadClass( String s )
    {
        try
        {
            return Class.forName( s );
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


//
// XOR-decodes a string with a repeating five-value mask
//

    private static String decode(String msg)
    {
        // Each character is XORed with a mask chosen by its index modulo 5, so index 7 uses 84 and
        // index 10 uses 40. Because XOR undoes itself, applying decode twice returns the input.
        int msglen = msg.length();
        char[] decoded_array = msg.toCharArray();
        int mask = 0;

        for (int x = 0; x < msglen; x++)
        {
            int y = x;
            char element = decoded_array[x];
            switch (x % 5)
            {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 3;
            }
            decoded_array[y] = (char) (element ^ mask);
        }
        return new String(decoded_array);
    }
}
