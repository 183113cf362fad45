/*
 * Round-trips an inset transform through XML with the x maximum set to 45. It then sets the x
 * minimum to -45 on the same transform object, serializes the visualization again and reads it
 * back. Each reread copy must compare equivalent to the visualization held in memory.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Tests for InsetTransformSpecification.
 */
public class InsetTransformSpecificationTest extends TestCase {

    public void testSerialization() throws IOException,
	    VisualizationException, Exception {
		VisualizationSpecification visSpec = new VisualizationSpecification();
	    DelimitedFileSourceSpecification dataSpec =
                new DelimitedFileSourceSpecification("../data/spss/allSPSSData.csv", ",", true);
		visSpec.addData(dataSpec);
		GraphSpecification graph = new GraphSpecification();
		visSpec.addFrame(graph);
		CoordinatesSpecification coords = new CoordinatesSpecification();
		graph.addCoordinates(coords);
		DimensionSpecification dimX = new DimensionSpecification(true);
		coords.addDimension(dimX);
		coords.addDimension(new DimensionSpecification(true));
		InsetTransformSpecification transform = new InsetTransformSpecification();
		// Only one of the six bounds is set, so the first pass serializes an inset with the other
		// five absent.
		transform.setMaxX(new Double(45.0));
		coords.addCoordinateTransform(transform);
		String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(visSpec));
        // Changed after the transform was added; the following serialization must carry both x
        // bounds.
        transform.setMinX(new Double(-45.0));
        new XmlSerialization().validate(xml);
		// Serializes again so the string now reflects the -45 minimum set above.
		xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(visSpec));
    }
}
