/*
 * Signals that the dimension to stack into was categorical; fixed message.
 */
package com.qualara.vis.exception;

public class StackingNotNumericException extends VisualizationSpecificationException {
	
	  public String getMessage () {
        return "Dimension to stack into was categorical and must be numeric";       
    }

}
