package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationSpecificationException;

/**
 *  Thrown for an error in a template specification, carrying
 *  the XML that caused it.
 */
public class TemplateSpecificationException extends VisualizationSpecificationException{
    
    /**
     * Stored here because getMessage is overridden to return this text and not the superclass
     * message.
     */
    private final String message;
    /**
     * The XML that caused the error, kept so callers can show or log it.
     */
    private final String xml;
    
    public TemplateSpecificationException(String message, String xml){
        this.message=message;
        this.xml = xml;
    }
    
    public String getXml(){
        return xml;
    }
    
    @Override
    public String getMessage(){
        return message;
    }
    

}
