package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

/**
 * An exception to tell users that the program has been asked to use 
 * a feature that has not been installed
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\n")
public class VisualizationUninstalledFeatureException extends VisualizationConnectionException {
    
    /**
     * May be null; getMessage then ends with the text "null".
     */
    private final String feature;
    
    /**
     * A constructor
     * 
     * @param feature the name of the feature that has not been installed
     */
    public VisualizationUninstalledFeatureException(String feature) {
        // The implicit parent no-argument constructor runs first, leaving message and cause unset.
        this.feature = feature;
    }
    /**
     * Returns the feature name
     * 
     * @return the feature name
     */
    public String getFeature() {
        return feature;
    }

    @Override
    public String getMessage() {
        // String concatenation prints "null" when no feature name was supplied.
        return "The following feature has not been installed and cannot be used: " + feature;
    }

}
