package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.beans.PropertyChangeEvent;

/**
 * The interface for listening to some of the notifications sent from a
 * {@link com.qualara.vis.util.task.TaskProcessor}. Notes:
 * 
 * <ul>
 * <li>{@link #taskCanceled(TaskCanceledEvent)} denotes explicit cancelation by the user.
 * 		Cancelation due to errors is indicated by calling {@link #taskFailed(TaskFailedEvent)}.</li>
 *		 
 * <li>{@link #taskPropertyChange(PropertyChangeEvent)} indicates that a <tt>set</tt> method
 * 		has been called to change state that may be part of a UI geometry</li>
 * </ul>
 */
@Copyright
(
	""
)
//	====== interface TaskProcessorListener ========
public interface TaskProcessorListener<T>
{
	/**
	 * Called immediately after submission of a task.
	 * 
	 * @param event a {@link TaskSubmittedEvent}
	 */	
	//  ======== taskSubmitted ========  
	void taskSubmitted(TaskSubmittedEvent event);

	/**
	 * Called when a task completes.
	 * 
	 * @param event the {@link TaskCompletedEvent}.
	 */	
	//  ======== taskCompleted ========  
	void taskCompleted(TaskCompletedEvent<T> event);

	/**
	 * Called if there is progress on the current task. It is fired
	 * by a {@link Task} or {@link CompoundTask} when a {@link Progress
	 * progress object associated with the task}
	 * sends notification.
	 * 
	 * <p>For information about the contents of the event, see {@link Progress}.</p>
	 * 
	 * @param event the {@link PropertyChangeEvent} containing the data about the progress.
	 */	
	//  ======== taskProgress ========  
	void taskProgress(PropertyChangeEvent event);

	/**
	 * Called when a task does not complete due to a failure during
	 * execution.
	 * 
	 * @param event the {@link TaskFailedEvent}.
	 */	
	//  ======== taskFailed ========  
	void taskFailed(TaskFailedEvent event);

	/**
	 * Called when a task gets canceled.
	 * 
	 * <p>
	 * This event is different from the {@link #taskFailed(TaskFailedEvent)} event.
	 * The {@link #taskCanceled(TaskCanceledEvent)} is called when a user explicitly canceles a task.
	 * Failure caused by any type of error results in calling {@link #taskFailed(TaskFailedEvent)}.
	 * </p>
	 * 
	 * @param event the {@link TaskCanceledEvent}
	 */	
	//  ======== taskCanceled ========  
	void taskCanceled(TaskCanceledEvent event);

	/**
	 * Called when a task's property changes.
	 * 
	 * @param event a {@link PropertyChangeEvent}.
	 */	
	//  ======== taskPropertyChange ========  
	void taskPropertyChange(PropertyChangeEvent event);
}
