/*
 * Round-trips a graph holding one plane guide, with normal X and a StyleSpecification as its fill
 * style, through XML and checks that the rebuilt specification is equivalent to the original.
 */
package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class PlaneGuideSpecificationTest extends TestCase
{
    public void testSerialization() throws Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        
        PlaneGuideSpecification planeGuide = new PlaneGuideSpecification();
        planeGuide.setNormal(DimensionType.X);
        // StyleSpecification passes the instanceof check in setStyle(FillStyle); any other
        // FillStyle would throw a SpecificationException.
        planeGuide.setStyle(new StyleSpecification());
        
        graphSpec.addGuide(planeGuide);
        visSpec.addFrame(graphSpec);
        
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        
        String xml = writer.toString();
        // The string is parsed before validate runs; both read the same text, and the bytes come
        // from the platform default charset.
        Document document = 
            xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        
        xmlSerialization.validate(xml);
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
