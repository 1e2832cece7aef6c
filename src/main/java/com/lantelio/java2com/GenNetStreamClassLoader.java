/*
 * A class loader sorts its paths at construction into existing folders and existing files, and
 * findClass reads class bytes through readResource, searching folders in path order and then each
 * file as a zip. The parent is the loader of this class, so ClassLoader's normal delegation asks
 * it first and findClass runs only for names it cannot load. findResource checks the folders
 * itself and hands the jar search to UrlEnumeration, which findResources uses alone.
 */
package com.lantelio.java2com;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads classes and resources from the folders and the jar or zip files
 * it is given.
 *
 * @see com.lantelio.java2com.GenNetClassLoader
 */
class GenNetStreamClassLoader extends ClassLoader {

    private String[] paths;

    /** the folders of the paths, as Files */
    private Vector directories = new Vector();

    /** the jar and zip files of the paths, as Files */
    private Vector jarFiles = new Vector();

    GenNetStreamClassLoader(String[] paths) {
        super(GenNetStreamClassLoader.class.getClassLoader());
        this.paths = paths;
        // Paths that name neither a folder nor a file are dropped here, yet getLoadedPaths still
        // returns them, since paths keeps the array as given.
        for (int i = 0; i < paths.length; i++) {
            File f = new File(paths[i]);
            if (f.isDirectory())
                directories.addElement(f);
            else if (f.isFile())
                jarFiles.addElement(f);
        }
    }

    String[] getLoadedPaths() {
        return paths;
    }

    static Vector getJarFiles(GenNetStreamClassLoader loader) {
        return loader.jarFiles;
    }

    /**
     * Returns the URL of a resource in a jar, or null when the jar does not
     * hold it.
     */
    static URL newURL(GenNetStreamClassLoader loader, File jar, String resource) {
        try {
            ZipFile zip = new ZipFile(jar);
            try {
                // The zip is opened only to test for the entry and is closed in finally before the
                // URL is built; any IOException gives null, as a missing entry does.
                if (zip.getEntry(resource) == null)
                    return null;
            } finally {
                zip.close();
            }
            return new URL("jar:" + jar.toURI().toURL() + "!/" + resource);
        } catch (IOException e) {
            return null;
        }
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        // Dots become slashes, so a.b.C is read as a/b/C.class; a miss throws
        // ClassNotFoundException.
        byte[] bytes = readResource(name.replace('.', '/') + ".class");
        if (bytes == null)
            throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    protected URL findResource(String name) {
        for (int i = 0; i < directories.size(); i++) {
            File f = new File((File)directories.elementAt(i), name);
            if (f.isFile()) {
                try {
                    return f.toURI().toURL();
                } catch (MalformedURLException e) {
                }
            }
        }
        Enumeration e = new UrlEnumeration(this, name);
        return e.hasMoreElements() ? (URL)e.nextElement() : null;
    }

    protected Enumeration findResources(String name) {
        return new UrlEnumeration(this, name);
    }

    /** Reads a resource from the folders first, then from the jars. */
    private byte[] readResource(String name) {
        try {
            for (int i = 0; i < directories.size(); i++) {
                File f = new File((File)directories.elementAt(i), name);
                // The first match wins, folders before jars, so a class in a folder hides one of
                // the same name in a jar.
                if (f.isFile())
                    return readAll(new FileInputStream(f));
            }
            for (int i = 0; i < jarFiles.size(); i++) {
                ZipFile zip = new ZipFile((File)jarFiles.elementAt(i));
                try {
                    ZipEntry entry = zip.getEntry(name);
                    if (entry != null)
                        return readAll(zip.getInputStream(entry));
                } finally {
                    zip.close();
                }
            }
        } catch (IOException e) {
        }
        // An IOException from any folder or jar ends the whole search with null, so later jars are
        // not tried.
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            // The stream is closed whether or not reading succeeds, so callers hand it over and
            // never close it themselves.
            in.close();
        }
    }
}
