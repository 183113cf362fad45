/*
 * Wraps a SAX parsing failure as a specification error with a fixed message, so the user is told
 * the XML was unreadable.
 */
package com.qualara.vis.exception;

import org.xml.sax.SAXException;

public class VisualizationParseException extends VisualizationSpecificationException {
    @Override
    public String getMessage() {
        return "The XML could not be parsed";
    }

    public VisualizationParseException(SAXException cause) {
        super(cause);
    }
}
