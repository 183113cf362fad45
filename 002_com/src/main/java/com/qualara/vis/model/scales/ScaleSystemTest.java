/*
 * Checks that a ScaleSystem's average area under curve starts as null, stays null after adding
 * null, and is the mean of the added values.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.util.ExtendedTestCase;

/**
 * Tests that exercise the ScaleSystem class
 */
public class ScaleSystemTest extends ExtendedTestCase {

    /**
     * verify the behavior of AreaUnderCurve
     */
    public void testAreas() {
        ScaleSystem scaleSystem = new ScaleSystem();
        assertEquals(null, scaleSystem.getAverageAreaUnderCurve());
        scaleSystem.addAreaUnderCurve(null);
        assertEquals(null, scaleSystem.getAverageAreaUnderCurve());
        scaleSystem.addAreaUnderCurve(new Double(5.0));
        assertEquals(new Double(5.0), scaleSystem.getAverageAreaUnderCurve());
        scaleSystem.addAreaUnderCurve(new Double(10.0));
        // The mean of 5.0 and 10.0 is 7.5, and the earlier null addition is not counted in the
        // average.
        assertEquals(new Double(7.5), scaleSystem.getAverageAreaUnderCurve());
    }

}
