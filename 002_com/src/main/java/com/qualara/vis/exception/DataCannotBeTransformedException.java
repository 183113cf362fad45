package com.qualara.vis.exception;

/** Used during building of data queries where supplied statistics cannot be
 * produced. Probably this is because some data lie outside a required range
 * or are otherwise invalid. For example, taking logs or square roots of
 * negative values, or factorial statistics on non-integral data.
 *  */
public class DataCannotBeTransformedException extends VisualizationDataException {

	final private String transform;
	
	/**
	 * The transform name is only used as text in the message; it may be null.
	 */
	public DataCannotBeTransformedException (String transform) {
		this.transform = transform;
	}
	
	public String getTransform () {
		return transform;
	}
	
	/**
	 * The message reports only the transform, not which values failed.
	 */
	public String getMessage () {
		return "Data lie outside valid range for the transform: " + transform;
	}
	
}
