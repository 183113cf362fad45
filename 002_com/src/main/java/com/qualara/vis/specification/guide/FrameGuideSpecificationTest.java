/*
 * Writes a graph holding two frame guides to XML, validates and parses it, and checks that the
 * specification rebuilt from the parsed document is equivalent to the original.
 */
package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class FrameGuideSpecificationTest extends TestCase
{
    public void testSerialization() throws Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        
        FrameGuideSpecification guide = new FrameGuideSpecification();
        guide.setComplete(Boolean.TRUE);
        graphSpec.addGuide(guide);
        // The second guide turns complete off and takes a StyleSpecification, which passes the
        // instanceof check in setStyle; a LineStyle of any other class would throw a
        // SpecificationException.
        guide = new FrameGuideSpecification();
        guide.setComplete(Boolean.FALSE);
        guide.setStyle(new StyleSpecification());
        graphSpec.addGuide(guide);
        
        visSpec.addFrame(graphSpec);
        
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        
        // Validation and parsing both start from this one string, so the parsed document is
        // exactly what write produced.
        String xml = writer.toString();
        xmlSerialization.validate(xml);
        
        Document document = 
            xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
