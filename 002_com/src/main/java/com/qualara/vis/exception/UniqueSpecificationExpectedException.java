/*
 * Signals that an item expected at most once appeared more often, naming the item and the context
 * it appeared in.
 */
package com.qualara.vis.exception;

public class UniqueSpecificationExpectedException extends VisualizationSpecificationException {
	
	private final String multipleItem;
	private final String context;

	public UniqueSpecificationExpectedException( String multipleItem, String context) {
		this.multipleItem = multipleItem;
		this.context = context;
	}
	
	public String getMessage () {
        return "No more than one " + multipleItem + " is expected in " + context;
    }

}
