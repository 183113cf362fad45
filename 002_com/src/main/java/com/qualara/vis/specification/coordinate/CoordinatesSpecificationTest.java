/*
 * Builds a visualization by hand with one graph holding two coordinate systems, where the second
 * refers to the first dimension of the first instead of owning its own. The serialized XML must
 * validate and contain a dimension reference. It must also read back as equivalent. In the reread
 * copy both coordinate systems must return the very same dimension object.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * Tests for CoordinatesSpecification.
 */
public class CoordinatesSpecificationTest extends TestCase {

    /**
     * Test coordinates containing shared dimensions
     * @throws Exception
     */
    public void testSerializationAndSharing() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DelimitedFileSourceSpecification dataSpec =
                new DelimitedFileSourceSpecification("../data/spss/allSPSSData.csv", ",", true);
        visSpec.addData(dataSpec);
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        CoordinatesSpecification coordsA = new CoordinatesSpecification();
        graph.addCoordinates(coordsA);
        coordsA.addDimension(new DimensionSpecification(true));
        coordsA.addDimension(new DimensionSpecification(true));
        CoordinatesSpecification coordsB = new CoordinatesSpecification();
        graph.addCoordinates(coordsB);
        // coordsB receives a reference child, not the dimension; getDimensionSpecifications
        // resolves it through getReference, so coordsB lists the shared dimension first and its
        // own second.
        coordsB.addDimensionByReference(coordsA.getDimensionSpecifications()[0]);
        coordsB.addDimension(new DimensionSpecification(true));
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        new XmlSerialization().validate(xml);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));
        // Uses > 0 rather than >= 0, which holds because other text precedes this name in the XML.
        assertTrue(xml.indexOf("dimensionReference") > 0);
        // Looked up by the ids of the originals, so reading back must preserve ids.
        CoordinatesSpecification a = (CoordinatesSpecification)readSpec.getSpecification(coordsA.getId());
        CoordinatesSpecification b = (CoordinatesSpecification)readSpec.getSpecification(coordsB.getId());
        // Identity check with ==: the reference must resolve to the same instance in the reread
        // tree, not to an equal copy.
        assertTrue(a.getDimensionSpecifications()[0] == b.getDimensionSpecifications()[0]);
    }
}
