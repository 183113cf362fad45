/*
 * Signals a date variable used for stacking; the message is fixed.
 */
package com.qualara.vis.exception;

public class StackedDateException extends VisualizationSpecificationException {
	
	  public String getMessage () {
        return "Cannot use a date variable for stacking";  
    }

}
