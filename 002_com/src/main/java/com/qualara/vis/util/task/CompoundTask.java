package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A task that composed of several sub-tasks which are executed in turn. The
 * {@link #getProgress()} of this class provides progress covering the whole
 * sequence of sub-tasks. The progress of every sub-task is taken into account
 * at the configured weight.
 *
 */
@Copyright
(
	""
)
//  ======== CompoundTask ========  
public final class CompoundTask extends Task
{
	//  ======== CompoundTask ========  
	public CompoundTask()
	{
		// The accumulator marks this task's own progress determinate and adds each sub-task's
		// weight to its maximum, so the maximum always equals the sum of registered weights.
		this.progressAccumulator = new ProgressAccumulator(this.getProgress());
	}

	/**
	 * Registers a task with this {@link CompoundTask}. The type of the
	 * {@link Task}'s execution result does not matter.
	 * 
	 * @param task
	 *            a non-<code>null</code> {@link Tasks#fromRunnable(Runnable)
	 *            Task} instance.
	 * @param weight
	 *            the weight of the given {@link Task}, used when calculating
	 *            the progress of this {@link CompoundTask}.
	 * @throws IllegalStateException
	 *             if the sub-tasks of this {@link CompoundTask} are already
	 *             running.
	 */
	//  ======== addTask ========  
	public synchronized void addTask(Runnable task, int weight)
	{
		addTask(Tasks.fromRunnable(task), weight);
	}

	/**
	 * Registers a task with this {@link CompoundTask}. The type of the
	 * {@link Task}'s execution result does not matter.
	 * 
	 * @param task
	 *            a non-<code>null</code> {@link Tasks#fromRunnable(Runnable)
	 *            Task} instance.
	 * @param weight
	 *            the weight of the given {@link Task}, used when calculating
	 *            the progress of this {@link CompoundTask}.
	 * @throws IllegalStateException
	 *             if the sub-tasks of this {@link CompoundTask} are already
	 *             running.
	 */
	//  ======== addTask ========  
	public synchronized void addTask(Runnable task, Object returnValue, int weight)
	{
		addTask(Tasks.fromRunnable(task, returnValue), weight);
	}

	/**
	 * Registers a task with this {@link CompoundTask}. The type of the
	 * {@link Task}'s execution result does not matter.
	 * 
	 * @param task
	 *            a non-<code>null</code> {@link Task} instance.
	 * @param weight
	 *            the weight of the given {@link Task}, used when calculating
	 *            the progress of this {@link CompoundTask}.
	 * @throws IllegalStateException
	 *             if the sub-tasks of this {@link CompoundTask} are already
	 *             running.
	 */
	//  ======== addTask ========  
	public synchronized <T> void addTask(Callable<T> task, int weight)
		throws IllegalStateException
	{
		// Sub-tasks cannot be added once execute has begun, because the accumulator's maximum and
		// the iteration order are fixed at that point.
		if (this.started)
		{
			throw new IllegalStateException();
		}
		final Task t = Tasks.fromCallable(task);
		this.tasks.add(t);
		// The weight is added to the accumulator's running sum, so a sub-task of weight 3 among
		// weights 1, 3 and 6 moves overall progress by up to 3 of 10.
		this.progressAccumulator.add(t.getProgress(), weight);
	}

	//  ======== execute ========  
	@Override
	protected synchronized Object execute() throws Exception
	{
		// Set before iterating so that a concurrent addTask is rejected; execute and addTask share
		// this object's lock.
		this.started = true;
		// The first sub-task receives whatever was passed to this compound task under the same
		// key, so compound tasks can be chained.
		Object previousResult = this.getInput(PREVIOUS_RESULT);
		long start = System.currentTimeMillis();
		for (Task t : this.tasks)
		{
			// Each sub-task's result becomes the next one's PREVIOUS_RESULT input, making the
			// sequence a pipeline.
			t.setInput(PREVIOUS_RESULT, previousResult);
			Log.fine("Begin subtask: " + t.toString()); //$NON-NLS-1$
			previousResult = t.call();
			// An interrupt observed between sub-tasks stops the sequence; the remaining sub-tasks
			// never run.
			if (Thread.currentThread().isInterrupted())
			{
				throw new InterruptedException();
			}
			Log.fine("End subtask: " + t.toString() + " completed"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		long duration = System.currentTimeMillis() - start;
		Log.info("Time taken: " + duration); //$NON-NLS-1$
		
		// With no sub-tasks this returns the incoming PREVIOUS_RESULT input, or null if none was
		// set.
		return previousResult;
	}

	//  ======== toString ========  
	@Override
	public synchronized String toString()
	{
		return "CompoundTask{" + "tasks=" + this.tasks + //$NON-NLS-1$ //$NON-NLS-2$
			", progressAccumulator=" + this.progressAccumulator + //$NON-NLS-1$
			", started=" + this.started + '}'; //$NON-NLS-1$
	}
	
	private final List<Task> tasks = new LinkedList<Task>();
	private final ProgressAccumulator progressAccumulator;

	private boolean started = false;
	public static final String PREVIOUS_RESULT = "previousResult"; //$NON-NLS-1$
}
