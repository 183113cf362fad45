/*
 * Checks ScaleMethodSafePower for exponents 1, 2, 0.5, -1 and -2, with expected values that assume
 * an origin of 0. The basics test pins 0 to 0 and checks that the sign of each result follows the
 * sign of its input. The inverse test round-trips 0, 4 and -4 through transform and
 * inverseTransform within 0.001.
 */
package com.qualara.vis.model.scales.method;

import junit.framework.TestCase;

/**
 * Validate the SafePower method.
 */
public class ScaleMethodSafePowerTest extends TestCase {

    public void testSafePowerScaleBasics() {
        final ScaleMethod pow1 = new ScaleMethodSafePower( 1.0 );
        final ScaleMethod pow2 = new ScaleMethodSafePower( 2.0 );
        final ScaleMethod powHalf = new ScaleMethodSafePower( 0.5 );
        final ScaleMethod powInv = new ScaleMethodSafePower( -1.0 );
        final ScaleMethod powInv2 = new ScaleMethodSafePower( -2.0 );

        // Each exponent maps the origin to 0: for a positive exponent (1+0)^e-1 is 0, and for a
        // negative one -(1+0)^e+1 is also 0.
        assertEquals( 0, pow1.transform( 0 ), 0.001 );
        assertEquals( 0, pow2.transform( 0 ), 0.001 );
        assertEquals( 0, powHalf.transform( 0 ), 0.001 );
        assertEquals( 0, powInv.transform( 0 ), 0.001 );
        assertEquals( 0, powInv2.transform( 0 ), 0.001 );

        assertTrue(   pow1.transform(  1 ) > 0 );
        assertTrue(   pow2.transform(  1 ) > 0 );
        assertTrue( powHalf.transform( 1 ) > 0 );
        // Negative exponents still give a positive result above the origin because their branch
        // flips the sign: for -1, the value 1 maps to -(2^-1)+1 = 0.5.
        assertTrue(  powInv.transform( 1 ) > 0 );
        assertTrue( powInv2.transform( 1 ) > 0 );

        assertTrue(   pow1.transform( -1 ) < 0 );
        assertTrue(   pow2.transform( -1 ) < 0 );
        assertTrue( powHalf.transform( -1 ) < 0 );
        assertTrue(  powInv.transform( -1 ) < 0 );
        assertTrue( powInv2.transform( -1 ) < 0 );
    }

    public void testSafePowerScaleInverses() {
        final ScaleMethodSafePower pow1 = new ScaleMethodSafePower( 1.0 );
        final ScaleMethodSafePower pow2 = new ScaleMethodSafePower( 2.0 );
        final ScaleMethodSafePower powHalf = new ScaleMethodSafePower( 0.5 );
        final ScaleMethodSafePower powInv = new ScaleMethodSafePower( -1.0 );
        final ScaleMethodSafePower powInv2 = new ScaleMethodSafePower( -2.0 );

        assertEquals( 0, pow1.inverseTransform( pow1.transform( 0 ) ), 0.001 );
        assertEquals( 0, pow2.inverseTransform( pow2.transform( 0 ) ), 0.001 );
        assertEquals( 0, powHalf.inverseTransform( powHalf.transform( 0 ) ), 0.001 );
        assertEquals( 0, powInv.inverseTransform( powInv.transform( 0 ) ), 0.001 );
        assertEquals( 0, powInv2.inverseTransform( powInv2.transform( 0 ) ), 0.001 );

        assertEquals( 4, pow1.inverseTransform( pow1.transform( 4 ) ), 0.001 );
        assertEquals( 4, pow2.inverseTransform( pow2.transform( 4 ) ), 0.001 );
        assertEquals( 4, powHalf.inverseTransform( powHalf.transform( 4 ) ), 0.001 );
        // For exponent -1, 4 transforms to -(5^-1)+1 = 0.8, and the non-negative branch of the
        // inverse gives -1+(1-0.8)^-1 = -1+5 = 4.
        assertEquals( 4, powInv.inverseTransform( powInv.transform( 4 ) ), 0.001 );
        assertEquals( 4, powInv2.inverseTransform( powInv2.transform( 4 ) ), 0.001 );

        // Values below the origin take the mirrored branches: for exponent 2, -4 transforms to
        // -(5^2)+1 = -24, and the inverse returns 1-(1+24)^0.5 = -4.
        assertEquals( -4, pow1.inverseTransform( pow1.transform( -4 ) ), 0.001 );
        assertEquals( -4, pow2.inverseTransform( pow2.transform( -4 ) ), 0.001 );
        assertEquals( -4, powHalf.inverseTransform( powHalf.transform( -4 ) ), 0.001 );
        assertEquals( -4, powInv.inverseTransform( powInv.transform( -4 ) ), 0.001 );
        assertEquals( -4, powInv2.inverseTransform( powInv2.transform( -4 ) ), 0.001 );
    }
}
