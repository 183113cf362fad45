package com.qualara.vis.imagetester.tests;

import java.util.EventListener;

/**
 * A simple interface implemented by classes looking to be updated
 * in terms of progress...
 */
public interface ProgressListener extends EventListener
{
	/**
	 * Called on the suite's worker thread, not on the caller's thread.
	 */
	public void updateProgress(ProgressEvent evt);
}
