/*
 * JUnit tests for LocationSpecification. testSimple places a HEIGHT location fixed at 50% on a
 * label frame, serializes the visualization to XML, validates and reparses it, checks the
 * location's value and method attributes, and rebuilds a specification to compare.
 * testSpecifedByUser checks that the flag is false unless a constructor is explicitly given true.
 */
package com.qualara.vis.specification.layout;

import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LocationSpecificationTest extends TestCase {

	public void testSimple() throws Exception {
		VisualizationSpecification vis = new VisualizationSpecification();
		LabelFrameSpecification frame = new LabelFrameSpecification("SAMPLE");
		vis.addFrame(frame);
		LocationSpecification location = new LocationSpecification(LocationPartType.HEIGHT);
		location.setFixedValue(new Length("50%"));
		frame.addLocation(location);
		StringWriter stringWriter = new StringWriter();
		XmlSerialization serializer = new XmlSerialization();
		serializer.write(vis, stringWriter);
		String xml = stringWriter.toString();
		serializer.validate(xml);
		Document doc = serializer.parse(new ByteArrayInputStream(xml.getBytes()));
		Element vizEl = doc.getDocumentElement();
		// item(0) is enough here because the visualization holds only the one frame added above,
		// with one location.
		Element frameEl = (Element) vizEl.getElementsByTagName("labelFrame").item(0);
		Element locEl = (Element) frameEl.getElementsByTagName("location").item(0);
		assertEquals("50%", locEl.getAttribute("value"));
		// setFixedValue stored LocationMethodType.FIXED, which serializes as its "fixed" string.
		assertEquals("fixed", locEl.getAttribute("method"));
		VisualizationSpecification vis2 = new VisualizationSpecification(doc);
		// Rebuilding from the parsed document and comparing with equivalent tests the full round
		// trip, not just the two attributes read above.
		assertTrue(vis.equivalent(vis2));
	}

	public void testSpecifedByUser() {
		LocationSpecification location = new LocationSpecification();
		assertFalse(location.isSpecifedByUser());
		location = new LocationSpecification(LocationPartType.HEIGHT);
		assertFalse(location.isSpecifedByUser());
		// The part-and-value constructor never writes specifiedByUser, so the missing attribute
		// still reads as false.
		location = new LocationSpecification(LocationPartType.LEFT, new Length("20px"));
		assertFalse(location.isSpecifedByUser());

		location = new LocationSpecification(LocationPartType.HEIGHT, true);
		assertTrue(location.isSpecifedByUser());
		location = new LocationSpecification(LocationPartType.LEFT, new Length("20px"), true);
		assertTrue(location.isSpecifedByUser());

	}

}
