/*
 * Builds a point guide at the constants x 3, y 4 and z 7 with a StyleSpecification as its symbol
 * style. It then round-trips a visualization with one graph frame through XML, validating the text
 * and comparing the rebuilt specification with the original for equivalence.
 */
package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class PointGuideSpecificationTest extends TestCase
{
    public void testSerialization() throws Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        
        PointGuideSpecification pointGuide = new PointGuideSpecification();
        pointGuide.setX(new DataValue("3"));
        pointGuide.setY(new DataValue("4"));
        pointGuide.setZ(new DataValue("7"));
        // StyleSpecification satisfies the instanceof check in setStyle(SymbolStyle), so no
        // SpecificationException is thrown.
        pointGuide.setStyle(new StyleSpecification());
        
        visSpec.addFrame(graphSpec);
        
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        
        String xml = writer.toString();
        // getBytes encodes with the platform default charset, and the parser receives only these
        // bytes.
        Document document = 
            xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        
        xmlSerialization.validate(xml);
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
