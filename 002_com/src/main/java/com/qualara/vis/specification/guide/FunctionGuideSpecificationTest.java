/*
 * Tests function guides with two round trips through XML, with and without expandToFit, each
 * checking that the specification rebuilt from the parsed document is equivalent to the one
 * written. A third test is a plain check of the expandToFit getter and setter.
 */
package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class FunctionGuideSpecificationTest
    extends TestCase
{
    public void testSerialization() throws Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        
        FunctionGuideSpecification guide = new FunctionGuideSpecification();
        guide.setValue("x*sin(z)");
        // 40 passes setSegments, which rejects only values of zero or below; since the value is
        // stored under "segments", getSegments reads it without falling back to "numberPoints".
        guide.setSegments(new Integer(40));
        graphSpec.addGuide(guide);
        
        visSpec.addFrame(graphSpec);
        
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        
        String xml = writer.toString();
        xmlSerialization.validate(xml);
        
        Document document = 
            xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }

	public void testSerializationWithExpandToFit() throws Exception
	{
		VisualizationSpecification visSpec = new VisualizationSpecification();
		GraphSpecification graphSpec = new GraphSpecification();

		FunctionGuideSpecification guide = new FunctionGuideSpecification();
		guide.setValue("x*sin(z)");
		guide.setSegments(new Integer(40));
		// Differs from testSerialization only by this flag, so a failure here but not there points
		// to how expandToFit is written or read.
		guide.setExpandToFit(Boolean.TRUE);
		graphSpec.addGuide(guide);

		visSpec.addFrame(graphSpec);

		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);

		String xml = writer.toString();
		xmlSerialization.validate(xml);

		Document document =
            xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));

		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		assertTrue(visSpec.equivalent(visSpec2));
	}

	public void testExpandToFit()
	{
		FunctionGuideSpecification guide = new FunctionGuideSpecification();
		// A new guide has no expandToFit attribute, so the getter yields null rather than
		// Boolean.FALSE; the two sets below show that a later value replaces the earlier one.
		assertNull(guide.getExpandToFit());
		guide.setExpandToFit(Boolean.TRUE);
		assertTrue(guide.getExpandToFit().booleanValue());
		guide.setExpandToFit(Boolean.FALSE);
		assertFalse(guide.getExpandToFit().booleanValue());
	}
}
