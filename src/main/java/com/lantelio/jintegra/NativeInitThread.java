/*
 * Calls NativeObjRef.initializeCOM on one dedicated daemon thread and keeps that thread alive
 * afterward. Callers of initializeWithOptions start the thread only if none has finished yet, then
 * wait on lock until done becomes true, and all of them read the shared result. Once done is set,
 * calls return the cached result without locking.
 */
package com.lantelio.jintegra;

/**
 * Runs in seperate thread calling NativeObjRef.initializeCOM.<BR>
 *
 */
public class NativeInitThread implements Runnable {
    int comFlags;

    boolean option1;

    boolean option2;

    boolean option3;

    boolean option4;

    boolean option5;

    private NativeInitThread(int comFlags, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5) {
        this.comFlags = comFlags;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
    }

    static Object lock = new Object();

    static volatile boolean done = false;

    /**
     * Stays null if initializeCOM threw or returned null. It is written before the volatile done,
     * so any reader that sees done as true also sees this value.
     */
    static String result = null;

    public void run() {
        try {
            result = NativeObjRef.initializeCOM(comFlags, option1, option2, option3, option4, option5);
        } catch (Throwable t) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.ERROR_CALLING_INITIALIZE_COM, t));
        }

        // Set before notifyAll under lock, so a waiter rechecking done in its loop cannot miss the
        // signal.
        done = true;
        synchronized (lock) {
            lock.notifyAll();
        }

        // keep the thread that initialized COM alive
        try {
            // Sleeps in 100-second steps until interrupted, so the thread that made the call
            // outlives it.
            while (true) {
                Thread.sleep(100_000);
            }
        } catch (InterruptedException ignore) {
        }
        return;
    }

    static String initialize(int comFlags, boolean option1) throws InterruptedException {
        // Options two to five default to false.
        return NativeInitThread.initializeWithOptions(comFlags, option1, false, false, false, false);
    }

    static String initializeWithOptions(int comFlags, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5)
            throws InterruptedException {

        if (done) {
            return result;
        }

        synchronized (lock) {
            // Checked again under lock, because another caller may have finished initialization
            // between the unlocked check and this point.
            if (done) {
                return result;
            }

            Thread t = new Thread(new NativeInitThread(comFlags, option1, option2, option3, option4, option5));
            t.setDaemon(true);
            t.setName(decryptText(""));
            t.start();

            while (!done) {
                // wait releases lock, which lets run take it to notify. The loop also covers
                // spurious wakeups.
                lock.wait();
            }
        }

        return result;
    }

    private static String decryptText(String in) {
        char[] array = in.toCharArray();
        char[] xor = {'`', 'k', 'b', 36, '<'};

        for (int i = 0, l = array.length; i < l; i++) {
            array[i] ^= xor[i % xor.length];
        }

        return new String(array);
    }
}
