/*
 * Signals an unknown type name; the second form also keeps the cause passed to the superclass.
 */
package com.qualara.vis.exception;

public class UnknownTypeException extends VisualizationSpecificationException {
	
	private final String type;
	
	public UnknownTypeException  (String type) {
		this.type = type;
	}
	
	public UnknownTypeException  (String type, Throwable cause) {
		super (cause);
		this.type = type;
	}
	
	public String getMessage () {
        return "Unknown type '" + type + "'";
    }

}
