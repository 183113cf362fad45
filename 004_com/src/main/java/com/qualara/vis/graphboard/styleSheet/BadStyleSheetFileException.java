package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.exception.VisualizationException;

/**
 * Thrown when a StyleSheet file cannot be read.
 */
@SuppressWarnings("serial")
public class BadStyleSheetFileException extends VisualizationException
{
	/**
	 * Wraps the underlying cause so the original error is kept.
	 */
	public BadStyleSheetFileException( Throwable throwable )
	{
		super( throwable );
	}
}
