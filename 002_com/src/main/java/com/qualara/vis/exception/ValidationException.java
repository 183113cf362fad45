/*
 * Wraps the cause of a failed XML validation behind a fixed message.
 */
package com.qualara.vis.exception;

public class ValidationException extends VisualizationSpecificationException {

	public ValidationException (Throwable cause) {
		super (cause);
	}

	public String getMessage () {
		return "XML Validation failed";
	}

}
