/*
 * Checks that ScaleMethodAsn.transform maps 0, 0.5 and 1 each back onto itself, within a tolerance
 * of 1e-6.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.util.ExtendedTestCase;

public class ScaleMethodAsnTest extends ExtendedTestCase {
    private final static double TOL = 1e-6;

    public void testAsn() {
        final ScaleMethodAsn scaleMethod = new ScaleMethodAsn();
        assertEquals(0.0, scaleMethod.transform(0.0), TOL);
        assertEquals(1.0, scaleMethod.transform(1.0), TOL);
        assertEquals(0.5, scaleMethod.transform(0.5), TOL);
    }
}
