/*
 * Builds a specification holding one source variable "foo" over a delimited-file source, plus a
 * graph frame. It checks validity, writes the XML, validates and parses it, and requires an
 * equivalent result that keeps the variable's source name.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class SourceVariableSpecificationTest extends TestCase {
    /**
     * Test serialization of a source variable specification
     * 
     * @throws Exception
     */
    public void testSerialization() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DelimitedFileSourceSpecification delim = new DelimitedFileSourceSpecification("foobar.csv");
        SourceVariableSpecification sourceVar = new SourceVariableSpecification("foo", delim);
        GraphSpecification gSpec = new GraphSpecification();
        // The delimited-file source is never passed to addData; it reaches the specification only
        // through the variable.
        visSpec.addVariable(sourceVar);
        visSpec.addFrame(gSpec);
        
    	// Make sure there are no actual issues with this Specification.
    	visSpec.checkValid();
        
        StringWriter writer = new StringWriter();
        final XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        // The parsed Document feeds the Document constructor below, while validate works on the
        // raw string.
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        new XmlSerialization().validate(xml);
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
        // Index 0 is the only variable added, so the cast holds.
        assertTrue(((SourceVariableSpecification) visSpec2.getVariableSpecifications()[0]).getSourceName().equals(
                "foo"));
    }
}
