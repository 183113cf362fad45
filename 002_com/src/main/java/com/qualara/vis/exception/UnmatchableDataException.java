/*
 * Signals that a target uses a variable that cannot be matched to the position data, keeping the
 * cause.
 */
package com.qualara.vis.exception;

public class UnmatchableDataException extends VisualizationSpecificationException {

	private final String target;
	
	public UnmatchableDataException ( String target, Throwable cause) {
		super (cause);
		this.target = target;
	}
	
	public String getMessage () {
		return target + " uses a variable that cannot be matched to the position data. "
				+ "The number of variables blended (+) must match or the renderer variable must not include a blend";
	}
}
