/*
 * Starts the native COM layer when the JVM runs in-process, doing the work once per JVM. init
 * optionally redirects stdout and stderr, loads the native library and calls initializeCOM. It
 * then either registers the given JVM name itself, or starts the named main class on a daemon
 * thread and blocks until that name shows up in Jvm.lookup. Later calls return the cached outcome.
 * getThunkForJvm runs init and turns the registered JVM into a native thunk. Waiting and waking
 * share the NativeInitInproc.class monitor, which every static synchronized method also holds.
 */
package com.lantelio.jintegra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Initializes the native COM library when loaded in-process and, if a main
 * class is given, runs its main method in a daemon thread.
 */
public class NativeInitInproc implements Runnable {
    private static boolean started = false;

    static boolean initialized = false;

    private static boolean succeeded = false;   // the first init call succeeded

    /**
     * Set only by run. waitForRegistration checks it so that a main that throws ends the wait
     * instead of blocking forever.
     */
    private static Throwable mainFailure;       // what the main class's main threw

    private static native String initializeCOM(boolean useDynamicLoading, boolean allowFailure, boolean loadCOMLibOnly);

    String[] args;

    private Method method;

    private NativeInitInproc(Method method, String[] args) {
        this.method = method;
        this.args = args;
    }

    public void run() {
        try {
            // Passes args as one element of the Object array so that it becomes main's single
            // String[] parameter.
            method.invoke(null, new Object[] {args});
        } catch (Throwable t) {
            // init waits for the name that main would register: end its wait
            mainFailure = t;
            notifyWaiters();
        }
    }

    /**
     * Waits until a JVM with the given name has been registered.
     */
    static synchronized void waitForRegistration(String name) {
        // Loops because a wakeup does not prove the name is registered. Interrupts are swallowed
        // and the check repeats.
        while (Jvm.lookup(name) == null) {
            if (mainFailure != null)
                throw new RuntimeException(mainFailure);
            try {
                if (lockClass == null) {
                    lockClass = NativeInitInproc.class;
                }
                // lockClass is the class whose monitor this static synchronized method already
                // holds, so wait releases that monitor and lets other static synchronized methods
                // run.
                lockClass.wait();
            } catch (InterruptedException ignore) {
            }
        }
    }

    static Class lockClass;

    static synchronized void notifyWaiters() {
        if (lockClass == null) {
            lockClass = NativeInitInproc.class;
        }

        lockClass.notifyAll();
    }

    /**
     * Returns a native thunk for the local JVM, or 0 on failure.
     */
    public static synchronized long getThunkForJvm(String mainClassName, String name) {
        try {
            // A null result from init covers failed loading, failed COM startup and a main that
            // threw, and this method maps all of them to 0.
            if (init(mainClassName, name) == null)
                return 0; // no main class was started to register the name

            if (Jvm.lookup(name) == null) {
                if ((mainClassName != null) && (mainClassName.length() != 0)) {
                    waitForRegistration(name);
                } else {
                    Jvm.register(name);
                    // A nonzero controlFlag makes this wait for the name even though it was just
                    // registered here.
                    if (Dispatch.controlFlag != 0) {
                        waitForRegistration(name);
                    }
                }
                Jvm.lookup(name);
            }

            long result = NativeObjectProxy.thunkFor(Jvm.current(), decryptText(""));
            Log.flush();

            return result;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static synchronized String init(String mainClassName, String name) {
        return init(mainClassName, name, null);
    }

    public static synchronized String init(String mainClassName, String name, String logFile) {
        try {
            // Output and error go to the same file, which is truncated when opened. If it cannot
            // be opened, the current streams stay.
            if ((logFile != null) && (logFile.trim().length() != 0)) {
                PrintStream stream = new PrintStream(new FileOutputStream(logFile));
                System.setOut(stream);
                System.setErr(stream);
            }
        } catch (IOException e) {
        } // continue with the outstreams as they are

        initialized = true;

        // Repeat calls never rerun startup. They return a non-null string only if the first call
        // got all the way to success, otherwise null.
        if (started) {
            return succeeded ? decryptText("") : null;
        }
        started = true;

        try {
            final boolean useDynamicLoading = Options.useDynamicLoading();
            final boolean padBSTRs = Options.padBSTRs();
            final boolean loadCOMLibOnly = Options.loadCOMLibOnly();

            // An optional static call made by reflection. Its absence or any exception is ignored,
            // and startup goes on.
            try {
                Class.forName(decryptText("")).getMethod(decryptText(""))
                        .invoke(null);
            } catch (Throwable ignore) {
            }
            System.loadLibrary(decryptText(""));
            String result = initializeCOM(useDynamicLoading, padBSTRs, loadCOMLibOnly);
            // On a null result, succeeded stays false while started is already true, so every
            // later call also returns null.
            if (result == null) {
                Log.logInfo(ErrorMessages.FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY);
                Log.flush();
                return null;
            }

            if ((mainClassName != null) && (mainClassName.length() != 0)) {
                // first token is the class, the rest are its arguments
                Vector args = new Vector();
                // Splits on whitespace, so "pkg.App -v 3" yields class pkg.App with arguments "-v"
                // and "3". An argument cannot contain spaces.
                StringTokenizer st = new StringTokenizer(mainClassName);
                String theClass = st.nextToken();
                while (st.hasMoreTokens()) {
                    args.addElement(st.nextElement());
                }
                String[] argsArray = new String[args.size()];
                {
                    int i = 0;
                    Enumeration elements = args.elements();
                    while (elements.hasMoreElements()) {
                        argsArray[i++] = elements.nextElement() + "";
                    }
                }
                // Looks up a public method that takes one String[], caching the String[] class in
                // stringArrayClass on first use.
                Method m = Class.forName(theClass)
                        .getMethod(decryptText(""), stringArrayClass == null ? (stringArrayClass = String[].class) : stringArrayClass);
                Thread t = new Thread(new NativeInitInproc(m, argsArray), decryptText(""));
                t.setDaemon(true);
                t.start();
                // Blocks until main registers the name. It throws if main failed, and the catch
                // below logs that and returns null.
                waitForRegistration(name);
            } else {
                Jvm.register(name);
            }

            Log.flush();
            succeeded = true;

            // The returned string is a prefix followed by the text initializeCOM returned.
            return new StringBuffer().append(decryptText("")).append(result).toString();
        } catch (Throwable t) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.INITIALIZE_FAILED, t));
        }

        Log.flush();
        return null;
    }

    static Class stringArrayClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * same message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String decryptText(String in) {
        char[] array = in.toCharArray();
        char[] xor = {21, 'y', 'm', 'G', 22};

        for (int i = 0, l = array.length; i < l; i++) {
            array[i] ^= xor[i % xor.length];
        }

        return new String(array);
    }
}
