/*
 * Wraps a failure to load or locate style sheets as a visualization I/O exception.
 */
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.exception.VisualizationIOException;

public class StyleSheetLoaderException extends VisualizationIOException {

	public StyleSheetLoaderException(Throwable e) {
		super(e);
	}

}
