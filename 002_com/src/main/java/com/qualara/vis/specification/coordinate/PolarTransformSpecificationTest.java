/*
 * Round-trips a polar transform twice. The first pass has only cycles set; the second adds a start
 * angle to the same object. Each pass serializes and parses again, and only the second pass
 * validates the XML. The counterClockwise setting is never set, so it is not exercised.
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

public class PolarTransformSpecificationTest extends TestCase
{
    public void testSerialization( ) throws IOException, VisualizationException, Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification( "../data/spss/allSPSSData.csv", ",", true );
        visSpec.addData( dataSpec );
        
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame( graph );

        CoordinatesSpecification coords = new CoordinatesSpecification();
        graph.addCoordinates(coords);
        
        DimensionSpecification dimX = new DimensionSpecification(true);
        coords.addDimension(dimX);
        coords.addDimension(new DimensionSpecification(true));
        
        PolarTransformSpecification transform = new PolarTransformSpecification();
        // 4.5 is a non-integer cycle count, so the round trip has to keep the fractional part.
        transform.setCycles( new Double(4.5d) );
        coords.addCoordinateTransform(transform);
        
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
        // The second pass checks that the start angle, set only now, comes back alongside cycles
        // after the next write and read.
        transform.setStartAngle(new Double(90));
        
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        // Validation covers only the output that holds both attributes.
        new XmlSerialization().validate(xml);
        readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
     }
}
