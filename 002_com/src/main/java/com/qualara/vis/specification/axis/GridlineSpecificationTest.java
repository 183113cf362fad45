/*
 * Checks that a gridline specification survives a round trip through XML, and that its style
 * setter and getter agree. The serialization test builds a small tree by hand: a frame, then
 * coordinates, a dimension, an axis, its major ticks and the gridlines. It validates the tree and
 * writes it to XML. It then checks the XML text, parses it back and compares the two trees.
 * Finally it reads the z-order and style back along the same path in the parsed copy.
 */
package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class GridlineSpecificationTest extends TestCase {

	/*
	 * Test serialization of a GridlineSpecification to XML and back.
	 */
	public void testSerialization() throws Exception, ValidationException {
		VisualizationSpecification visSpec = new VisualizationSpecification();
		
		GraphSpecification gSpec = new GraphSpecification();
		// The gridlines are attached through getMajorTickChild() right after this, with no
		// major-ticks child created, so the test relies on an axis built this way already having
		// one.
		AxisSpecification axisSpec = new AxisSpecification(true);
		
		GridlineSpecification gridLineSpec = new GridlineSpecification();
		gridLineSpec.setZOrder(new Double(7));
		gridLineSpec.setStyle(new StyleSpecification());
		// The facet style carries a condition string, so the round trip also has to preserve
		// conditional styles, not just the plain style.
		gridLineSpec.addFacetStyle(new ConditionalStyleSpecification(new StyleSpecification(), "facet1 == facet2"));
		
		axisSpec.getMajorTickChild().setGridLinesChild(gridLineSpec);
		
		DimensionSpecification dimSpec = new DimensionSpecification();
		dimSpec.addAxis(axisSpec);
		
		CoordinatesSpecification coordSpec = new CoordinatesSpecification();
		coordSpec.addDimension(dimSpec);
		// Only the first dimension holds the axis, and the lookup on the parsed copy reaches it by
		// taking index 0 at every level.
		coordSpec.addDimension(new DimensionSpecification());
		
		gSpec.addCoordinates(coordSpec);
		
		visSpec.addFrame(gSpec);

		// Validation runs on the in-memory tree before anything is written, so a problem in the
		// built tree fails here rather than during serialization.
		visSpec.checkValid();
		
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		
		xmlSerialization.write(visSpec, writer);

		String xml = writer.toString();
		
		// The written text is checked on its own before it is parsed back into a document.
		xmlSerialization.validate(xml);
		
		// getBytes() encodes with the platform default charset, and the parser reads those bytes.
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		
		assertTrue(visSpec.equivalent(visSpec2));

		GraphSpecification graphSpec = visSpec2.findDescendantsOfType(GraphSpecification.class)[0];

		GridlineSpecification gridLine2 = graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild().getGridLinesChild();
		
		// Exact equality is fine here because 7 is exactly representable as a double, so writing
		// it as text and parsing it back loses nothing.
		assertTrue("Zorder incorrect", 7.0 == gridLine2.getZOrder().doubleValue());
		
		assertNotNull(gridLine2.getStyle());
	}

	/*
	 * Test method for 'com.qualara.vis.specification.axis.GridlineSpecification.getStyle()'
	 */
	public void testGetStyle() {
		StyleSpecification styleSpec = new StyleSpecification();
		styleSpec.setColor(Color.black);

		GridlineSpecification gridLine = new GridlineSpecification();
		gridLine.setStyle(styleSpec);
		
		StyleSpecification styleSpec2 = (StyleSpecification)gridLine.getStyle();
		// assertEquals passes if the getter hands back the same instance that was set, or one
		// equal to it by equals().
		assertEquals(styleSpec, styleSpec2);
	}

}
