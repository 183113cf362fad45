/*
 * Checked exception for model errors, created either without a cause or wrapping one.
 */
package com.qualara.vis.graphboard.vismodel;

public class NviznModelException extends Exception {
	public NviznModelException(){
		super();
	}

	/**
	 * Constructor
	 * @param cause
	 */
	public NviznModelException(Throwable cause) {
		super(cause);
	}
}
