package com.qualara.vis.exception;

/**
 * Top level of the BrainArt exception hierarchy.  All BrainArt user-visible exceptions should subclass one of:
 * <ul>
 *     <li>{@link VisualizationSystemException} for system problems the user can do little to fix</li>
 *     <li>{@link VisualizationDataException} for problems the user can fix by using different data</li>
 *     <li>{@link VisualizationSpecificationException} for problems the user can fix by modifying the specification of the output</li>
 *     <li>{@link VisualizationInternalException} for bugs in the application that the user can do little to fix</li>
 * </ul>
 *
 */
public abstract class VisualizationException extends Exception {

    /**
     * Protected constructors mean only subclasses can create these; the no-argument form leaves
     * the cause unset.
     */
    protected VisualizationException() {
    }

    /**
     * Passing the cause keeps the underlying stack trace reachable through getCause.
     */
    protected VisualizationException(Throwable cause) {
        super(cause);
    }
}
