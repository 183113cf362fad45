package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.exception.VisualizationException;

/**
 * Describes a problem with a StyleSheet Demo specification.
 *
 */
public class BadStyleDemoSpecException extends VisualizationException {

    /**
     * @param cause The exception that led to the creation of the BadStyleDemoSpecException.
     */
    public BadStyleDemoSpecException(Throwable cause) {
        // The cause is passed on unchanged, so callers can still reach the original failure
        // through getCause.
        super(cause);
    }

}
