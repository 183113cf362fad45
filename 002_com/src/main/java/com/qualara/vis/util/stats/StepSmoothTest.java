/*
 * Runs StepSmooth's left, right and center step methods on one dataset whose categorical X column
 * skips the value 3, and checks every output coordinate and case list. The expected values show
 * the missing category added as a fourth row with NaN for Y and no cases, and the rows walked in X
 * order 1, 2, 3, 4.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.model.Cases;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

/**
 * Tests StepSmooth.
 */
public class StepSmoothTest extends ExtendedTestCase {
    private Range[] ranges;
    private double[][] data;
    private boolean[] categorical;
    private Cases cases;

    /**
     * Creates standard a dataset:
     * <p/>
     * catValues have missing values of 3
     * X :  1   4  2
     * Y :  5   10  20
     */
    @Override
    protected void setUp() throws Exception {
        // The X range 1 to 4, set against X values 1, 4 and 2, leaves exactly one missing
        // category: 3.
        ranges = new Range[]{new Range(1.0, 4.0), new Range(0.0, 20.0)};
        data = new double[][]{{1, 4, 2},
                              {5, 10, 20}};
        categorical = new boolean[]{true, false};
        // One case list per data row; the added fourth row gets an empty list.
        cases = Cases.makeOneToManyCases(new int[][]{{1, 3, 4},
                                                     {5},
                                                     {11}});
    }

    public void testLeftWithMissings() {
        StepSmooth step = new StepSmooth(SmoothMethodType.STEP_LEFT);
        StatResults results = step.compute(data, cases, ranges, categorical);

        double[][] result = results.getCoordinates();

        // The epsilon for X is 1e-6 * (4 - 1) = 3e-6, so each left step lands at the next X minus
        // 6e-6, e.g. 1.999994, which is within the 3e-6 tolerance of 1.999995.
        assertEquals(new double[]{1, 1.999995, 2, 2.999995, 3, 3.999995, 4}, result[0], 0.000003);
        // Each pair holds the previous Y and then the next one, so the NaN Y of category 3 shows
        // up at positions 4 and 5.
        assertEquals(new double[]{5, 5, 20, 20, Double.NaN, Double.NaN, 10}, result[1], 0.0001);

        assertEquals(new int[]{1, 3, 4}, results.getCaseIDs()[0]);
        assertEquals(new int[]{1, 3, 4}, results.getCaseIDs()[1]);
        assertEquals(new int[]{11}, results.getCaseIDs()[2]);
        assertEquals(new int[]{11}, results.getCaseIDs()[3]);
        // Positions 4 and 5 come from the added category 3 row, which has no cases.
        assertEquals(new int[0], results.getCaseIDs()[4]);
        assertEquals(new int[0], results.getCaseIDs()[5]);
        assertEquals(new int[]{5}, results.getCaseIDs()[6]);
    }

    public void testRightWithMissings() {
        StepSmooth step = new StepSmooth(SmoothMethodType.STEP_RIGHT);
        StatResults results = step.compute(data, cases, ranges, categorical);
        double[][] result = results.getCoordinates();

        // Right steps add 3e-6 after each X, e.g. 1.000003, and jump to the next Y at once, so the
        // step into X 3 is NaN twice.
        assertEquals(new double[]{1, 1.000005, 2, 2.000005, 3, 3.000005, 4.0}, result[0], 0.000003);
        assertEquals(new double[]{5, 20, 20, Double.NaN, Double.NaN, 10, 10}, result[1], 0.0001);

        assertEquals(new int[]{1, 3, 4}, results.getCaseIDs()[0]);
        assertEquals(new int[]{1, 3, 4}, results.getCaseIDs()[1]);
        assertEquals(new int[]{11}, results.getCaseIDs()[2]);
        assertEquals(new int[]{11}, results.getCaseIDs()[3]);
        assertEquals(new int[0], results.getCaseIDs()[4]);
        assertEquals(new int[0], results.getCaseIDs()[5]);
        assertEquals(new int[]{5}, results.getCaseIDs()[6]);
    }

    public void testCenterWithMissings() {
        StepSmooth step = new StepSmooth(SmoothMethodType.STEP_CENTER);
        StatResults results = step.compute(data, cases, ranges, categorical);
        double[][] result = results.getCoordinates();

        // Each gap gets the midpoint minus 3e-6, then the midpoint, then the next point: 1,
        // 1.499997, 1.5, 2.
        assertEquals(new double[]{1, 1.4999995, 1.5, 2.0, 2.4999995, 2.5, 3, 3.4999995, 3.5, 4}, result[0], 0.000003);
        assertEquals(new double[]{5, 5, 20, 20, 20, Double.NaN, Double.NaN, Double.NaN, 10, 10}, result[1], 0.0001);

        // Both midpoint entries of a gap keep the earlier row's cases, and the third entry takes
        // the next row's.
        assertEquals(new int[]{1, 3, 4}, results.getCaseIDs()[0]);
        assertEquals(new int[]{1, 3, 4}, results.getCaseIDs()[1]);
        assertEquals(new int[]{1, 3, 4}, results.getCaseIDs()[2]);
        assertEquals(new int[]{11}, results.getCaseIDs()[3]);
        assertEquals(new int[]{11}, results.getCaseIDs()[4]);
        assertEquals(new int[]{11}, results.getCaseIDs()[5]);
        assertEquals(new int[0], results.getCaseIDs()[6]);
        assertEquals(new int[0], results.getCaseIDs()[7]);
        assertEquals(new int[0], results.getCaseIDs()[8]);
        assertEquals(new int[]{5}, results.getCaseIDs()[9]);
    }
}
