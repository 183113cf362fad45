/*
 * Checks that RangeStat in range mode returns the smallest and largest value whatever the input
 * order, ignores NaN entries, and collapses to a single point when there is only one distinct
 * value.
 */
package com.qualara.vis.model.statistics.summary;

/**
 * Unit tests for {@link com.qualara.vis.model.statistics.summary.RangeStat}
 */
public class RangeStatTest extends SummaryStatisticAbstractTest {

    public void testRange() throws Exception {
        SummaryStatistic range = new RangeStat(null, false);
        assertRangeValueResult(1.0, 6.0, range.compute(new double[] {1.0, 2.0, 6.0}, null, 0, new int[] {}, new double[] {}));
        assertRangeValueResult(1.0, 6.0, range.compute(new double[] {6.0, 1.0, 2.0}, null, 0, new int[] {}, new double[] {}));
        assertRangeValueResult(2.0, 6.0, range.compute(new double[] {2.0, Double.NaN, 6.0}, null, 0, new int[] {}, new double[] {}));
        assertRangeValueResult(2.0, 2.0, range.compute(new double[] {2.0}, null, 0, new int[] {}, new double[] {}));
        // Repeats of one value among NaNs still give the point range 2 to 2.
        // assertNoDataYieldsNoRange covers empty input.
        assertRangeValueResult(2.0, 2.0, range.compute(new double[] {2.0, Double.NaN, 2.0, Double.NaN}, null, 0, new int[] {}, new double[] {}));
        assertNoDataYieldsNoRange(range);
    }

}
