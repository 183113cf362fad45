/*
 * Checks ScaleTransformLinear, which computes constant + scale * value, for an identity, a negated
 * and a shifted transform, using a tolerance of 0 so results must match exactly.
 */
package com.qualara.vis.model.scales.transform;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

public class ScaleTransformLinearTest extends ExtendedTestCase {

    public void testBasic() {
        final ScaleTransformLinear linear = new ScaleTransformLinear( 0, 1 );
        // setDataRange has no effect on the linear transform, so the expected values depend only
        // on the constant and the scale.
        linear.setDataRange( new Range(0, 100) );
        assertEquals( 100d, linear.transform( 100 ), 0);
        assertEquals( -0.001, linear.transform( -0.001 ), 0);
        assertEquals( false, linear.isInverted() );
    }

    public void testInverted() throws BadParameterException {
        // A scale of -1 negates each value, so 100 maps to -100 and isInverted reports true.
        final ScaleTransformLinear linear = new ScaleTransformLinear( 0, -1 );
        linear.setDataRange( new Range(0, 100) );
        assertEquals( -100d, linear.transform( 100 ), 0);
        assertEquals( 0.001, linear.transform( -0.001 ), 0);
        assertEquals( true, linear.isInverted() );
    }
    
    public void testConstant() throws BadParameterException {
        final ScaleTransformLinear linear = new ScaleTransformLinear( 1, 1 );
        linear.setDataRange( new Range(0, 100) );
        assertEquals( 101d, linear.transform( 100 ), 0);
        assertEquals( 0.999, linear.transform( -0.001 ), 0);
        assertEquals( false, linear.isInverted() );
    }
    
}
