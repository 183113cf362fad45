/*
 * Builds a visualization with one graph that holds a coordinates specification and an edge
 * element, then writes it to XML and validates that XML. It parses the XML back into a second
 * specification and checks that the edge type and overall equivalence survive the round trip.
 */
package com.qualara.vis.specification.element;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

public class LinkSpecificationTest extends TestCase {
    public void testSerialization() throws IOException, VisualizationException, Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        CoordinatesSpecification coordSpec = new CoordinatesSpecification();
        EdgeSpecification edgeSpec = new EdgeSpecification();

        graphSpec.addCoordinates(coordSpec);
        graphSpec.addElement(edgeSpec);
        visSpec.addFrame(graphSpec);

        StringWriter stringWriter = new StringWriter();
        visSpec.writeXml(stringWriter);
        // The written XML is captured as a byte stream here so it can be parsed later; getBytes
        // uses the platform default charset.
        InputStream in = new ByteArrayInputStream(stringWriter.getBuffer().toString().getBytes());

        // Validation runs on a separate string conversion of the same specification, not on the
        // captured stream.
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        new XmlSerialization().validate(xml);

        VisualizationSpecification visSpec2 = new VisualizationSpecification(in);
        // Index 0 assumes the parsed tree contains at least one graph; an empty result would throw
        // ArrayIndexOutOfBoundsException.
        GraphSpecification graphSpecification = visSpec2.findDescendantsOfType(GraphSpecification.class)[0];
        ElementSpecification elemSpec = graphSpecification.getElementSpecifications()[0];
        assertTrue(elemSpec instanceof EdgeSpecification);

        // Compares the original tree with the parsed one, so any attribute lost in writing or
        // reading fails here.
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
