/*
 * Drives UndoableModel through anonymous subclasses whose updateState blocks or throws on chosen
 * mementos, and checks the model from the test thread while a change is under way or after it has
 * failed. CountDownLatches order the threads: one signals that updateState was reached, another
 * lets it go on. Each test disposes the model before it ends.
 */
package com.qualara.vis.util.undo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UndoableModelTest {

	/**
	 * An empty memento; the tests tell states apart only by instance identity.
	 */
	private static class State implements Memento {
		public void prepare(Progress progress) {
		}

		public void unprepare() {
		}
	}

	/** Undo and Redo are asked while an undo waits in updateState, as the map wizard's waits for the event thread. */
	@Test(timeout = 10000)
	public void canUndoAndCanRedoAnswerDuringAnUndo() throws Exception {
		final State first = new State();
		final CountDownLatch undoing = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		UndoableModel<State> model = new UndoableModel<State>(first) {
			protected void updateState(State memento, Progress progress) throws Exception {
				// Only returning to the first state blocks: the latch tells the test the undo has
				// reached updateState, then the worker waits until the test releases it.
				if (memento == first) {
					undoing.countDown();
					release.await();
				}
			}
		};
		model.submit(new Task<State>() {
			protected State execute() {
				return new State();
			}
		}, 50);
		// Undoing the submitted edit goes back to first, which enters the blocking branch above.
		model.undo();
		undoing.await();
		// Asked while updateState is still blocked; if these calls waited for the undo to finish,
		// the test would hang until its 10-second timeout.
		assertFalse(model.canUndo());
		assertTrue(model.canRedo());
		// Released before dispose so the blocked worker can finish.
		release.countDown();
		model.dispose();
	}

	/** An edit whose new state fails to apply is rolled back to the state before it. */
	@Test
	public void aFailedEditRollsBackToThePreviousState() throws Exception {
		final State first = new State();
		final State second = new State();
		final CountDownLatch restored = new CountDownLatch(1);
		UndoableModel<State> model = new UndoableModel<State>(first) {
			protected void updateState(State memento, Progress progress) throws Exception {
				// Applying the new state fails, so the model must apply first again, and that call
				// counts down restored.
				if (memento == second)
					throw new Exception("cannot apply");
				restored.countDown();
			}
		};
		model.submit(new Task<State>() {
			protected State execute() {
				return second;
			}
		}, 50);
		// Waits up to five seconds; dispose comes before the assertions so the model is shut down
		// even when one fails.
		boolean rolledBack = restored.await(5, TimeUnit.SECONDS);
		model.dispose();
		assertTrue(rolledBack);
		assertSame(first, model.getCurrent());
	}
}
