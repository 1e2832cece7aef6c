/*
 * Enumerates the URLs of one resource across the loader's jar files, in order. advance always
 * looks one URL ahead, so hasMoreElements only checks nextUrl.
 */
package com.lantelio.java2com;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;

class UrlEnumeration
    implements Enumeration
{

    UrlEnumeration(GenNetStreamClassLoader genNetStreamClassLoader, String resName)
    {
		loader = genNetStreamClassLoader;
		resourceName = resName;
		jarIndex = 0;
		// Fetching the first URL up front lets hasMoreElements answer correctly before any
		// nextElement call.
		advance();
    }

    public boolean hasMoreElements()
    {
        return nextUrl != null;
    }

    public Object nextElement()
    {
        // Returns the current URL and fetches the following one. Once the jars run out it returns
        // null instead of throwing.
        URL url = nextUrl;
        advance();
        return url;
    }

    private void advance()
    {
        URL url = null;
		// Jars whose newURL yields null or throws are skipped. jarIndex advances before each
		// attempt, so no jar is retried. With jars a, b, c and the resource only in c, one call
		// ends with jarIndex 3.
		while(jarIndex < GenNetStreamClassLoader.getJarFiles(loader).size() && url == null)
			try
			{
				File f = (File)GenNetStreamClassLoader.getJarFiles(loader).elementAt(jarIndex++);
				url = GenNetStreamClassLoader.newURL(loader, f, resourceName);
			}
			catch(Exception exception) { }

		nextUrl = url;
    }

    private int jarIndex;
    private String resourceName;
    private URL nextUrl;
    private final GenNetStreamClassLoader loader;
}
