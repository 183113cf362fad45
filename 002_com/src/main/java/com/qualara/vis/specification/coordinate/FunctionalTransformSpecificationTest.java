/*
 * Round-trips a functional transform. It first serializes with only the cosine method set, reads
 * the XML back and compares. It then sets the dimension to X on the same transform object and
 * serializes again. The second XML is validated and its reread copy compared. Together the two
 * passes show the transform serializes both before and after the dimension attribute is set.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * Tests for FunctionalTransformSpecification.
 */
public class FunctionalTransformSpecificationTest extends TestCase {

    public void testSerialization() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DelimitedFileSourceSpecification dataSpec =
                new DelimitedFileSourceSpecification("../data/spss/allSPSSData.csv", ",", true);
        visSpec.addData(dataSpec);
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        CoordinatesSpecification coords = new CoordinatesSpecification();
        graph.addCoordinates(coords);
        // dimX is kept in a variable, but the transform names its target through DimensionType.X,
        // not through this object.
        DimensionSpecification dimX = new DimensionSpecification(true);
        coords.addDimension(dimX);
        coords.addDimension(new DimensionSpecification(true));
        FunctionalTransformSpecification transform = new FunctionalTransformSpecification();
        transform.setMethod(FunctionalTransformType.COSINE);
        coords.addCoordinateTransform(transform);
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));
        // Set after the transform was added, so the second serialization is expected to carry the
        // new dimension attribute.
        transform.setDimension(DimensionType.X);
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        new XmlSerialization().validate(xml);
        readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));
    }


}
