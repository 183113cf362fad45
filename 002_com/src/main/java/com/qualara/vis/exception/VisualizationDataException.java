/*
 * Abstract base for data errors; only classes in this package can subclass it, and each must
 * supply getMessage.
 */
package com.qualara.vis.exception;

public abstract class VisualizationDataException extends VisualizationException {

	public abstract String getMessage();

	VisualizationDataException(Throwable cause) {
		super(cause);
	}

	VisualizationDataException() {
		super();
	}
}
