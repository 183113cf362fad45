/*
 * setUp makes a fresh pan-and-zoom spec and graph before each test, so neither test sees the
 * other's changes. testTarget checks the getter before and after setting a target.
 * testSerialization builds a minimal visualization with a graph frame, coordinates and a point
 * element, targets the graph with the pan-and-zoom interaction, and sends it through XML.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class PanAndZoomSpecificationTest extends TestCase {
	private PanAndZoomSpecification panAndZoomSpecification;
	private GraphSpecification graphSpecification;

	@Override
	protected void setUp() {
		panAndZoomSpecification = new PanAndZoomSpecification();
		graphSpecification= new GraphSpecification();
	}
	
	public void testTarget () {
		// A new spec has no target, so the getter returns null until setTarget is called.
		assertEquals(null, panAndZoomSpecification.getTarget());
		panAndZoomSpecification.setTarget(graphSpecification);
		assertEquals(panAndZoomSpecification.getTarget(), graphSpecification);
	}

	public void testSerialization() throws IOException, VisualizationException, Exception {
		VisualizationSpecification visSpec = new VisualizationSpecification();
		// The graph is added to the visualization as a frame, so the reference set next points to
		// a graph that is written out with it.
		visSpec.addFrame(graphSpecification);
		panAndZoomSpecification.setTarget(graphSpecification);
		CoordinatesSpecification coordSpec = new CoordinatesSpecification(2, false);
		graphSpecification.addCoordinates(coordSpec);
		// add element
		PointSpecification pointSpecification = new PointSpecification();
		graphSpecification.addElement(pointSpecification);
		visSpec.addInteraction(panAndZoomSpecification);

		// checkValid runs before writing, so an invalid setup fails here rather than in validation
		// or parsing.
		visSpec.checkValid();
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		xmlSerialization.validate(xml);
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		assertTrue(visSpec.equivalent(visSpec2));
		PanAndZoomSpecification zoomSpec2 = (PanAndZoomSpecification) visSpec2.getInteractionSpecifications()[0];
		// A non-null target after parsing shows that the reference was resolved back to a graph
		// rather than dropped.
		assertFalse(zoomSpec2.getTarget() == null);
	}

}
