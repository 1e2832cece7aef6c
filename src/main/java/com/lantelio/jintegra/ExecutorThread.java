package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.util.Vector;

/**
 * A worker thread of ExecutorImpl: runs the tasks queued on it one after the
 * other, or one task repeatedly, and hands itself back to its pool when idle.
 */
class ExecutorThread extends Thread
{
	/**
	 * daemon - true for a pooled thread (repeat pool or keyed), false for a once thread
	 */
	boolean daemon;

	private long idleTimeout;
	private ExecutorImpl pool;
	private Vector tasks = new Vector();       // pairs of Executable, CallerCredentials
	private Executable repeating;
	private long period;
	private boolean stopped;
	private CallerCredentials credentials;     // those of the task being run

	private static ThreadGroup mainThreadGroup;

	ExecutorThread(long idleTimeout, ExecutorImpl pool, boolean pooled) {
		this.idleTimeout = idleTimeout;
		this.pool = pool;
		this.daemon = pooled;
	}

	/**
	 * The group of the application's main thread, the parent of the
	 * library's threads whatever thread starts them.
	 */
	static synchronized ThreadGroup getMainThreadGroup() {
		if (mainThreadGroup == null) {
			ThreadGroup group = Thread.currentThread().getThreadGroup();
			while (group.getParent() != null && group.getParent().getParent() != null)
				group = group.getParent();
			mainThreadGroup = group;
		}
		return mainThreadGroup;
	}

	synchronized void enqueue(Executable executable, CallerCredentials creds) {
		tasks.addElement(executable);
		tasks.addElement(creds);
		notifyAll();
	}

	void addTask(Executable executable, CallerCredentials creds) {
		enqueue(executable, creds);
	}

	synchronized void enqueueRepeating(Executable executable, long period, CallerCredentials creds) {
		repeating = executable;
		this.period = period;
		credentials = creds;
	}

	synchronized void shutdown() {
		stopped = true;
		notifyAll();
	}

	public void run() {
		if (repeating != null) {
			runRepeating();
			return;
		}
		while (true) {
			Executable task = null;
			synchronized (this) {
				if (tasks.isEmpty() && !stopped) {
					try {
						wait(idleTimeout);
					} catch (InterruptedException e) {
					}
				}
				if (stopped)
					break;
				if (!tasks.isEmpty()) {
					task = (Executable) tasks.elementAt(0);
					credentials = (CallerCredentials) tasks.elementAt(1);
					tasks.removeElementAt(0);
					tasks.removeElementAt(0);
				} else if (idleTimeout > 0) {
					// idle for the whole timeout: leave the pool and end
					stopped = true;
					break;
				}
			}
			if (task == null)
				continue;
			runTask(task);
			credentials = null;
			boolean idle;
			synchronized (this) {
				idle = tasks.isEmpty();
			}
			if (idle)
				pool.threadFinished(this);
		}
		pool.releaseThread(this);
	}

	private void runRepeating() {
		while (true) {
			synchronized (this) {
				if (stopped)
					return;
			}
			runTask(repeating);
			synchronized (this) {
				if (stopped)
					return;
				try {
					wait(period > 0 ? period : 1);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void runTask(Executable task) {
		try {
			task.execute();
		} catch (Throwable t) {
			Log.logInfo(ErrorMessages.translate(ErrorMessages.EXECUTOR_UNEXPECTED_ERROR, t));
		}
	}
}
