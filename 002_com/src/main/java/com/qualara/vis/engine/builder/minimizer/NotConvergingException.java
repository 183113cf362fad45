package com.qualara.vis.engine.builder.minimizer;

import com.qualara.vis.exception.VisualizationInternalException;

/**
 * Thrown when the minimizer does not converge.
 */
public class NotConvergingException extends VisualizationInternalException {
    
    /**
     * @see VisualizationInternalException#getMessage()
     */
    public String getMessage() {
        // The message is fixed and carries no detail about the function or the iteration count.
        return "A numerical routine did not converge";
    }
    
}
