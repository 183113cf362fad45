/*
 * Checks that a parallel coordinates transform, which carries no settings, survives one write and
 * read of the XML. The graph it sits in has one data source and a coordinates block of two
 * dimensions.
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

public class ParallelCoordinatesSpecificationTest extends TestCase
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
        
        // No setter is called, so only the presence and type of the transform are carried through
        // the round trip.
        ParallelCoordinatesSpecification transform = new ParallelCoordinatesSpecification();
        coords.addCoordinateTransform(transform);

        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        
        // Validation runs on the same string that is parsed on the following lines.
        new XmlSerialization().validate(xml);
        
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        // The parsed copy must match the original even though the transform contributes nothing
        // but its type.
        assertTrue(readSpec.equivalent(visSpec));
     }
}
