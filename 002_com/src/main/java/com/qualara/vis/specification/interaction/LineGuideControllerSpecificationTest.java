/*
 * Sets orientation X and snapping on a line-guide controller, adds it to an otherwise empty
 * visualization, and sends it through XML. The steps are write, validate, parse and rebuild. The
 * test then checks that the two visualizations are equivalent and that the orientation survives.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class LineGuideControllerSpecificationTest extends TestCase {
	public void testSerialization () throws Exception {
		LineGuideControllerSpecification controllerSpec = new LineGuideControllerSpecification();
		controllerSpec.setNewLineOrientation(DimensionType.X);
		// The style is built and coloured here but is not attached to the controller, so it does
		// not reach the XML.
		LineStyle style = new StyleSpecification();
		style.setColor(Color.ORANGE);
		controllerSpec.setSnapToInteger(Boolean.TRUE);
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
		// Index 0 is the controller because it is the only interaction added before writing.
		controllerSpec = (LineGuideControllerSpecification) visSpec2.getInteractionSpecifications()[0];
		// The orientation is compared by value, apart from the overall equivalence check above.
		assertEquals(DimensionType.X, controllerSpec.getNewLineOrientation());
	}
}
