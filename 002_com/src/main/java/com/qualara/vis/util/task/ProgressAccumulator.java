/*
 * Combines several child Progress objects into one parent Progress, counting each child at a
 * weight. add subscribes this accumulator to the child and raises the parent's maximum to the sum
 * of all weights. A value change, maximum change or null-named event on any child recomputes the
 * parent's value as the sum of value*weight/maximum over all children. Child status strings are
 * copied straight to the parent, and indeterminate changes are ignored.
 */
package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Accumulates progress to indicate overall progress using a weight.
 * 
 * 
 */
@Copyright
(
	""
)
//  ======== ProgressAccumulator ========  
final class ProgressAccumulator implements PropertyChangeListener
{
	//  ======== ProgressAccumulator ========  
	ProgressAccumulator(Progress progress)
	{
		this.progress = progress;
		// The parent shows a computed weighted sum, so it is made determinate up front.
		progress.setIndeterminate(false);
	}

	//  ======== add ========  
	synchronized void add(Progress toAdd, int weight)
	{
		this.weights.put(toAdd, weight);
		toAdd.addPropertyChangeListener(this);
		toAdd.setIndeterminate(false);
		this.sumWeights += weight;
		// Weights 2 and 3, for example, give the parent a maximum of 5.
		this.progress.setMaximum(this.sumWeights);
	}

	//  ======== propertyChange ========  
	public synchronized void propertyChange(PropertyChangeEvent event)
	{
		if (event.getPropertyName() == null)
		{
			int accumulated = 0;
			for (Progress p : this.weights.keySet())
			{
				// Multiplying before dividing keeps precision, but each term still truncates:
				// value 1 of maximum 3 at weight 10 adds 3. A child maximum of 0 throws
				// ArithmeticException.
				accumulated += p.getValue() * this.weights.get(p) / p.getMaximum();
			}
			this.progress.setValue(accumulated);
			return;
		}
		if (event.getPropertyName().equals(Progress.PROGRESS))
		{
			int accumulated = 0;
			for (Progress p : this.weights.keySet())
			{
				accumulated += p.getValue() * this.weights.get(p) / p.getMaximum();
			}
			this.progress.setValue(accumulated);
		}
		else if (event.getPropertyName().equals(Progress.MAXIMUM))
		{
			int accumulated = 0;
			for (Progress p : this.weights.keySet())
			{
				accumulated += p.getValue() * this.weights.get(p) / p.getMaximum();
			}
			this.progress.setValue(accumulated);
		}
		else if (event.getPropertyName().equals(Progress.INDETERMINATE))
		{
		}
		else if (event.getPropertyName().equals(Progress.PROGRESS_STRING))
		{
			String string = (String)event.getNewValue();
			this.progress.setProgressString(string);
		}
	}

	//  ======== toString ========  
	public synchronized String toString()
	{
		return "ProgressAccumulator{" + 
			"weights=" + this.weights +   //$NON-NLS-1$ //$NON-NLS-2$
			", sumWeights=" + this.sumWeights +   //$NON-NLS-1$
			", progress=" + this.progress + '}';   //$NON-NLS-1$
	}
	
	private final Map<Progress, Integer> weights = new HashMap<Progress, Integer>();
	private int sumWeights;
	private final Progress progress;
}
