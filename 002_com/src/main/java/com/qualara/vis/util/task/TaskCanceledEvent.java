package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.util.EventObject;

/**
 * Represents an event that notifies that a task has been canceled.
 * 
 */
@Copyright
(
	""
)
//	====== class TaskCanceledEvent ========
public final class TaskCanceledEvent extends EventObject
{
	/**
	 * Creates a new instance of <code>TaskCanceledEvent</code>.
	 *
	 * @param source the source of the event.
	 */
	public TaskCanceledEvent(Object source)
	{
		// The source is the TaskProcessor that reports the cancellation.
		super(source);
	}
}
