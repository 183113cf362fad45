package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.beans.PropertyChangeEvent;

/**
 * An adapter base class implementing {@link TaskProcessorListener} that does
 * nothing in all implementing methods. Other classes can extend
 * {@link TaskProcessorAdapter} to gain the implementation of all
 * {@link TaskProcessorListener} methods. They need only override these
 * methods which interest them.
 * 
 */
@Copyright
(
	""
)
//	====== class TaskProcessorAdapter ========
public class TaskProcessorAdapter<T> implements TaskProcessorListener<T>
{
	/**
	 * {@inheritDoc}
	 */
	public void taskSubmitted(TaskSubmittedEvent event)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void taskProgress(PropertyChangeEvent event)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void taskCompleted(TaskCompletedEvent<T> event)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void taskFailed(TaskFailedEvent event)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void taskCanceled(TaskCanceledEvent event)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void taskPropertyChange(PropertyChangeEvent event)
	{
	}
	
}
