package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A {@link TaskProcessor} runs {@link Task}s in the order they are received,
 * without blocking the caller until the execution finishes. It is basically a
 * simple wrapper for {@link ExecutorService} and
 * {@link ExecutorCompletionService} classes.
 * 
 * <p>
 * In addition to providing non-blocking execution for {@link Task}s, the
 * {@link TaskProcessor} class allows registration of
 * {@link TaskProcessorListener}s to monitor the execution progress. Typically,
 * an application adds such a listener to monitor when tasks complete, but other
 * events are also fired to registered listeners.
 * </p>
 * 
 * <p>
 * A listener of the {@link TaskProcessor} is informed about tasks completing in
 * the order that they are submitted for execution. This is guaranteed by the
 * fact that this {@link TaskProcessor} class uses an
 * {@link ExecutorCompletionService}, although that behavior is guaranteed
 * simply because only one consumer thread takes completed tasks from the
 * execution service.
 * </p>
 * 
 * <p>
 * Usage is demonstrated by the following example:
 * </p>
 * 
 * <pre>
 * final TaskProcessor processor = new TaskProcessor();
 * processor.addTaskProcessorListener(new TaskProcessorAdapter() {
 * 	public void taskCompleted(TaskCompletedEvent event) {
 * 		// do something with the result
 * 	}
 * });
 * processor.submit(myTask);
 * </pre>
 * 
 * <p>
 * After the {@link TaskProcessor} class is established and work is no longer
 * needed, the {@link #shutDown()} and {@link #shutDownNow()} methods allow the
 * clients to finish the work in an orderly manner.
 * </p>
 * 
 * The TaskProcessor manages its own Progress object and a single
 * PropertyChange listener is added to the Progress of the supporting thread.
 * This way the TaskProcessor provides a single point of managing operation of
 * multiple tasks on a single task execution thread. Anywhere that the object is
 * reporting progress, the instance of the TaskProcessor object can be used as
 * well.
 *
 * @Threadsafety This class is thread safe.
 */
@Copyright
(
	""
)
//  ======== TaskProcessor ========  
public final class TaskProcessor<T> implements ProgressReporter
{
	/**
	 * Constructs a new task processor. After construction, it's up to caller
	 * code to add some {@link TaskProcessorListener TaskProcessorListeners}
	 * before submitting tasks for execution.
	 */
	//  ======== TaskProcessor ========
	public TaskProcessor()
	{
		Log.entering();
		// The consumer thread starts at construction and blocks on take() until results arrive, so
		// every processor owns one extra live thread until it is shut down.
		this.consumerThread = new Thread(new ConsumeResults());
		this.consumerThread.start();
		// The processor's own Progress shows as determinate until a task's Progress is copied over
		// it.
		this.progress.setIndeterminate(false);
		this.progress.addPropertyChangeListener(new ProgressRelayer());
		Log.exiting();
	}

	/**
	 * Submits a non-blocking request to execute the given {@link Runnable}, at
	 * some future time.
	 * 
	 * @param task
	 *            a {@link Runnable}.
	 * @param result
	 *            the result to return. When the task completes successfully,
	 *            the future returned by this method will have this result. May
	 *            be <code>null</code>.
	 * @return a {@link Future} representing pending execution of this task.
	 * 
	 * @see #submit(Callable)
	 */
	//  ======== submit ========  
	public synchronized Future<T> submit(Runnable task, T result)
	{
		return this.submit(Tasks.fromRunnable(task, result));
	}

	/**
	 * Submits a non-blocking request to execute the given {@link Runnable}, at
	 * some future time. The returned {@link Future} will report <code>null</code>
	 * as the result of the task execution.
	 * 
	 * @param runnable
	 *            a non-<code>null</code> {@link Runnable} to execute.
	 * @return a {@link Future} representing pending execution of this task.
	 * 
	 * @see #submit(Callable)
	 */	
	//  ======== submit ========  
	public synchronized Future<T> submit(Runnable runnable)
	{
		return this.submit(runnable, null);
	}

	/**
	 * Submits a {@link Callable} for execution.
	 * 
	 * @param toSubmit
	 *            the task to submit.
	 * @return a {@link Future} representing pending execution of the task.
	 */	
	//  ======== submit ========  
	public synchronized Future<T> submit(Callable<T> toSubmit)
	{
		Log.entering(toSubmit);
		// The wrapper task is used only to observe progress; the original Callable is what
		// actually runs. Only a Callable that already is a Task will therefore report progress
		// here.
		final Task task = Tasks.fromCallable(toSubmit);
		// Each submitted task's Progress is copied into the single shared Progress, so the shared
		// bar reflects whichever task fired most recently.
		task.getProgress().addPropertyChangeListener(
			new TaskPropertyCopier(this.progress)
		);
		task.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				// canCancel follows the task that last fired a property change; the field is not
				// synchronized.
				TaskProcessor.this.canCancel = task.canCancel();
				TaskProcessor.this.fireTaskPropertyChange(event);
			}
		});
		// With a single-thread executor, tasks run one at a time in submission order, so
		// completions reach the consumer in that order.
		final Future<T> f = this.completionService.submit(toSubmit);
		// The future is added after submission; the consumer thread removes it when the task
		// completes. isIdle is therefore true only once every future has been consumed.
		this.futures.add(f);
		this.fireTaskSubmitted();
		Log.exiting(f);
		return f;
	}

	/**
	 *	When this property is <code>true</code>, monitors that display
	 *	this {@link TaskProcessor}'s {@link #getProgress()} should provide
	 *	a visual element to allow the user to cancel the processor's task
	 *	execution. When this property is set to <code>false</code>, a
	 *	displayed cancel button should be disabled.
	 *
	 * Default is <code>false</code>.
	 * 
	 *	@return a value indicating whether there is an ongoing cancelable
	 *	task. In other words, if a task can be canceled, then a monitor
	 *	should enable a cancel button; otherwise, the button
	 *	should be disabled.
	 */	
	//  ======== canCancel ========  
	public boolean canCancel()
	{
		return this.canCancel;
	}

	/**
	 * Cancels all submitted tasks.
	 * 
	 * @param allowInterrupt
	 *            whether running tasks should be interrupted.
	 */	
	//  ======== cancelAll ========  
	public synchronized void cancelAll(boolean allowInterrupt)
	{
		Log.entering();
		for (Future<?> f : this.futures)
		{
			f.cancel(allowInterrupt);
		}
		Log.exiting();
	}

	/**
	 * True iff there are no tasks pending (both waiting to execute, and
	 * executing).
	 * 
	 * @return true iff the processor isn't executing any tasks.
	 */	
	//  ======== isIdle ========  
	public synchronized boolean isIdle()
	{
		Log.entering();
		boolean empty = this.futures.isEmpty();
		Log.exiting(empty);
		return empty;
	}

	/**
	 * Executes all previously submitted tasks before shutting down this
	 * executor. After this method returns, new tasks cannot be submitted. Also,
	 * all {@link TaskProcessorListener}s are removed because a {@link #shutDown()} indicates that the work is done
	 * upon return.
	 * 
	 * @see ExecutorService#shutdown()
	 */	
	//  ======== shutDown ========  
	public synchronized void shutDown()
	{
		Log.entering();
		// An empty marker is queued behind every pending task; the consumer runs KillTask when it
		// takes the marker, so listeners are cleared only after those completions are delivered.
		this.completionService.submit(new Runnable()
		{
			public void run()
			{
			}
		}, null);
		this.executorService.shutdown();
		Log.exiting();
	}

	/**
	 * Shuts down this executor without any further work being done.
	 * 
	 * @see ExecutorService#shutdownNow()
	 */	
	//  ======== shutDownNow ========  
	public synchronized void shutDownNow()
	{
		Log.entering();
		this.executorService.shutdownNow();
		// Interrupting the consumer ends its loop; it then cancels any futures still pending.
		this.consumerThread.interrupt();
		this.processorListeners.clear();
		Log.exiting();
	}

	/**
	 * Adds a listener to this processor.
	 * 
	 * @param listener
	 *            a non-<code>null</code> {@link TaskProcessorListener}
	 */	
	//  ======== addTaskProcessorListener ========  
	public void addTaskProcessorListener(TaskProcessorListener listener)
	{
		Log.entering(listener);
		this.processorListeners.add(listener);
		Log.exiting();
	}

	/**
	 * Removes a listener from this processor.
	 * 
	 * @param listener
	 *            a non-<code>null</code> {@link TaskProcessorListener}
	 */	
	//  ======== removeTaskListener ========  
	public void removeTaskListener(TaskProcessorListener listener)
	{
		Log.entering(listener);
		this.processorListeners.remove(listener);
		Log.exiting();
	}

	//  ======== fireTaskSubmitted ========  
	private void fireTaskSubmitted()
	{
		Log.entering();
		TaskSubmittedEvent evt = new TaskSubmittedEvent(this);
		for (TaskProcessorListener tpl : this.processorListeners)
		{
			tpl.taskSubmitted(evt);
		}
		Log.exiting();
	}

	//  ======== fireTaskCompletedEvent ========  
	private <T> void fireTaskCompletedEvent(T result)
	{
		Log.entering(result);
		TaskCompletedEvent<T> evt = new TaskCompletedEvent<T>(this, result);
		for (TaskProcessorListener l : this.processorListeners)
		{
			l.taskCompleted(evt);
		}
		Log.exiting();
	}

	//  ======== fireTaskFailedEvent ========  
	private void fireTaskFailedEvent(Throwable cause)
	{
		Log.entering(cause);
		TaskFailedEvent evt = new TaskFailedEvent(this, cause);
		for (TaskProcessorListener l : this.processorListeners)
		{
			l.taskFailed(evt);
		}
		Log.exiting();
	}

	//  ======== fireTaskCanceledEvent ========  
	private void fireTaskCanceledEvent()
	{
		Log.entering();
		TaskCanceledEvent evt = new TaskCanceledEvent(this);
		for (TaskProcessorListener l : this.processorListeners)
		{
			l.taskCanceled(evt);
		}
		Log.exiting();
	}

	//  ======== fireTaskProgress ========  
	private void fireTaskProgress(PropertyChangeEvent evt)
	{
		Log.entering();
		for (TaskProcessorListener l : this.processorListeners)
		{
			l.taskProgress(evt);
		}
		Log.exiting();
	}

	/**
	 * {@inheritDoc}
	 */	
	//  ======== getProgress ========  
	public Progress getProgress()
	{
		return this.progress;
	}

	//  ======== fireTaskPropertyChange ========  
	private void fireTaskPropertyChange(PropertyChangeEvent evt)
	{
		Log.entering();
		for (TaskProcessorListener l : this.processorListeners)
		{
			l.taskPropertyChange(evt);
		}
		Log.exiting();
	}

	//  ======== toString ========  
	@Override
	public synchronized String toString()
	{
		return "TaskProcessor{" + "executorService=" + this.executorService +  //$NON-NLS-1$ //$NON-NLS-2$
			", completionService=" + this.completionService +   //$NON-NLS-1$
			", processorListeners=" + this.processorListeners +   //$NON-NLS-1$
			", futures=" + this.futures +   //$NON-NLS-1$
			", consumerThread=" + this.consumerThread +   //$NON-NLS-1$
			", progress=" + this.progress +   //$NON-NLS-1$
			'}';   
	}
	
	// One worker thread, so tasks never run concurrently with each other.
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private final ExecutorCompletionService<T> completionService = 
		new ExecutorCompletionService<T>(this.executorService);
	// Copy-on-write lets listeners be added or removed from any thread while events are being
	// fired, without locking.
	private final List<TaskProcessorListener> processorListeners = 
		new CopyOnWriteArrayList<TaskProcessorListener>();
	private final Queue<Future<T>> futures = new ConcurrentLinkedQueue<Future<T>>();
	private final Thread consumerThread;
	private final Progress progress = new Progress();
	private boolean canCancel;

	//  ======== KillTask ========  
	private class KillTask implements Runnable
	{
		//  ======== run ========  
		public void run()
		{
			TaskProcessor.this.consumerThread.interrupt();
			TaskProcessor.this.processorListeners.clear();
		}
	}

	//  ======== ConsumeResults ========  
	private class ConsumeResults implements Runnable
	{
		//  ======== run ========  
		public void run()
		{
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					Future<T> f = TaskProcessor.this.completionService.take();
					// Removal happens under the processor lock so it cannot interleave with
					// cancelAll or isIdle.
					synchronized (TaskProcessor.this)
					{
						if (!TaskProcessor.this.futures.remove(f))
						{
							// Only the shutdown marker is not tracked in futures.
							new KillTask().run();
							continue;
						}
					}
					// Never blocks, because the future came from take() and is already done. Its
					// outcome decides whether a completed, canceled or failed event is fired.
					T result = f.get();
					Log.fine("task completed, result = ", result); //$NON-NLS-1$
					TaskProcessor.this.fireTaskCompletedEvent(result);
				}
				catch (CancellationException ex)
				{
					Log.fine("task cancelled"); //$NON-NLS-1$
					TaskProcessor.this.fireTaskCanceledEvent();
				}
				catch (InterruptedException ire)
				{
					Log.fine("thread interrupted, exiting"); //$NON-NLS-1$
					// Restoring the interrupt flag ends the while loop.
					Thread.currentThread().interrupt();
				}
				catch (ExecutionException ex)
				{
					// An interrupted I/O operation inside a task is reported as a cancellation
					// rather than a failure.
					if (ex.getCause() instanceof InterruptedIOException)
					{
						Log.fine("thread I/O interrupted, task cancelled"); //$NON-NLS-1$
						TaskProcessor.this.fireTaskCanceledEvent();
					}
					else
					{
						Log.fine("task failed, exception = ", ex); //$NON-NLS-1$
						TaskProcessor.this.fireTaskFailedEvent(ex.getCause());
					}
				}
			}
			// Runs after the loop exits, so any futures still queued are cancelled and never
			// executed.
			TaskProcessor.this.cancelAll(true); // cancel any futures still pending
			Log.exiting("Final exit of thread"); //$NON-NLS-1$
		}
	}

	//  ======== ProgressRelayer ========  
	private class ProgressRelayer implements PropertyChangeListener
	{
		//  ======== propertyChange ========  
		public void propertyChange(PropertyChangeEvent evt)
		{
			TaskProcessor.this.fireTaskProgress(evt);
		}
	}

	//  ======== TaskPropertyCopier ========  
	private static class TaskPropertyCopier implements PropertyChangeListener
	{
		//  ======== TaskPropertyCopier ========  
		private TaskPropertyCopier(Progress saved)
		{
			this.progress = saved;
		}

		//  ======== propertyChange ========  
		public void propertyChange(PropertyChangeEvent evt)
		{
			// This copier is registered only on Progress objects; any other source breaks that
			// rule.
			if (!(evt.getSource() instanceof Progress))
			{
				throw new IllegalStateException();
			}
			Progress sourceTaskProgress = (Progress)evt.getSource();
			// A null name means every property may have changed, so all four are copied.
			if (evt.getPropertyName() == null)
			{
				this.progress.setValue(sourceTaskProgress.getValue());
				this.progress.setIndeterminate(sourceTaskProgress.isIndeterminate());
				this.progress.setProgressString(sourceTaskProgress.getString());
				this.progress.setMaximum(sourceTaskProgress.getMaximum());
			} 
			else if (evt.getPropertyName().equals(Progress.PROGRESS))
			{
				this.progress.setValue(sourceTaskProgress.getValue());
			} 
			else if (evt.getPropertyName().equals(Progress.MAXIMUM))
			{
				this.progress.setMaximum(sourceTaskProgress.getMaximum());
			} 
			else if (evt.getPropertyName().equals(Progress.INDETERMINATE))
			{
				this.progress.setIndeterminate(sourceTaskProgress.isIndeterminate());
			} 
			else if (evt.getPropertyName().equals(Progress.PROGRESS_STRING))
			{
				this.progress.setProgressString(sourceTaskProgress.getString());
			}
		}

		//  ======== toString ========  
		public String toString()
		{
			return "TaskPropertyCopier{" +   //$NON-NLS-1$
				"progress=" + this.progress +   //$NON-NLS-1$
				'}';   
		}
		
		private final Progress progress;
	}
}
