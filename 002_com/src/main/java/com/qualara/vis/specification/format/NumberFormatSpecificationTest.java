/*
 * Builds a number format with hidden negatives, an error character, digit limits and small-value
 * scientific settings, and attaches it to the x variable of a point element. The specification is
 * then written to XML, validated and parsed. The test checks the raw attribute text of the first
 * numberFormat element, then rebuilds the specification from the same DOM and compares it with the
 * original.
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

public class NumberFormatSpecificationTest extends TestCase
{
    public void testSerialization() throws Exception
    {
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);
        SourceVariableSpecification variable = new SourceVariableSpecification("GOV", dataSpec);
        NumberFormatSpecification spec = new NumberFormatSpecification();
        spec.setHideNegatives(Boolean.TRUE);
        // setErrorCharacter accepts only null or a one-character string: "#" passes, while "##"
        // would throw SpecificationException.
        spec.setErrorCharacter( "#" );
        // The digit setters reject only negative values and never compare a minimum with its
        // maximum, so a maximum of 1 and a minimum of 2 fraction digits are both stored as given.
        spec.setMaximumFractionDigits(new Integer(1));
        spec.setMinimumFractionDigits(new Integer(2));
        spec.setMinimumIntegerDigits(new Integer(3));
        spec.setMaximumIntegerDigits(new Integer(4));
        spec.setUseScientificOnSmallValues( Boolean.TRUE );
        spec.setSmallValue( new Double(0.01) );
        spec.setUseScientific( Boolean.FALSE );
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
        Element numberFormat = (Element) vis.getElementsByTagName("numberFormat").item(0);
        assertEquals("numberFormat", numberFormat.getNodeName());
        // getAttribute returns an empty string for an attribute that was never written, so each
        // check fails if its setter's value did not reach the XML; Boolean and Integer values
        // appear as "true" and "1".
        assertEquals("true", numberFormat.getAttribute("hideNegatives"));
        assertEquals("1", numberFormat.getAttribute("maximumFractionDigits"));
        assertEquals("2", numberFormat.getAttribute("minimumFractionDigits"));
        assertEquals("3", numberFormat.getAttribute("minimumIntegerDigits"));
        assertEquals("4", numberFormat.getAttribute("maximumIntegerDigits"));
        assertEquals( "false", numberFormat.getAttribute("scientific"));

        // The error character and the small-value settings are not checked in the DOM above, so
        // only this equivalence check reaches them.
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
