/*
 * Gives a rectangle-guide controller an orange style, adds it alone to a visualization, and sends
 * it through XML. The steps are write, validate, parse and rebuild. The test then checks
 * equivalence and reads the colour back from the rebuilt controller.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class RectangleGuideControllerSpecificationTest extends TestCase {
	public void testSerialization () throws Exception {
		RectangleGuideControllerSpecification controllerSpec = new RectangleGuideControllerSpecification();
		StyleSpecification style  = new StyleSpecification();
		style.setColor(Color.ORANGE);
		controllerSpec.setStyle(style);
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.addInteraction(controllerSpec);
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		xmlSerialization.validate(xml);
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		assertTrue(visSpec.equivalent(visSpec2));
		// Index 0 is this controller because it is the only interaction added.
		controllerSpec = (RectangleGuideControllerSpecification) visSpec2.getInteractionSpecifications()[0];
		// Reading the colour through the parsed controller shows that the style reference came
		// back with its colour intact.
		assertEquals(Color.ORANGE, controllerSpec.getStyle().getColor());
	}
}
