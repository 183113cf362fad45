/*
 * Exercises SummaryPositionStatistic by building small data sets, running compute or the range
 * methods, and checking the grouped case lists, summary values and points that come back. setUp
 * rebuilds a three-dimension data set before each test, so a test that changes it cannot affect
 * the next one. makeStatistic passes a null augment type, and null is not AugmentType.NONE, so
 * compute fills in empty category crossings whenever every non-y scale is categorical. contains
 * lets the one-way tests find an output point by its case list, whatever order the groups come out
 * in.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.util.Arrays;

/**
 * Tests that SummaryPositionStatistic works properly
 */
public class SummaryPositionStatisticTest extends ExtendedTestCase {
    private double[][] data1;
    private SimpleCases cases1;

    /**
     * Passed as the weights array of a DataSubset when a test wants every row to count once.
     */
    private static final double[] UNWEIGHTED = null;

    protected void setUp() throws Exception {
        super.setUp();
        // Column 1 is the summarised dimension and holds 0.5 in every row, so a group's sum is
        // half its count and its mean is 0.5 whenever the group has any rows.
        data1 = new double[][] {{1, 2, 1, 1, 3, 3}, // x
                                {0.5, 0.5, 0.5, 0.5, 0.5, 0.5},
                                {1, 1, 1, 2, 2, 2} // z
                               };
        // One case per row, numbered 0 to 5, so the expected case groups below can be read as row
        // indices.
        cases1 = Cases.makeIndexing(6);
    }

    public void testCount() throws Exception {
        SummaryPositionStatistic statistic = makeStatistic(SummaryType.COUNT);

        SubGraph subgraph = statistic.compute(new DataSubset(data1, UNWEIGHTED, cases1),
                                              getScales(),
                                              null,
                                              Cases.makeNull());
        // Rows are grouped by their (x, z) pair, ordered by x then z: (1,1) gets rows 0 and 2,
        // (1,2) row 3, (2,1) row 1, (3,2) rows 4 and 5. (2,2) and (3,1) have no rows but still
        // appear with empty case lists because of the augmentation.
        assertEquals(Cases.makeOneToManyCases(new int[][] { { 0, 2 }, { 3 }, { 1 },
                                                    new int[0],
                                                    new int[0],
                                                    { 4, 5 } }), subgraph.getCases());
        double[][] data = subgraph.getData();
        assertEquals(new double[] { 1, 1, 2, 2, 3, 3 }, data[0]);
        // Counts per group in the same order: 2, 1, 1, then 0 for the two added crossings, then 2.
        assertEquals(new double[] { 2, 1, 1, 0, 0, 2 }, data[1]); // y
        assertEquals(new double[] { 1, 2, 1, 2, 1, 2 }, data[2]); // z
    }

    public void testSum() throws Exception {
        SummaryPositionStatistic statistic = makeStatistic(SummaryType.SUM);

        SubGraph subgraph = statistic.compute(new DataSubset(data1, UNWEIGHTED, cases1),
                                              getScales(),
                                              null,
                                              Cases.makeNull());
        assertEquals(Cases.makeOneToManyCases(new int[][] { { 0, 2 }, { 3 }, { 1 },
                new int[0],
                new int[0],
                { 4, 5 } }), subgraph.getCases());
        double[][] data = subgraph.getData();
        assertEquals(new double[] { 1, 1, 2, 2, 3, 3 }, data[0]); // x
        // Sums are 0.5 times the counts: 2 rows give 1, one row gives 0.5, and the empty crossings
        // give 0.
        assertEquals(new double[] { 1, .5, .5, 0, 0, 1 }, data[1]); // y
        assertEquals(new double[] { 1, 2, 1, 2, 1, 2 }, data[2]); // z
    }

    public void testMean() throws Exception {
        SummaryPositionStatistic statistic = makeStatistic(SummaryType.MEAN);
        SubGraph subgraph = statistic.compute(new DataSubset(data1, UNWEIGHTED, cases1),
                getScales(),
                null,
                Cases.makeNull());
        assertEquals(Cases.makeOneToManyCases(new int[][] { { 0, 2 }, { 3 }, { 1 },
                new int[0],
                new int[0],
                { 4, 5 } }), subgraph.getCases());
        double[][] data = subgraph.getData();
        assertEquals(new double[] { 1, 1, 2, 2, 3, 3 }, data[0]); // x
        // Unlike count and sum, the mean of an empty crossing has no value and comes out as NaN
        // rather than 0.
        assertEquals(new double[] { .5, .5, .5, Double.NaN, Double.NaN, .5 }, data[1]); // y
        assertEquals(new double[] { 1, 2, 1, 2, 1, 2 }, data[2]); // z
    }

    public void testOneWay() throws Exception
    {
        SummaryStatisticSpecification spec = new SummaryStatisticSpecification(SummaryType.MEAN);
        SummaryPositionStatistic statistic = new SummaryPositionStatistic(SummaryStatistic.getInstance(spec), null);
        double[][] baseData =
        {
                {1, 2, 3, 1, 3, 3}, /* Categories */
                {1, 3, 1, 3, 1, 4} /* Another dimension */
        };
        // Unweighted
        DataSubset data = new DataSubset(baseData, null, Cases.makeIndexing(baseData[0].length));
        // With null scales augmentData returns false, so only the three categories that occur in
        // the data produce groups.
        SubGraph subgraph = statistic.compute(data, null, null, Cases.makeNull());
        Cases cases = subgraph.getCases();
        Scale[] result = new Scale[2];
        result[0] = ScaleFactory.makeSimpleCategories(3);
        result[1] = ScaleFactory.makeZeroOne();
        PointArray points = subgraph.getPoints(result).getPoints();
        assertEquals(3, cases.getItemCount());
        assertEquals(2, points.dimensionCount());
        assertEquals(3, points.length());
        // Point 0
        assertTrue(contains(new int[] { 0, 3}, 0f, 2f, cases, points));
        assertTrue(contains(new int[] { 1 }, 0.5f, 3f, cases, points));
        assertTrue(contains(new int[] { 2, 4, 5 }, 1f, 2f, cases, points));
    }

    public void testRanges() throws Exception {
        SummaryPositionStatistic statistic = makeStatistic(SummaryType.SUM);
        // Makes dimension 0 the summarised one, so getResultRange replaces entry 0 of the parent's
        // result with the summary's range.
        statistic.setYDimension(0);
        VarSet a = MockVarSets.makeA(Purpose.SHADER_AESTHETIC);
        VarSet b = MockVarSets.makeF(Purpose.COORDINATE);
        VarSet c = MockVarSets.makeC(Purpose.SHADER_AESTHETIC);
        VarSet combined = a.cross(b.cross(c));
        Scale[] scales = new Scale[]
        {
                ScaleFactory.makeZeroOne()
        };
        Scale[] scales2 = new Scale[]
        {
                scales[0], scales[0]
        };
        Scale[] scales3 = new Scale[]
                {
                        scales[0], scales[0], scales[0]
                };
        // With one dimension makeResultDomain reads output dimension 0, which is also the y
        // dimension here.
        assertEquals(new Range(0, 10.9), statistic.getResultRange(combined.getPositionStatisticsData(),
                                                                  Double.NaN,
                                                                  scales)[0].getRange());

        // Repeat with non-affecting reordering.
        combined = c.cross(a.cross(b));
        // Only entry 0 is recomputed; entry 1 comes straight from the parent's getResultRange,
        // which yields null for it here.
        assertNull(statistic.getResultRange(combined.getPositionStatisticsData(), Double.NaN, scales2)[1]);

        // Repeat with non-affecting reordering.
        combined = b.cross(a.cross(c));

        assertNull(statistic.getResultRange(combined.getPositionStatisticsData(), Double.NaN, scales3)[2]);
    }

    public void testRanges2() throws Exception {
        SummaryPositionStatistic statistic = makeStatistic(SummaryType.SUM);
        statistic.setYDimension(0);
        VarSet a = MockVarSets.makeA(Purpose.SPLITTER_AESTHETIC);
        VarSet b = MockVarSets.makeF(Purpose.COORDINATE);
        VarSet c = MockVarSets.makeC(Purpose.SHADER_AESTHETIC);
        VarSet combined = a.cross(b.cross(c));
        Scale zeroOne = ScaleFactory.makeZeroOne();
        Scale[] scales = new Scale[]{
            zeroOne, zeroOne, zeroOne
        };
        // The same range is expected for all three crossing orders, so the order in which
        // variables are crossed must not change the summary range.
        assertEquals(new Range(0, 6), PositionAesthetic.getStatisticRanges(statistic, -1, combined, scales, 0.0)[0].getRange());

        // Repeat with non-affecting reordering.
        combined = c.cross(a.cross(b));
        assertEquals(new Range(0, 6), PositionAesthetic.getStatisticRanges(statistic, -1, combined, scales, 0.0)[0].getRange());

        // Repeat with non-affecting reordering.
        combined = b.cross(a.cross(c));
        assertEquals(new Range(0, 6), PositionAesthetic.getStatisticRanges(statistic, -1, combined, scales, 0.0)[0].getRange());
    }

    public void testOneWayWeighted() throws Exception
    {
        SummaryStatisticSpecification spec = new SummaryStatisticSpecification(SummaryType.MEAN);
        SummaryPositionStatistic statistic = new SummaryPositionStatistic(SummaryStatistic.getInstance(spec), null);

        double[][] baseData =
        {
                {1, 2, 3, 1, 3, 3}, /* Categories */
                {1, 3, 1, 3, 1, 4} /* Another dimension */
        };
        // Weighted
        double[] weights = new double[] {1, 3, 1, 5, 1, 4};
        DataSubset data = new DataSubset(baseData, weights, Cases.makeIndexing(baseData[0].length));
        SubGraph subgraph = statistic.compute(data, null, null, Cases.makeNull());
        Cases cases = subgraph.getCases();
        Scale[] result = new Scale[2];
        result[0] = ScaleFactory.makeSimpleCategories(3);
        result[1] = ScaleFactory.makeZeroOne();
        PointArray points = subgraph.getPoints(result).getPoints();
        assertEquals(3, cases.getItemCount());
        assertEquals(2, points.dimensionCount());
        assertEquals(3, points.length());
        // Point 0
        assertTrue(contains(new int[] { 0, 3}, 0f, 8f / 3f, cases, points));
        assertTrue(contains(new int[] { 1 }, 0.5f, 3f, cases, points));
        assertTrue(contains(new int[] { 2, 4, 5 }, 1f, 3f, cases, points));
    }

    public void testAllowsCategoricalOutput() {
        SummaryPositionStatistic statistic = makeStatistic(SummaryType.SUM);
        // The statistic only forwards this to its SummaryStatistic. SUM returns false, while
        // FIRST, LAST, MAX, MIN, MEDIAN and MODE each return true.
        assertFalse(statistic.allowsCategoricalOutput());

        statistic = makeStatistic(SummaryType.FIRST);
        assertTrue(statistic.allowsCategoricalOutput());

        statistic = makeStatistic(SummaryType.LAST);
        assertTrue(statistic.allowsCategoricalOutput());

        statistic = makeStatistic(SummaryType.MAX);
        assertTrue(statistic.allowsCategoricalOutput());

        statistic = makeStatistic(SummaryType.MIN);
        assertTrue(statistic.allowsCategoricalOutput());

        statistic = makeStatistic(SummaryType.MEDIAN);
        assertTrue(statistic.allowsCategoricalOutput());

        statistic = makeStatistic(SummaryType.MODE);
        assertTrue(statistic.allowsCategoricalOutput());
    }

    /**
     * Returns true as soon as one output item has exactly the expected case list and its point
     * matches both coordinates, and false when none does.
     */
    private boolean contains(int[] expectedCases, float expectedX, float expectedY, Cases cases, PointArray points)
    {
        for (int i = 0; i < cases.getItemCount(); i++)
        {
            int[] c = cases.getCases(i);
            // Arrays.equals compares in order, so the expected cases must be listed in the same
            // order the statistic reports them.
            if (Arrays.equals(c, expectedCases))
            {
                // SMath.equals is used for both coordinates instead of ==, since values such as
                // 8/3 are compared as floats against the computed points.
                if (SMath.equals(expectedX, points.get(0, i)) && SMath.equals(expectedY, points.get(1, i)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static SummaryPositionStatistic makeStatistic(SummaryType type) {

        SummaryStatisticSpecification spec = new SummaryStatisticSpecification(type);
        // The augment type is null here, so compute adds missing crossings for any set of scales
        // whose non-y entries are all categorical.
        return new SummaryPositionStatistic(SummaryStatistic.getInstance(spec), null);
    }

    private static Scale[] getScales() throws VisualizationException {
        // Matches the layout of data1: dimensions 0 and 2 are categorical, with 3 and 2
        // categories, and dimension 1 is continuous. This is what lets compute fill in the missing
        // (x, z) pairs.
        Scale[] result = new Scale[3];
        result[0] = ScaleFactory.makeSimpleCategories(3);
        result[1] = ScaleFactory.makeZeroOne();
        result[2] = ScaleFactory.makeSimpleCategories(2);
        return result;
    }

}
