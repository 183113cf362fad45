package com.qualara.vis.imagetester.tests;

import java.util.EventObject;

/**
 * A simple EventObject for indicating changes in a Suite state.
 */
public class SuiteChangedEvent extends EventObject
{
	private Test test;
	
	/**
	 * Constructs a prototypical Event.
	 * @param source The object on which the Event initially occurred.
	 * @exception IllegalArgumentException if source is null.
	 */
	public SuiteChangedEvent(Object source, Test test) {
		super(source);
		this.test = test;
	}

	public Test getTest() {
		return test;
	}	
}
