/*
 * Round-trips a rectangular 3D transform in a specification with no data source and no dimensions,
 * then checks one attribute on the parsed copy. The object tree is written twice. Once it goes
 * through writeXml into a buffer that is parsed, and once it is converted to a string that is only
 * validated.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

public class RectangularCoordinateSpecificationTest extends TestCase
{
    public void testSerialization( ) throws Exception
    {
        VisualizationSpecification spec = new VisualizationSpecification();
        GraphSpecification gSpec = new GraphSpecification();
        spec.addFrame( gSpec );
        CoordinatesSpecification coordSpec = new CoordinatesSpecification();
        RectangularCoordinateSpecification rectSpec = new RectangularCoordinateSpecification();
        
        // set some attributes only so that the deserialization can be tested.
        rectSpec.setDistanceToInfinity( new Double(22) );
        rectSpec.setTheta( new Double(Math.PI ));
        
        // The transform goes into the coordinates block before that block is attached to the
        // graph.
        coordSpec.addCoordinateTransform( rectSpec );
        gSpec.addCoordinates( coordSpec );
        
        StringWriter writer = new StringWriter();
        spec.writeXml( writer );
        // This byte stream, built from the writer's buffer and not from the string on the next
        // line, is what spec2 is parsed from.
        InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
        new XmlSerialization().validate(xml);
        
        VisualizationSpecification spec2 = new VisualizationSpecification( in );
        
        // equivalent is called on the original with the parsed copy as argument.
        assertTrue( spec.equivalent( spec2 ) );
        
        // Index 0 is the only graph added above. The cast on the next line holds because the first
        // transform of its first coordinates block is the rectangular one put there. The following
        // assert then checks that projectionDistance, set through setDistanceToInfinity, came back
        // as 22.
        GraphSpecification graphSpecification = spec2.findDescendantsOfType(GraphSpecification.class)[0];
        rectSpec = (RectangularCoordinateSpecification)graphSpecification.getCoordinatesSpecifications()[0].getCoordinateTransformSpecifications()[0];
        
        // the extra test.
        assertEquals( new Double( 22 ), rectSpec.getDistanceToInfinity() );
    }

}
