/*
 * Checks Count through a zero-one scale, which leaves counts as they are, and through a base-10
 * log scale, which yields log10 of the count. Each case shows that NaN entries are left out: {2,
 * NaN, 6} counts 2, and an all-NaN array counts zero before scaling.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

/**
 * Tests count.
 */
public class CountTest extends SummaryStatisticAbstractTest {

    public void testCount() throws Exception {
        SummaryStatistic statistic = new Count(null);
        Scale scale = ScaleFactory.makeZeroOne();
        statistic.setScale(scale);
        assertSingleValueResult(3.0, statistic.compute(new double[]{1, 2, 6}, null, 0, new int[0], new double[0]));
        assertSingleValueResult(2.0, statistic.compute(new double[]{2, Double.NaN, 6}, null, 0, new int[0], new double[0]));
        // No data gives zero, the default empty range, because no augment is set.
        assertNoDataIsZero(statistic);

    }

    public void testLogCount() throws Exception {
        SummaryStatistic statistic = new Count(null);
        Scale scale = ScaleFactory.createLog(new Range(1,100), 10);
        statistic.setScale(scale);
        assertSingleValueResult(SMath.log10(3.0), statistic.compute(new double[]{1, 2, 6}, null, 0, new int[0], new double[0]));
        assertSingleValueResult(SMath.log10(2.0), statistic.compute(new double[]{2, Double.NaN, 6}, null, 0, new int[0], new double[0]));
        assertSingleValueResult(SMath.log10(0), statistic.compute(new double[]{Double.NaN, Double.NaN}, null, 0, new int[0], new double[0]));

    }

}
