package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationSpecificationException;

/**
 *  Thrown when a template file cannot be imported into the template directory.
 */
public class TemplateImportException extends VisualizationSpecificationException {

    @Override
    public String getMessage() {
        // The message is always this fixed text, whatever the superclass would report.
        return "The template could not be imported";
    }

}
