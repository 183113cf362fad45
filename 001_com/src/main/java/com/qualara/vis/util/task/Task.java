package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A simple API for representing and executing tasks and monitoring their progress.
 * <p/>
 * A caller will usually execute a Task by submitting it to a Thread or ExecutorService object eg.
 * <p/>
 * ExecutorService executor = Executors.newSingleThreadExecutor();
 * Task task = .... // pre-configured Task
 * Future&lt;?&gt; future = executor.submit(task);
 * <p/>
 * where the Task is a Callable.
 * <p/>
 * The Task API also reports the state of the task via properties. Listeners can be added to the task which
 * will notify them of changes in property state.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public abstract class Task<T> implements Callable<T>, ProgressReporter
{
    /**
     * A private supplied instance of Progress that can be obtained through the getProgress method.
     * @see #getProgress()
     */
    private final Progress progress;
    /**
     * Inputs are kept in a plain HashMap; a null name or value is accepted.
     */
    private Map<String, Object> input = new HashMap<String, Object>();
    private boolean canCancel = true;
    private PropertyChangeSupport propertyChangeSupport;

    /**
     * Constructor for a Task object. A new Progress object is created and will be used during execution of the Task.
     * @see #getProgress()
     * @see #execute()
     */
    protected Task()
    {
        progress = new Progress();
    }

    /**
     * Constructor for a Task object. This allows external Progress objects to be specified that
     * can be used during execution of the Task.
     * @see #getProgress()
     * @see #execute()
     * @param progress default Progress object
     */
    Task(Progress progress)
    {
        this.progress = progress;
    }

    /**
     * Notify the user interface of an already running task if it can be cancelled.
     * @param canCancel if true, cancellation requests will be permitted.
     */

    public void setCanCancel(boolean canCancel)
    {
        // The event is fired before the field changes; PropertyChangeSupport fires nothing when
        // old and new values are equal.
        getPropertyChangeSupport().firePropertyChange("canCancel", this.canCancel, canCancel);
        this.canCancel = canCancel;
    }

    /**
     * Determine whether this task can be cancelled.
     * @return true if cancellation is permitted at this time
     */
    public boolean canCancel()
    {
        return canCancel;
    }


    // public for compatibility with ExecutorService etc.
    public final T call() throws Exception
    {
    	try
    	{
    		Log.info("Task: call() : before progress.start()");
    		progress.start();
    		Log.info("Task: call() : after progress.start()");
    		// A null property name notifies all listeners of task start, including those
    		// registered for a specific name.
    		getPropertyChangeSupport().firePropertyChange(null, null, null);
    		Log.info("Task: call() : before execute()");
            return execute();
    	}
    	finally
    	{
    		Log.info("Task: call() : before progress.finish()");
    		progress.finish();
    	}
    }

    /**
     * Identifies the executable content of this task.
     * Override to supply the required content. For convenience it is automatically executed wrapped by the
     * Progress.start/finish calls.
     * @see #getProgress()
     * @throws Exception any exception thrown here is propagated to caller
     * @return the result of executing this task
     */
    protected abstract T execute() throws Exception;

    /**
     * Get the progress object created by and for this task
     * @return progress object for this task
     */
    public final Progress getProgress()
    {
        return progress;
    }

    @Override
    public String toString()
    {
        return super.toString() + "{progress=" + progress + '}';
    }

    /**
     * Created lazily on first use; the lazy creation is not synchronized.
     */
    private PropertyChangeSupport getPropertyChangeSupport()
    {
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        return propertyChangeSupport;
    }

    /**
     * Sets an optional automatic input supported by some tasks
     * @param propertyName name of property
     * @param propertyValue value of the property
     */
    public void setInput(String propertyName, Object propertyValue)
    {
        input.put(propertyName, propertyValue);
    }

    /**
     * Gets an optional automatic input supported by some tasks at setInput
     * @param propertyName the name of the property to be obtained
     * @return the value of the requested property
     */
    public Object getInput(String propertyName)
    {
        return input.get(propertyName);
    }

    /**
     * Adds PropertyChangeListener property change listener.
     * The listener will receive a notification when:
     * <p/>
     * 1) the task starts executing, event name = null.
     * 2) task canCancel property change occurs, event name = "canCancel", newValue containing boolean canCancel
     *
     * @param listener   The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    /**
     * Add a PropertyChangeListener for a specific event. The listener will be tied to
     * the event with the given name.
     *
     * @param propertyName The name of the event (see addPropertyChangeListener(PropertyChangeListener))
     *            to listen on.
     * @param listener   The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)

    {
        getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
    }
}
