package com.qualara.vis.imagetester.tests;

import java.util.EventListener;

/**
 * A simple interface that classes implement to be notified
 * of SuiteChangedEvent objects..
 */
public interface SuiteChangeListener extends EventListener
{
	/**
	 * Called once for each added test, in list order, after testsCleared.
	 */
	public void testAdded(SuiteChangedEvent evt);
	public void testsCleared();
}
