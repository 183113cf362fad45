/*
 * Round-trips a fisheye transform through XML twice on the same in-memory visualization. The first
 * pass has only the x focus set. The second runs after the y focus is also set on the same
 * transform object. Each time the whole visualization is reserialized and the reread copy must be
 * equivalent. Only the second string is passed to validate.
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
 * Tests for FishEyeTransformSpecification.
 */
public class FishEyeSpecificationTest extends TestCase {

    public void testSerialization() throws Exception {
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
        FishEyeTransformSpecification transform = new FishEyeTransformSpecification();
        // setXFocus writes the same "x" attribute that setFocusX writes and getFocusX reads.
        transform.setXFocus(new Double(2.0));
        coords.addCoordinateTransform(transform);
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));
        // The transform is changed after being added to the coordinates; the next serialization is
        // expected to include y as well.
        transform.setYFocus(new Double(1.0));
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        new XmlSerialization().validate(xml);
        readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));
    }

}
