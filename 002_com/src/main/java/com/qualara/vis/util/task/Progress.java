package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The status of a progress bar. This can be shown to the user as the UI
 * reflects part of the progress of some task, as given by the current
 * {@link #getValue() value}, in-determinate state and current
 * {@link #getString() status string}. It sends change notifications with the
 * following property names:
 * <ul>
 * <li>{@link #PROGRESS}</li>
 * <li>{@link #MAXIMUM}</li>
 * <li>{@link #INDETERMINATE}</li>
 * <li>{@link #PROGRESS_STRING}</li>
 * <li><code>null</code>, indicating that all the properties may have changed.</li>
 * </ul>
 * 
 */
@Copyright
(
	""
)
//  ======== Progress ========  
public final class Progress
{
	public static final String PROGRESS = "progress"; //$NON-NLS-1$
	public static final String MAXIMUM = "maximum"; //$NON-NLS-1$
	public static final String INDETERMINATE = "indeterminate"; //$NON-NLS-1$
	public static final String PROGRESS_STRING = "progressString"; //$NON-NLS-1$

	// The maximum starts at 1 rather than 0 so that value divided by maximum is defined before any
	// maximum is set.
	private int value = 0;
	private int maximum = 1;
	private boolean indeterminate = true;
	private String progressString = null;
	// Created lazily on first use; all access goes through getPropertyChangeSupport under this
	// object's lock.
	private PropertyChangeSupport propertyChangeSupport = null;

	//  ======== getPropertyChangeSupport ========  
	private synchronized PropertyChangeSupport getPropertyChangeSupport()
	{
		if (this.propertyChangeSupport == null)
		{
			this.propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return this.propertyChangeSupport;
	}

	//  ======== addPropertyChangeListener ========  
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		this.getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	//  ======== addPropertyChangeListener ========  
	public synchronized void addPropertyChangeListener(String propertyName,
		PropertyChangeListener listener)
	{
		this.getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	//  ======== removePropertyChangeListener ========  
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		this.getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	//  ======== start ========  
	public synchronized void start()
	{
		// A null property name tells listeners that every property may have changed, so they must
		// re-read all of them.
		this.getPropertyChangeSupport().firePropertyChange(null, null, null);
	}

	//  ======== finish ========  
	public synchronized void finish()
	{
		// Completion means value equals maximum and the bar stops being indeterminate, whatever
		// the task reported before.
		this.setValue(this.maximum);
		this.setIndeterminate(false);
	}

	//  ======== setValue ========  
	public synchronized void setValue(int value)
	{
		int oldValue = this.value;
		this.value = value;
		// PropertyChangeSupport fires nothing when old and new values are equal, so repeated
		// identical values produce no event.
		this.getPropertyChangeSupport().firePropertyChange(PROGRESS, oldValue, value);
	}

	//  ======== getValue ========  
	public synchronized int getValue()
	{
		return this.value;
	}

	//  ======== setMaximum ========  
	public synchronized void setMaximum(int maximum)
	{
		int oldMaximum = this.maximum;
		this.maximum = maximum;
		this.getPropertyChangeSupport().firePropertyChange(MAXIMUM, oldMaximum, maximum);
	}

	//  ======== getMaximum ========  
	public synchronized int getMaximum()
	{
		return this.maximum;
	}

	//  ======== setIndeterminate ========  
	public synchronized void setIndeterminate(boolean indeterminate)
	{
		boolean oldIndeterminate = this.indeterminate;
		this.indeterminate = indeterminate;
		this.getPropertyChangeSupport().firePropertyChange(INDETERMINATE, oldIndeterminate,
			indeterminate);
	}

	//  ======== isIndeterminate ========  
	public synchronized boolean isIndeterminate()
	{
		return this.indeterminate;
	}

	//  ======== setProgressString ========  
	public synchronized void setProgressString(String progressString)
	{
		String oldProgressString = this.progressString;
		this.progressString = progressString;
		this.getPropertyChangeSupport().firePropertyChange(PROGRESS_STRING, oldProgressString,
			progressString);
	}

	//  ======== getString ========  
	public synchronized String getString()
	{
		return this.progressString;
	}

	//  ======== toString ========  
	@Override
	public synchronized String toString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		if (this.progressString != null)
		{
			stringBuilder.append(this.progressString);
			stringBuilder.append(": "); //$NON-NLS-1$
		}
		// An indeterminate bar shows no numbers; otherwise the form is "string: (value/maximum)",
		// for example "Loading: (3/10)".
		if (this.indeterminate)
		{
			stringBuilder.append("(indeterminate)"); //$NON-NLS-1$
		}
		else
		{
			stringBuilder.append('(');
			stringBuilder.append(this.value);
			stringBuilder.append('/');
			stringBuilder.append(this.maximum);
			stringBuilder.append(')');
		}
		return stringBuilder.toString();
	}
}
