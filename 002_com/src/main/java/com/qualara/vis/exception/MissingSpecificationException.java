/*
 * Signals a specification that is empty, missing or lacking a needed part.
 */
package com.qualara.vis.exception;

public class MissingSpecificationException extends VisualizationSpecificationException {
    private final String needed;

    public MissingSpecificationException () {
        this (null);
    }

    public MissingSpecificationException (String needed) {
        this.needed = needed;
    }

    /**
     * A null needed, as set by the no-argument form, gives the generic sentence; otherwise the
     * message names what was needed.
     */
    public String getMessage () {
        if (needed == null)
            return "Specifcation for the visualization was empty or missing";
        else
            return "Needed " + needed + " in the specification";
    }

    public String getNeeded () {
        return needed;
    }
}
