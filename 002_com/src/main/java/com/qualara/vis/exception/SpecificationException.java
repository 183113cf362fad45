package com.qualara.vis.exception;

/** This is a generic exception for states which should be checked earlier in
 * the processing chain but not for which there is a specific error.
 */
public class SpecificationException extends VisualizationRuntimeException {
	
	/**
	 * Unchecked, unlike the specific exceptions, so it can be thrown without being declared.
	 */
	public SpecificationException( String msg) {
		super( msg );
	}
	
	public SpecificationException( Throwable cause) {
		super( cause );
	}
}
