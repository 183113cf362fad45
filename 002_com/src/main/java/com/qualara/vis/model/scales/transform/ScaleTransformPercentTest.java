/*
 * Checks ScaleTransformPercent on all-positive, all-negative and mixed data ranges. In each case
 * 100 percent is the larger absolute bound, 162, so a value maps to value / 162 * 100.
 */
package com.qualara.vis.model.scales.transform;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

public class ScaleTransformPercentTest extends ExtendedTestCase {

    private ScaleTransformPercent percent;

    /**
     * A fresh transform for each test keeps one test's data range from carrying over into the
     * next.
     */
    protected void setUp() throws Exception {
        super.setUp();
        percent = new ScaleTransformPercent();
    }

    public void testPercent() throws Exception {
        assertEquals( false, percent.isInverted() );
        Range range = new Range( 0, 162 );
        percent.setDataRange( range );
        assertEquals( 0, percent.transform( 0 ), 0.001 );
        assertEquals( 100, percent.transform( 162 ), 0.001 );
        assertEquals( 50, percent.transform( 81 ), 0.001 );
        assertEquals( 10, percent.transform( 16.2 ), 0.001 );
    }

    public void testNegativePercent() throws Exception {
        assertEquals( false, percent.isInverted() );
        Range range = new Range( -162, 0 );
        percent.setDataRange( range );
        assertEquals( 0, percent.transform( 0 ), 0.001 );
        assertEquals( -100, percent.transform( -162 ), 0.001 );
        assertEquals( -50, percent.transform( -81 ), 0.001 );
        assertEquals( -10, percent.transform( -16.2 ), 0.001 );
    }

    /**
     * The range -162..81 still gives 162 as the 100 percent value, since max(|-162|, |81|) is 162,
     * so 81 maps to 50 rather than 100.
     */
    public void testMixedPercent() throws Exception {
        assertEquals( false, percent.isInverted() );
        Range range = new Range( -162, 81 );
        percent.setDataRange( range );
        assertEquals( 0, percent.transform( 0 ), 0.001 );
        assertEquals( -100, percent.transform( -162 ), 0.001 );
        assertEquals( -50, percent.transform( -81 ), 0.001 );
        assertEquals( -10, percent.transform( -16.2 ), 0.001 );
        assertEquals( 0, percent.transform( 0 ), 0.001 );
        // 162 lies outside the data range yet still maps to 100, because transform does not clamp
        // to the range.
        assertEquals( 100, percent.transform( 162 ), 0.001 );
        assertEquals( 50, percent.transform( 81 ), 0.001 );
        assertEquals( 10, percent.transform( 16.2 ), 0.001 );
    }
}
