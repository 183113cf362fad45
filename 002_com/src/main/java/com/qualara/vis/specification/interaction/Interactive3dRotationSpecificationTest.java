/*
 * Writes a visualization holding one rotation interaction to XML, validates the text, parses it
 * back, and rebuilds a second visualization from the DOM. The test passes when the two are
 * equivalent and the rebuilt interaction still has the rotation subclass.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class Interactive3dRotationSpecificationTest extends TestCase {
	public void testSerialization () throws Exception {
		Interactive3dRotationSpecification controllerSpec = new Interactive3dRotationSpecification();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.addInteraction(controllerSpec);
		visSpec.checkValid();
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		xmlSerialization.validate(xml);
		// getBytes and the parser both work on the same byte array, so the text is read back
		// exactly as it was written.
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		visSpec.checkValid();
		assertTrue(visSpec.equivalent(visSpec2));
		// The rotation type carries no attributes, so its runtime class is what this check tells
		// apart after parsing.
		assertTrue(visSpec2.getInteractionSpecifications()[0] instanceof Interactive3dRotationSpecification);
	}
}
