/*
 * Exercises RefreshThread on a lazily built empty visualization. The first test turns it on, off
 * and on again at once. After 300 ms it looks among all threads for a live one named "Refresh"
 * plus the component's name. The second blocks the event thread with a queued task and activates
 * the refresher while that task holds, then detaches. It then releases the event thread and checks
 * that nothing reached the uncaught-exception handler installed there.
 */
package com.qualara.vis.implementation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class RefreshThreadTest {

	@Test
	public void reactivatingAtOnceKeepsARefreshThreadRunning() throws Exception {
		VisualizationComponentImpl component = new VisualizationComponentImpl((VisualizationImplementation)
			VisualizationFactory.getInstance().makeVisualization(new VisualizationSpecification()), ComponentBuildMethod.LAZY);
		RefreshThread refresher = new RefreshThread(component);
		refresher.setActive(true);
		refresher.setActive(false);
		refresher.setActive(true);
		Thread.sleep(300);
		boolean running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The |= keeps running true once any matching live thread has been seen.
			running |= thread.getName().equals("Refresh" + component.getName()) && thread.isAlive();
		}
		refresher.detachComponent();
		assertTrue("no refresh thread runs", running);
	}

	@Test
	public void anUpdatePendingAtDetachRunsQuietly() throws Exception {
		VisualizationComponentImpl component = new VisualizationComponentImpl((VisualizationImplementation)
			VisualizationFactory.getInstance().makeVisualization(new VisualizationSpecification()), ComponentBuildMethod.LAZY) {
			public boolean ready() { return true; }
		};
		RefreshThread refresher = new RefreshThread(component);
		final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		final CountDownLatch release = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The handler is installed from inside the blocking task, so it is in place before
				// any work queued behind the task runs.
				Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.set(e));
				try { release.await(); } catch (InterruptedException e) { }
			}
		});
		refresher.setActive(true);
		Thread.sleep(200);
		refresher.detachComponent();
		release.countDown();
		// invokeAndWait queues behind whatever was posted while the event thread was blocked, so
		// those tasks have run before the handler is removed and the result is read.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
		assertNull("pending update failed", thrown.get());
	}
}
