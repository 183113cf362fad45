package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.util.EventObject;

/**
 * The object that's fired when tasks get the status of
 * {@link TaskProcessorListener#taskCompleted(TaskCompletedEvent)}
 *
 * @param <T> the type of the task's result
 */
@Copyright
(
	""
)
//  ======== TaskCompletedEvent ========  
public final class TaskCompletedEvent<T> extends EventObject
{
	/**
	 * Constructs a {@link TaskCompletedEvent}.
	 *
	 * @param source the source of the event
	 * @param result the result of the completed task
	 */	
	//  ======== TaskCompletedEvent ========  
	public TaskCompletedEvent(Object source, T result)
	{
		super(source);
		// The result may be null, either because the task returned null or because a Runnable was
		// submitted without a result.
		this.result = result;
	}

	/**
	 * Retrieves the result of the completed task.
	 *
	 * @return null, if the task returned null as a result. Otherwise, the
	 * task's result.
	 */	
	//  ======== getResult ========  
	public T getResult()
	{
		return this.result;
	}

	//  ======== toString ========  
	@Override
	public String toString()
	{
		return "TaskCompletedEvent{" + "result=" + this.result + '}'; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private final T result;
}
