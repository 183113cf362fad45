/*
 * Carries a caller-supplied message, which getMessage returns as is instead of anything held by
 * the superclass.
 */
package com.qualara.vis.exception;

public class UnsupportedAestheticCombinationException extends VisualizationInternalException {
	
	String msg;
	
	public UnsupportedAestheticCombinationException( String msg) {
		super();
		this.msg = msg;
	}
	
	
	@Override
	public String getMessage() {
		return msg;
	}

}
