/*
 * Checks ExecutorImpl's thread handling. Each task records the thread it ran on in a shared Vector
 * and counts down a latch, and each test waits on the latch for up to five seconds before
 * asserting which threads were used. The tests cover the shared instance from
 * Dispatch.getExecutor, reuse of an idle pooled thread, a repeating task stopped by shutdown, and
 * the idle timeout that ends a thread.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class ExecutorImplTest {

	/** A task that records the thread it ran on. */
	static class Task implements Executable {
		final Vector threads;
		final CountDownLatch done;
		Task(Vector threads, CountDownLatch done) { this.threads = threads; this.done = done; }
		public void execute() {
			threads.addElement(Thread.currentThread());
			done.countDown();
		}
	}

	@Test
	void theThreadManagerRunsTasksOnItsOwnThreads() throws Exception {
		Executor executor = Dispatch.getExecutor();
		assertTrue(executor instanceof ExecutorImpl);
		// A second call returns the same instance.
		assertSame(executor, Dispatch.getExecutor());
		Vector threads = new Vector();
		CountDownLatch done = new CountDownLatch(3);
		for (int i = 0; i < 3; i++)
			assertTrue(executor.executeOnce(new Task(threads, done), null, null));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// None of the three tasks ran on the test thread.
		assertFalse(threads.contains(Thread.currentThread()));
	}

	@Test
	void aPooledThreadIsReusedOnceIdle() throws Exception {
		ExecutorImpl executor = new ExecutorImpl();
		Vector threads = new Vector();
		CountDownLatch first = new CountDownLatch(1);
		executor.executeOnce(new Task(threads, first), "key", null);
		assertTrue(first.await(5, TimeUnit.SECONDS));
		// The pause gives the first thread time to go idle before the second task is queued under
		// the same key.
		Thread.sleep(100);
		CountDownLatch second = new CountDownLatch(1);
		executor.executeOnce(new Task(threads, second), "key", null);
		assertTrue(second.await(5, TimeUnit.SECONDS));
		assertSame(threads.elementAt(0), threads.elementAt(1));
		assertTrue(((ExecutorThread) threads.elementAt(0)).daemon);
	}

	@Test
	void aRepeatingTaskRepeatsUntilItsThreadIsShutDown() throws Exception {
		ExecutorImpl executor = new ExecutorImpl();
		Vector threads = new Vector();
		CountDownLatch three = new CountDownLatch(3);
		executor.executeRepeatedly(new Task(threads, three), 10);
		assertTrue(three.await(5, TimeUnit.SECONDS));
		ExecutorThread thread = (ExecutorThread) threads.elementAt(0);
		// join's 5000 ms limit stops a thread that ignores shutdown from hanging the test; isAlive
		// then fails it instead.
		thread.shutdown();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	void anIdleOnceThreadEndsAfterTheIdleTimeout() throws Exception {
		ExecutorImpl executor = new ExecutorImpl();
		executor.setIdleThreadTimeout(50);
		Vector threads = new Vector();
		CountDownLatch done = new CountDownLatch(1);
		executor.executeOnce(new Task(threads, done), null, null);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		Thread thread = (Thread) threads.elementAt(0);
		thread.join(5000);
		assertFalse(thread.isAlive());
		CountDownLatch again = new CountDownLatch(1);
		executor.executeOnce(new Task(threads, again), null, null);
		assertTrue(again.await(5, TimeUnit.SECONDS));
		// With the 50 timeout the first thread has ended, so the next task runs on a new thread.
		assertNotSame(thread, threads.elementAt(1));
	}
}
