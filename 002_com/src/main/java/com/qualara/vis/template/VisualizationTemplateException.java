package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationInternalException;

/**
 *  Thrown when a spec template is being applied and the conversion
 *  to specification spec fails.
 */
public class VisualizationTemplateException extends VisualizationInternalException{

    private final String template;

    /**
     * Only the template name is kept; the message is built from it on request.
     */
    public VisualizationTemplateException(String template){
        this.template=template;
    }

    @Override
    public String getMessage(){
        return "An error was detected while processign the template: "+template;
    }

    public String getTemplateName(){
        return template;
    }


}
