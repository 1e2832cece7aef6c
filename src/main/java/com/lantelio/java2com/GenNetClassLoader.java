package com.lantelio.java2com;

/**
 * Creates and caches a GenNetStreamClassLoader instance. This instance is used
 * for all calls to getClassForName() and getLoadedPaths(). It is recreated
 * with a new array of paths any time a call is made to createClassLoader().
 *
 * @see com.lantelio.java2com.GenNetStreamClassLoader
 */
public class GenNetClassLoader {

    private static GenNetStreamClassLoader streamLoader = null;

    private static String[] loadedPaths = null;

    private GenNetClassLoader() {
    }

    /**
     *  This method creates an instance of GenNetStreamClassLoader using
     * <i>paths</i> as the argument for the GenNetStreamClassLoader constructor.
     * The GenNetStreamClassLoader instance is simply cached and can be used by any
     * subsequent calls made to getClassForName() and getLoadedPaths.
     *
     *
     * @param paths A String array containing paths where Java classes will be
     * found.
     */
    public synchronized static void createClassLoader(String[] paths) {
        if (streamLoader != null) {
            streamLoader = null;
            loadedPaths = null;
        }

        loadedPaths = paths;
        streamLoader = new GenNetStreamClassLoader(paths);
    }

    /**
     *
     * Locates a class and returns a Class instance associated with the name.
     * First attempt to locate the class using Class.forName(). If that attempt
     * fails then the cached GenNetStreamClassLoader instance is used to load
     * the class from one of the paths specified in createClassLoader().
     * createClassLoader() must be called before this method is called.
     *
     * If the class cannot be loaded an exception is thrown.
     *
     *
     * @param className
     *          The name of the desired class
     * @return
     *          A Class instance representing the desired class.
     */
    public synchronized static Class getClassForName(String className) throws ClassNotFoundException {
        Class clazz = null;
        try {
            // try the default class loader first
            clazz = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            //If the class is not found with the default classloader
            //then try to load it with the StreamClassLoader
            clazz = streamLoader.loadClass(className);
        }
        return clazz;
    }

    /**
     *
     * Returns the paths of the cached GenNetStreamClassLoader, or a
     * single-element array when createClassLoader() has not been called.
     *
     *
     * @return
     *          A String array containing the loaded paths
     */
    public synchronized static String[] getLoadedPaths() {
        if (streamLoader != null) {
            return streamLoader.getLoadedPaths();
        } else {
            String[] paths = new String[1];
            paths[0] = "";
            return paths;
        }
    }
}
