package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationRuntimeException;

/**
 * Subtype of VisualizationRuntimeException whose only constructor passes a message straight to the
 * superclass.
 */
public class VisualizationInterruptedException
extends VisualizationRuntimeException {

	public VisualizationInterruptedException(String message)
	{
		super(message);
	}
	
}
