package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationInternalException;

/**
 * VisualizationTemplateException is thrown when a problem has been detected in a Template.
 *
 */
public class VisualizationTemplateException extends VisualizationInternalException {

    /** The name of the Template */
    private final String template;

    /**
     * Creates a VisualizationTemplateException with a Template name and underlying problem.
     *
     * @param template the Template name
     * @param e the underlying exception
     */
    public VisualizationTemplateException(String template, Exception e) {
        // The underlying exception becomes the cause; the template name is kept separately for
        // getTemplateName.
        initCause(e);
        this.template = template;
    }

    /**
     * Returns error message describing the problem encountered in the Template
     *
     * @return message
     */
    public String getMessage() {
        // A null template name still gives a usable message instead of one ending in "null".
        return (this.template == null) ? "Template Error" :
            "An error was detected while processing the template: " + this.template;
    }

    /**
     * Returns the name of the Template
     *
     * @return Template name
     */
    public String getTemplateName() {
        return this.template;
    }
}
