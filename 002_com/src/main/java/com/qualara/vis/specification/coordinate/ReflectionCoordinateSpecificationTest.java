/*
 * Round-trips a reflection transform twice. The first pass sets only the alternating flag; the
 * second also chooses the Y dimension on the same object. The XML is validated only in the second
 * pass, which then parses it and compares the result with the original.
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

public class ReflectionCoordinateSpecificationTest extends TestCase
{
    public void testSerialization( ) throws Exception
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
        
        ReflectionCoordinateSpecification transform = new ReflectionCoordinateSpecification();
        // The dimension stays unset for the first pass, so this write tests a partly filled
        // transform holding only the alternating flag.
        transform.setAlternating( Boolean.TRUE );
        coords.addCoordinateTransform(transform);

        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
        
        // Y is set after the first comparison, so the second write must carry both attributes.
        transform.setDimension(DimensionType.Y);

        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        
        // Validation here covers the output that includes the enumerated dimension value.
        new XmlSerialization().validate(xml);
        
        readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
    }

}
