/*
 * Signals an element holding a child it may not contain.
 */
package com.qualara.vis.exception;

public class IllegalChildException extends VisualizationSpecificationException {
	
	final private String owner;
	final private String child;
	 
	/**
	 * Arguments come child first, owner second, but the message puts the owner first: ("line",
	 * "axis") gives "axis may not contain a line".
	 */
	public IllegalChildException( String child, String owner ) {
		this.child = child;
		this.owner = owner;
	}
	
	public String getMessage () {
		return owner + " may not contain a " + child; 
	}
	
	public String getOwner() {
		return owner;
	}
	public String getChild() {
		return child;
	}

}
