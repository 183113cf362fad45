package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

/**
 * Interface for objects that report {@link Progress}.
 * 
 */
@Copyright
(
	""
)
//  ======== ProgressReporter ========  
public interface ProgressReporter
{

	/**
	 * Gets the object which is used to track this {@link ProgressReporter}'s
	 * progress.
	 * 
	 * @return the non-<code>null</code> progress of this
	 *         {@link ProgressReporter}.
	 */	
	//  ======== getProgress ========  
	Progress getProgress();
}
