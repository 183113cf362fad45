package com.qualara.vis.imagetester.tests;

import java.util.EventListener;

/**
 *  Interface implemented by classes looking to be
 *  informed of changes to the underlying Test object.
 */
public interface StateChangeListener extends EventListener
{
	/**
	 * Called whenever the state of the Test changes.
	 */
	public void stateChanged(StateChangeEvent evt);
}
