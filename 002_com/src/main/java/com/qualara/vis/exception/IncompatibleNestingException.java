/*
 * Signals elements in one graph whose faceting structures differ, with an optional detail.
 */
package com.qualara.vis.exception;

public class IncompatibleNestingException extends VisualizationSpecificationException {

	/** The detail of where the nesting failed, or null. */
	private final String detail;

	public IncompatibleNestingException() {
		this(null);
	}

	public IncompatibleNestingException(String detail) {
		this.detail = detail;
	}
	
	  public String getMessage () {
        String message = "Elements within the same graph must share the same faceting structure";
        // A null detail leaves the fixed sentence alone; otherwise the detail follows a colon and
        // space.
        return detail == null ? message : message + ": " + detail;
    }

}
