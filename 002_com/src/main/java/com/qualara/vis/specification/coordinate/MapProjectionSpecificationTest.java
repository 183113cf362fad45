/*
 * Round-trips a map projection transform through XML. The test builds a visualization with one
 * delimited data source, one graph frame and a coordinates block holding two dimensions and the
 * projection. It writes this to a string, parses the string into a new specification and checks
 * that the two are equivalent. It then changes the type of the same projection object and repeats,
 * this time also validating the XML.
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

public class MapProjectionSpecificationTest extends TestCase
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
        
        // Two dimension entries are added, one kept in a local variable and one not; both use the
        // same true flag.
        DimensionSpecification dimX = new DimensionSpecification(true);
        coords.addDimension(dimX);
        coords.addDimension(new DimensionSpecification(true));
        
        MapProjectionSpecification projection = new MapProjectionSpecification();
        // LAMBERT is written first; the later switch to MERCATOR checks that a changed type value
        // survives a second write.
        projection.setType(MapProjectionType.LAMBERT);
        coords.addCoordinateTransform(projection);
        
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        // The copy is rebuilt from the string's bytes, so equivalent compares two separately built
        // specifications.
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));

        // test a different projection type :
        projection.setType(MapProjectionType.MERCATOR);
        
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        // Validation runs only on this second output; the first pass is checked by equivalence
        // alone.
        new XmlSerialization().validate(xml);
        readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
    }
        
        
}
