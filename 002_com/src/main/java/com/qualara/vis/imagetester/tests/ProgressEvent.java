package com.qualara.vis.imagetester.tests;

import java.util.EventObject;

public class ProgressEvent extends EventObject
{
	//describe the event.
	private String description;
	
   /**
    * Constructs a prototypical Event.
    * @param source The object on which the Event initially occurred.
    * @exception IllegalArgumentException if source is null.
    */
	public ProgressEvent(Object source, String desc) {
		super(source);
		description = desc;
	}
	
	public String getDescription()
	{
		return description;
	}	
}
