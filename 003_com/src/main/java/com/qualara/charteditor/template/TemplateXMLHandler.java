package com.qualara.charteditor.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads what a template file says of itself: the description and the bundles it holds (its
 * selection path), from the attributes of its template element.
 */
public class TemplateXMLHandler extends DefaultHandler {

    private static final String kSchemaName = "vizml-template-3.0.xsd";

    private final String mDTDPath;
    private String mDescription = "";
    private String mSelection = "";

    /** @param dtdPath  the folder of the template schema, or null */
    public TemplateXMLHandler(final String dtdPath) {
        mDTDPath = dtdPath;
    }

    public void startElement(final String uri, final String localName, final String qName, final Attributes attrs) {
        // Matching qName or localName finds the element whether or not the parser is
        // namespace-aware; if several match, the last wins.
        if ("template".equals(qName) || "template".equals(localName)) {
            final String d = attrs.getValue("description");
            final String s = attrs.getValue("selectPath");
            mDescription = (d != null) ? d : "";
            mSelection = (s != null) ? s : "";
        }
    }

    /** Any entity the template names resolves to the template schema. */
    public InputSource resolveEntity(final String publicId, final String systemId) throws IOException {
        // Every entity resolves to this one schema file whatever its ids; with no folder it is
        // looked up from the working directory, and a missing file aborts the parse.
        final String name = (mDTDPath != null) ? mDTDPath + File.separator + kSchemaName : kSchemaName;
        return new InputSource(new FileInputStream(name));
    }

    public String getDescription() {
        return mDescription;
    }

    /** The bundles of the template, as its selection path lists them. */
    public String getSelection() {
        return mSelection;
    }
}
