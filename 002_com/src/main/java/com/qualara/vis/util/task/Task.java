package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A task is a {@link Callable} whose execution progress can be monitored.
 * Details of how the execution progress is monitored are provided by the
 * {@link #getProgress()} method.
 *
 * The preferred ways of creating tasks are through the
 * {@link Tasks#fromRunnable(Runnable)} and
 * {@link Tasks#fromCallable(Callable)} methods. Both are usable with the
 * {@link TaskProcessor}, and also with the {@link CompoundTask}.
 * 
 */
@Copyright
(
	""
)
//  ======== Task ========  
public abstract class Task<T> implements Callable<T>, ProgressReporter
{

	/**
	 * Constructor that creates a task with a brand new {@link Progress}
	 * and an enabled cancel button.
	 */	
	//  ======== Task ========  
	protected Task()
	{
		this.progress = new Progress();
	}

	/**
	 * Constructor. It is package private because it isn't necessary for
	 * client code to be able to create {@link Task}s with a specified
	 * {@link Progress}.
	 * 
	 * @param progress the {@link Progress} of this {@link Task}.
	 */	
	//  ======== Task ========  
	Task(Progress progress)
	{
		this.progress = progress;
	}

	/**
	 *	Enables or disables the cancel button, depending on the value
	 *	of <code>canCancel</code>.
	 *
	 *	@param canCancel a value indicating whether a cancel button
	 *		is to be displayed in the progress dialog, or not.
	 */	
	//  ======== setCanCancel ========  
	public void setCanCancel(boolean canCancel)
	{
		// The event is fired before the field is updated, so listeners that call canCancel()
		// during the event still see the old value.
		this.getPropertyChangeSupport().firePropertyChange("canCancel", this.canCancel, canCancel);
		this.canCancel = canCancel;
	}

	/**
	 *	When this property is <code>true</code>, a monitor that is
	 *	displaying this task will provide a visual element to the user
	 *	with which he or she can cancel the task's execution.
	 *
	 * Default is <code>true</code>.
	 * 
	 *	@return a value indicating whether the monitor can offer
	 *		a cancel button that will cancel the execution of this task.
	 */	
	//  ======== canCancel ========  
	public boolean canCancel()
	{
		return this.canCancel;
	}

	/**
	 * Delegate to {@link #execute()}. Intermediate steps for execution are done so that
	 * the {@link #getProgress() protocol} is followed easily. Users should
	 * override {@link #execute()} instead of this method.
	 */
	//  ======== call ========  
	public final T call() throws Exception
	{
		try
		{
			Log.info("Task: call() : before progress.start()"); //$NON-NLS-1$
			this.progress.start();
			Log.info("Task: call() : after progress.start()"); //$NON-NLS-1$
			// Fires on the task itself, not on its Progress, so task listeners re-read state such
			// as canCancel when execution begins.
			this.getPropertyChangeSupport().firePropertyChange(null, null, null);
			Log.info("Task: call() : before execute()"); //$NON-NLS-1$
			return this.execute();
		}
		finally
		{
			Log.info("Task: call() : before progress.finish()"); //$NON-NLS-1$
			// Runs even when execute throws, so a failed task still shows its progress as
			// complete.
			this.progress.finish();
		}
	}

	/**
	 * Overridden by clients to perform the execution.
	 * 
	 * @return a result object.
	 * @throws Exception
	 */	
	//  ======== execute ========  
	abstract protected T execute() throws Exception;

	/**
	 * {@inheritDoc}
	 */	
	//  ======== getProgress ========  
	public final Progress getProgress()
	{
		return this.progress;
	}
	
	//  ======== toString ========  
	@Override
	public String toString()
	{
		return super.toString() + "{" + "progress=" + this.progress + '}'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private PropertyChangeSupport getPropertyChangeSupport()
	{
		if (this.propertyChangeSupport == null)
		{
			this.propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return this.propertyChangeSupport;
	}
	
	/**
	 * Sets input {@link Object} mapped to {@link String} key
	 * @param key {@link String} associated with input {@link Object}
	 * @param input {@link Object} input
	 * 
	 */
	public void setInput(String key, Object input)
	{
		this.input.put(key, input);
	}

	/**
	 * Gets input {@link Object} mapped to {@link String} key
	 * @param key {@link String} associated with input {@link Object}
	 * @return {@link Object} input
	 * 
	 */
	public Object getInput(String key)
	{
		return this.input.get(key);
	}

	/**
	 * Adds {@link PropertyChangeListener} to {@link Task}
	 * 
	 * @param listener {@link PropertyChangeListener}
	 * 
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		this.getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	/**
	 * Adds {@link PropertyChangeListener} to {@link Task}
	 * 
	 * @param propertyName {@link String} name of the property whose change will
	 *            be notified to the listener
	 * @param listener {@link PropertyChangeListener}
	 * 
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		this.getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	private PropertyChangeSupport propertyChangeSupport;
	
	private final Progress progress;
	// Keyed inputs, such as the previous result in a CompoundTask, are set by callers before
	// call().
	private Map<String, Object> input = new HashMap<String, Object>();
	private boolean canCancel = true;

}
