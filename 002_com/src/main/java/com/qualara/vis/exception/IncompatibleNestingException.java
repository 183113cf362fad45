package com.qualara.vis.exception;

/**
 * Raised when elements in one graph use different faceting structures.
 */
public class IncompatibleNestingException extends VisualizationSpecificationException {
	
	  public String getMessage () {
        return "Elements within the same graph must share the same faceting structure";   
    }

}
