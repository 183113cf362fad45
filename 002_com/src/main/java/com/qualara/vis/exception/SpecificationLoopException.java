/*
 * Exception reporting that specifications form a loop, keeping the given collection and rendering
 * it into its message.
 */
package com.qualara.vis.exception;

import java.util.Collection;

public class SpecificationLoopException extends VisualizationSpecificationException {
	private final Collection loop;

	public String getMessage() {
		// Message is built on each call, reflecting the collection's current contents.
		return "Specifications form a loop: "+loop.toString();
	}
	/**
	 * @param loop
	 */
	public SpecificationLoopException(Collection loop) {
		this.loop = loop;
	}
	/**
	 * @return Returns the loop.
	 */
	public Collection getLoop() {
		return loop;
	}
}
