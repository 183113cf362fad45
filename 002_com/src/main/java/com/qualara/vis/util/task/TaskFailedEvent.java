package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.util.EventObject;

/**
 * An object that is fired to the {@link TaskProcessorListener
 * TaskProcessorListeners} when a task fails. Task failures happen when the task
 * execution results in an exception. The cause of the exception may be retrieved
 * from the event object.
 * 
 */
@Copyright
(
	""
)
//  ======== TaskFailedEvent ========  
public final class TaskFailedEvent extends EventObject
{
	/**
	 * Constructs a {@link TaskFailedEvent}.
	 *
	 * @param source the {@link TaskProcessor} that the listener is registered
	 * with.
	 * @param cause the exception that caused the task to fail.
	 */	
	//  ======== TaskFailedEvent ========  
	public TaskFailedEvent(Object source, Throwable cause)
	{
		super(source);
		// TaskProcessor passes the cause of the ExecutionException, that is, the exception thrown
		// by the task itself.
		this.cause = cause;
	}

	/**
	 * Retrieves the exception that caused the task to fail.
	 *
	 * @return a non-<code>null</code> {@link Throwable}.
	 */	
	//  ======== getCause ========  
	public Throwable getCause()
	{
		return this.cause;
	}

	//  ======== toString ========  
	@Override
	public String toString()
	{
		// Only the cause is included; the source is left out.
		return "TaskFailedEvent{cause=" + this.cause + '}';
	}
	
	private final Throwable cause;
}
