/*
 * Wraps the failure of a derived variable, keeping the variable name and its definition text for
 * the message, while the cause is handed to the superclass constructor.
 */
package com.qualara.vis.exception;

public class DerivedVariableException extends VisualizationSpecificationException {

	private final String variable;
	private final String definition;
	
	public DerivedVariableException (String variable, String definition, Throwable cause) {
		super (cause);
		this.variable = variable;
		this.definition = definition;
	}
	
	public String getVariable () {
		return variable;
	}
	
	public String getDefinition () {
		return definition;
	}
	
	public String getMessage () {
		return "Error in derived variable '" + variable + "' defined as: " + definition;
	}
	
}
