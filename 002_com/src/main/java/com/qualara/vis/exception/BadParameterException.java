/*
 * Reports a parameter whose value was rejected or missing, keeping the parameter name, its value
 * and an optional owner name, all of which shape the message.
 */
package com.qualara.vis.exception;

public class BadParameterException extends VisualizationSpecificationException {
	private final String name;
    private final String value;
    private final String owner;
    
    public BadParameterException(String name, String value) {
        // The two-argument form leaves owner null, so the message gets no " in '...'" suffix.
        this (name, value, null);
    }
    
    public BadParameterException(String name, String value, String owner, Throwable cause) {
    	super( cause );
        this.name = name;
        this.value = value;
        this.owner = owner;
    }
    
	public BadParameterException (String name, String value, String owner) {
		this(name, value, owner, null);
	}



    public String getMessage () {
    	
    	// A null value is read as a required parameter that was absent; for example name "size",
    	// value "x", owner "point" gives "Bad value 'x' for parameter 'size' in 'point'".
    	String main = value == null
    			? "Required parameter '" + name + "' was null"
    			: "Bad value '" + value + "' for parameter '" + name + "'";

    	if (owner == null)
    		return main;
    	else
    		return main + " in '" + owner + "'";    	
    }

    public String getName () {
        return name;
    }
    
    public String getOwner () {
        return owner;
    }

    public String getValue () {
        return value;
    }
}
