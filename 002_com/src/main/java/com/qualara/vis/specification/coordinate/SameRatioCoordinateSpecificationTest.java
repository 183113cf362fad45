/*
 * Round-trips a same-ratio transform with centered set to true. It then sets centered to false on
 * the same object and repeats, adding XML validation. Both Boolean values are thus written and
 * read back once each.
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

public class SameRatioCoordinateSpecificationTest extends TestCase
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
        
        SameRatioCoordinateSpecification coordSpec = new SameRatioCoordinateSpecification();
        // TRUE is set explicitly, so the first write carries a value instead of leaving the key
        // unset.
        coordSpec.setCentered( Boolean.TRUE );
        coords.addCoordinateTransform( coordSpec );
        
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
        
        // Switching to FALSE checks that a false value comes back as false after the round trip.
        coordSpec.setCentered( Boolean.FALSE );
        
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        // Validation covers only this second output.
        new XmlSerialization().validate(xml);
        readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
     }

}
