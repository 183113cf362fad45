/*
 * Carries no state and always returns one fixed message about a summary-type mismatch.
 */
package com.qualara.vis.exception;

public class InappropriateSummaryException extends VisualizationException {
    public String getMessage() {
        return "The summary statistic chosen does not work with the type of the dependent variable.";
    }
}
