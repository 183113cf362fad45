package com.qualara.vis.imagetester.tests;

import java.util.EventObject;

/**
 * Event for recording test status.
 */
public class StateChangeEvent extends EventObject
{
	private Test test;
	
	/**
	 * Constructs a prototypical Event.
	 * @param test The Test on which the Event initially occurred.
	 * @exception IllegalArgumentException if test is null.
	 */
	public StateChangeEvent(Test test) {
		super (test);
		this.test = test;
	}

	public Test getTest() {
		return test;
	}
}
