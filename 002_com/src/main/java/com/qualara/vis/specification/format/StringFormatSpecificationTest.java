/*
 * Writes a string format with a prefix and a suffix, attached to the x variable of a point
 * element, to XML, then validates and parses it. The test checks that the first stringFormat
 * element carries both values as attributes. It then checks that a specification rebuilt from the
 * same DOM is equivalent to the original.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StringFormatSpecificationTest extends TestCase
{
    public void testSpecification() throws Exception
    {
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);
        SourceVariableSpecification variable = new SourceVariableSpecification("GOV", dataSpec);
        StringFormatSpecification spec = new StringFormatSpecification();
        spec.setPrefix("foo");
        spec.setSuffix("bar");
        // In the tree built here, the format hangs off this variable, and the variable is
        // referenced only by the point element added below.
        variable.setDisplayFormatChild(spec);
        ElementSpecification element = new PointSpecification();
        element.setX(variable);
        graphSpec.addElement(element);
        
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        Element vis = document.getDocumentElement();
        // getElementsByTagName lists matches in document order, so item(0) is the first
        // stringFormat in the file. If none was written it returns null, and the next line then
        // throws NullPointerException instead of failing the assertion.
        Element numberRule = (Element) vis.getElementsByTagName("stringFormat").item(0);
        assertEquals("stringFormat", numberRule.getNodeName());
        assertEquals("foo", numberRule.getAttribute("prefix"));
        assertEquals("bar", numberRule.getAttribute("suffix"));

        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
