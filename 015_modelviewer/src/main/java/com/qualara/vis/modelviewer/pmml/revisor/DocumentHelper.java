/*
 * Turns a DOM document into XML text with the standard JAXP transformer, for the PMML documents
 * the reviser rewrites; the class holds only a static helper and is never instantiated.
 */
package com.qualara.vis.modelviewer.pmml.revisor;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Helpers for the PMML documents that the reviser rewrites.
 */
public class DocumentHelper {

    private DocumentHelper() {
    }

    /**
     * Writes a document as indented XML text.
     */
    public static String documentToString(Document document) throws TransformerConfigurationException,
            TransformerException {
        // A new factory and transformer are made on each call; with no stylesheet, newTransformer
        // gives the identity transform, which copies the document unchanged into the writer, here
        // with indentation switched on.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
