package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Hashtable;
import java.util.Vector;

public class ExecutorImpl implements Executor
{
	/**
	 * idleTimeout - timeout value for thread when not being used
	 */
	private long idleTimeout;
	
	/**
	 * maxThreads - the maxium number of threads this pool can create
	 */
	private int maxThreads = SettingsReader.getPoolSize();
    
    /**
     * Use keyed threads
     */
    private boolean poolKeyed = SettingsReader.isPoolKeyed();

	/**
	 * threadCounter - used to create unique names for the keyed threads
	 */
	private int threadCounter;
    
    /**
     * Used to name daemon threads
     */
    private long nameCounter = 0;

	/**
	 * keyed threads, one per key
	 */
	private Hashtable keyedThreads          = new Hashtable();
	private Hashtable threadToKey           = new Hashtable(); // map Thread => Object (original pooled object)

	private Vector activeThreads            = new Vector();    // contains active daemons threads
	private Vector idleThreads              = new Vector();    // contains idle daemon threads
	private Vector activeOnceThreads        = new Vector();    // contains active other threads
    private Vector idleOnceThreads          = new Vector();    // contains idle other threads

    synchronized void releaseThread(ExecutorThread et) {
        if (et.daemon) {
            if (poolKeyed) {
                    Object obj = threadToKey.remove(et);
                    if (obj == null) return;
                    keyedThreads.remove(obj);
                    return;
            }
            activeThreads.removeElement(et);
            idleThreads.removeElement(et);
        } else {
            activeOnceThreads.removeElement(et);
            idleOnceThreads.removeElement(et);
        }
    }
    
    void threadFinished(ExecutorThread self) {
		if (self.daemon) {
			boolean notify = false;
			synchronized (this) {
				if (activeThreads.removeElement(self)) {
					notify = true;
					idleThreads.addElement(self);
					notify();
				}
			}
		} else {
			// a once thread
			synchronized (this) {
				if (activeOnceThreads.removeElement(self)) {
					idleOnceThreads.addElement(self);
				}
			}
		}
    }

    private synchronized ExecutorThread acquireRepeatThread() {
		while (true) {
			// check to see if we are at the maximum number of threads
			while (activeThreads.size() == maxThreads) {
				try { // if so pause 
					wait();
				} catch (InterruptedException e) {
					// the caller is cancelled: nothing is acquired
					Thread.currentThread().interrupt();
					return null;
				}
			}

			int size = idleThreads.size();
			ExecutorThread thread = null;
			if (size != 0) { // an idle thread appears to be available
				thread = (ExecutorThread)idleThreads.firstElement();
				idleThreads.removeElementAt(0);
			} else {
				// nothing idle, simply create a new one
				// pass in the idle time
				thread = new ExecutorThread(idleTimeout, this, true);
				// make this a daemon thread
				thread.setDaemon(true);
				// name the thread
				thread.setName(decodeString("") + nameCounter++);
			}
			// save this thread as an active theard
			activeThreads.addElement(thread);
			return thread;
		}    
	}

    private synchronized ExecutorThread acquireOnceThread() {
		ExecutorThread thread = null;
		if (idleOnceThreads.size() != 0) {
			thread = (ExecutorThread)idleOnceThreads.firstElement();
			idleOnceThreads.removeElementAt(0);
		} else {
			// pass in the idle time
			thread = new ExecutorThread(idleTimeout, this, false);
			// make this a daemon thread
			thread.setDaemon(true);
			// name the thread
			thread.setName(decodeString(""));
		}
		activeOnceThreads.addElement(thread);
		return thread;
	}

	public boolean executeOnce(Executable executable, Object key, CallerCredentials creds) 
	{
		if (key == null) {
			ExecutorThread thread = acquireOnceThread();
			thread.enqueue(executable, creds);
			if (!thread.isAlive()) {
				thread.start();
			}
			return true;
		} else {
			ExecutorThread thread = null;
			if (poolKeyed) {
				synchronized (this) {
					// each key has its own thread to operate on
					thread = (ExecutorThread) keyedThreads.get(key);
					// create a thread if needed
					if (thread == null) {
						if (keyedThreads.size() >= maxThreads) return false;
						// create and start a new thread
						thread = new ExecutorThread(idleTimeout, this, true);
						thread.setDaemon(true);
						thread.setName(decodeString("") + threadCounter++);
						thread.start();
						keyedThreads.put(key, thread);
						threadToKey.put(thread, key);
					}
				}
				thread.addTask(executable, creds);
				return true;
			} else {
				thread = acquireRepeatThread();
				if (thread != null) {
					thread.addTask(executable, creds);
					if (!thread.isAlive()) {
						thread.start();
					}
					return true;
				} else {
					return false;
				}
			}
		}
	}

    public Object getCurrentThreadContext() {
            return threadToKey.get(Thread.currentThread());
    }
    
    public void setCurrentThreadContext(Object key) {
            threadToKey.put(Thread.currentThread(), key);
    }
    
    public void clearCurrentThreadContext() {
            threadToKey.remove(Thread.currentThread());
    }
    
	public void executeRepeatedly(Executable executable, long time) 
	{
		// each call gets its own thread
		// there is no limit - it is up to invoker to control the number of calls
		ExecutorThread thread = new ExecutorThread(idleTimeout, this, false);
		thread.setDaemon(true);
		thread.setName(decodeString("") + executable);
		thread.enqueueRepeating(executable, time, null);
		thread.start();
	}

	
	public void releaseThreadContext(Object key) 
	{
		ExecutorThread thread = (ExecutorThread)keyedThreads.get(key);
		if (thread != null) {
			thread.shutdown();
		}
	}

	public boolean isThreadingAvailable() 
	{
		try 
		{
			Thread t = new Thread(decodeString(""));
			t.setDaemon(true);
			t.start();
			return true;
		} 
		catch (Throwable x) 
		{
			return false;
		}
	}
	
	public void setIdleThreadTimeout(long time)
	{
		idleTimeout = time;
	}
    
	private static String decodeString(String source)
	{
		char[] chars = source.toCharArray();
		for (int i = 0, k = chars.length; i < k; i++)
		{
			switch (i % 5)
			{
			case 0:
				chars[i] ^= 45;
				break;
			case 1:
				chars[i] ^= 113;
				break;
			case 2:
				chars[i] ^= 63;
				break;
			case 3:
				chars[i] ^= 81;
				break;
			default:
				chars[i] ^= 39;
				break;
			}
		}
		return new String(chars);
	}

}
