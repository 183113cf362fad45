/*
 * Signals that two scales of different types would have to be merged; it carries no data.
 */
package com.qualara.vis.exception;

public class ScaleMergeException extends VisualizationSpecificationException {

	public ScaleMergeException () {
	}

	public String getMessage () {
		return "Specification requires scales of two different types to be merged, which is not possible";
	}
	
}
