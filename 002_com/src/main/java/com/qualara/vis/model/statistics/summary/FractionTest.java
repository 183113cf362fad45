/*
 * Checks that Fraction sums the non-missing values, divides by a base supplied through a
 * SummaryBaseReporter and multiplies by the first constructor argument. Each test sets a reporter
 * with setBaseReporter before calling compute. Two tests use anonymous reporters with a fixed
 * base, so the expected values can be worked by hand. The other two use the inherited
 * MockBaseReporter over a data table, where the base depends on the representative row.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.stats.BasicStats;

/**
 * Test case for Fraction summary statistic.
 */
public class FractionTest extends SummaryStatisticAbstractTest {

    public void testFraction() throws Exception {
        // The multiplier of 1.0 makes the result a plain fraction rather than a percentage;
        // compare testPercent.
        Fraction stat = new Fraction(1.0, SummaryBaseType.GLOBAL, new Integer(0), false, null, false);
        stat.setBaseReporter(new SummaryBaseReporter() {

            // Returns one value of 50 whatever the arguments, so every expectation in this test is
            // a sum divided by 50.
            public BasicStats getBase(SummaryBaseType base, Integer instanceNumber, boolean distinctNestedStructure, int representativeRow) {
                return new BasicStats(new double[]{50}, null);
            }

            // Throws, so these assertions pass only while compute on this path never asks for data
            // tables.
            public DataSubset[] getDataTables(int representativeRow, Scale[] scales, SummaryBaseType base, Integer instanceNumber, boolean distinctNestedStructure) {
                throw new UnsupportedOperationException();
            }

            // The identity mapping keeps the representative row and the case number the same.
            public int getCaseForRow(int representativeRow) {
                return representativeRow;
            }
        });
        // 1 + 2 + 6 = 9, and 9 / 50 = 0.18.
        assertSingleValueResult(0.18, stat.compute(new double[]{1.0, 2.0, 6.0}, null, 0, new int[]{}, new double[]{}));
        // 2 + 6 = 8, and 8 / 50 = 0.16, so the NaN entry adds nothing to the sum.
        assertSingleValueResult(0.16, stat.compute(new double[]{2.0, Double.NaN, 6.0}, null, 0, new int[]{}, new double[]{}));
        // Empty input goes to the inherited helper's zero variant, where Max, Mean, Median and
        // MidRange use the NaN variant.
        assertNoDataIsZero(stat);
    }

    public void testFractionWithGlobalBase() throws Exception {
        Fraction fraction = new Fraction(1.0, SummaryBaseType.GLOBAL, new Integer(0), true, null, false);

        fraction.setBaseReporter(new MockBaseReporter(data, null));

        // A row taken from the same table that the mock reporter holds comes out at exactly 1.0.
        assertSingleValueResult(1.0, fraction.compute(data[0], null, 0, new int[]{}, new double[]{}));
        // The sum is 1 + 2 + 3 = 6, so 0.3 implies a base of 20 for representative row 5.
        assertSingleValueResult(0.3, fraction.compute(new double[]{1.0, 2.0, 3.0}, null, 5, new int[]{}, new double[]{}));
    }

    public void testFractionWithPanelBase() throws Exception {
        // This local table hides the inherited data field, so the mock reporter below sees only
        // these two rows.
        double[][] data = new double[][]{
            {1.0, 2.0, 3.0, 4.0, 5.0, 5.0},
            {1.0, 1.0, 1.0, 1.0, 2.0, 2.0},
        };
        Fraction fraction = new Fraction(1.0, SummaryBaseType.GLOBAL, new Integer(0), false, null, false);

        fraction.setBaseReporter(new MockBaseReporter(data, null));

        // With multiplier 1.0, 0.5 for a sum of 5 and 0.6 for a sum of 6 both correspond to a base
        // of 10.
        assertSingleValueResult(0.5, fraction.compute(new double[]{5.0}, null, 0, new int[]{}, new double[]{}));
        assertSingleValueResult(0.6, fraction.compute(new double[]{1.0, 2.0, 3.0}, null, 5, new int[]{}, new double[]{}));
    }

    public void testPercent() throws Exception {
        // A multiplier of 100 turns testFraction's fractions into percentages: 9 / 50 × 100 = 18
        // and 8 / 50 × 100 = 16.
        Fraction stat = new Fraction(100, SummaryBaseType.GLOBAL, new Integer(0), true, null, false);
        stat.setBaseReporter(new SummaryBaseReporter() {
            public DataSubset[] getDataTables(int representativeRow, Scale[] scales, SummaryBaseType base, Integer instanceNumber, boolean distinctNestedStructure) {
                throw new UnsupportedOperationException();
            }

            public BasicStats getBase(SummaryBaseType base, Integer instanceNumber, boolean distinctNestedStructure, int representativeRow) {
                return new BasicStats(new double[]{50}, null);
            }

            public int getCaseForRow(int representativeRow) {
                return representativeRow;
            }
        });
        assertSingleValueResult(18.0, stat.compute(new double[]{1.0, 2.0, 6.0}, null, 0, new int[]{}, new double[]{}));
        assertSingleValueResult(16.0, stat.compute(new double[]{2.0, Double.NaN, 6.0}, null, 0, new int[]{}, new double[]{}));
        assertNoDataIsZero(stat);
    }

}
