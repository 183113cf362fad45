/*
 * Signals a request for a feature that is no longer supported, storing its name and appending it
 * to a fixed sentence.
 */
package com.qualara.vis.exception;

public class DroppedFeatureException extends VisualizationInternalException {

    final private String feature;

    public DroppedFeatureException(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
    }

    public String getMessage() {
        return "The following feature is no longer supported: " + feature;
    }
}
