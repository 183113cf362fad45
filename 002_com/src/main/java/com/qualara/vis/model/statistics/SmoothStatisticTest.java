/*
 * Tests SmoothStatistic by running it on small data sets and checking the coordinates it returns.
 * setUp builds a polynomial spec with spikes on and 200 segments, twelve points and two mock
 * scales over 1 to 18. The spike tests compare each spike's ends with the observed points and with
 * a polynomial whose coefficients come from a separate Smooth run. The other tests check a 3D
 * linear grid, a 2D linear fit with and without a fixed intercept, and a weighted fit.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.MockScale;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.subgraph.IntervalSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.stats.Smooth;
import com.qualara.vis.util.stats.StatResults;

import java.util.Locale;

public class SmoothStatisticTest extends ExtendedTestCase
    {

    private double[][] data;
    /**
     * The mock scales and the coefficient run share this range, so both fits see the same bounds.
     */
    private final Range range = new Range(1,18);
    private ScaleSystem coordinateSystem;
    private DataSubset datasubset;
    /**
     * These ids match the subset's cases and are passed again to getCoefficients.
     */
    private int[] cases;
    private SmoothStatisticSpecification spec;


    @Override
    protected void setUp() throws Exception {
        spec = new SmoothStatisticSpecification();
        // Spikes are on by default so that compute returns an IntervalSubGraph. The linear tests
        // turn them off.
        spec.setSpikes(Boolean.TRUE);
        spec.setSegments(new Integer(200));

        spec.setMethod(SmoothMethodType.POLYNOMIAL);
        // x repeats at 4 and at 5 with different y values, so these points do not lie on one
        // function of x.
        data = new double[][]{
            {1,2,3,4,4,5,5,6,7,8,9,10},
            {4,3,7,5,9,14,7,12,12,11,14,18}};

        Scale mockScale = new MockScale(range);
        Scale[] scales = {mockScale, mockScale};
        coordinateSystem = new ScaleSystem();
        coordinateSystem.addScales(scales, false);
        cases = new int[]{1,2,3,4,5,6,7,8,9,10,11,12};
        // No weights are given, so every point counts the same.
        datasubset = new DataSubset(data, null, Cases.makeCasesForExactMapping(cases));
        }


    public void test3DLinearAdditive() throws VisualizationException {
        // The data fits y = x + z exactly, for example (1,3,2) and (5,6,1).
        double[][] inputdata = new double[][]{
            {1,2,3,4,5},
            {3,5,8,8,6},
            {2,3,5,4,1}};
        DataSubset subset = new DataSubset(inputdata, null, Cases.makeIndexing(5));
        // Expected values go through scale() because the subgraph data is in this scale's
        // transformed coordinates.
        final Scale scale = ScaleFactory.createInterval(new Range(1, 5), new Range(1, 5), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), "0");
        Scale[] scales = new Scale[]{scale, scale, scale};
        spec = new SmoothStatisticSpecification(SmoothMethodType.LINEAR);
        // Four segments give five grid values per axis, so the result has 5 × 5 = 25 vertices.
        spec.setSegments(new Integer(4));
        SmoothStatistic smooth = new SmoothStatistic(spec, false);
        SubGraph summary = smooth.compute(subset, scales, null, Cases.makeNull());
        double[][] results = summary.getData();

        assertEquals(3, results.length);
        // results[0] cycles fastest through 1 to 5 and results[2] slowest. results[1] is their
        // sum, for example 5 + 5 = 10 at the last vertex.
        assertEquals(
            scale(scale, new double[]{1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5}),
            results[0]);
        //for some reason the Y variables are backwards, if this ever changes, the Z variables will need to be swapped
        assertEquals(
            scale(scale, new double[]{1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5}),
            results[2]);
        assertEquals(
            scale(scale, new double[]{2, 3, 4, 5, 6, 3, 4, 5, 6, 7, 4, 5, 6, 7, 8, 5, 6, 7, 8, 9, 6, 7, 8, 9, 10}),
            results[1]);

        }

    /**
     * Transforms the array in place and returns that same array.
     */
    private double[] scale(Scale scale, double[] values)
        {
        for (int i = 0; i < values.length; i++)
            {
            double value = values[i];
            values[i] = scale.transformValue(value);
            }
        return values;
        }


    public void testMeanSpikes() throws VisualizationException {
        // Degree 0 gives one coefficient, so expectedFit returns a constant for every x.
        spec.setDegree(new Integer(0));
        SmoothStatistic smooth = new SmoothStatistic(spec, false);
        SubGraph summary = smooth.compute(datasubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        checkSummary(summary, coordinateSystem, data);
        }

    public void testLinearSpikes() throws VisualizationException {
        spec.setDegree(new Integer(1));
        SmoothStatistic smooth = new SmoothStatistic(spec, false);
        SubGraph summary = smooth.compute(datasubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        checkSummary(summary, coordinateSystem, data);
        }

    public void testQuadraticSpikes() throws VisualizationException {
        spec.setDegree(new Integer(2));
        SmoothStatistic smooth = new SmoothStatistic(spec, false);
        SubGraph summary = smooth.compute(datasubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        checkSummary(summary, coordinateSystem, data);
        }

    public void testCubicSpikes() throws VisualizationException {
        spec.setDegree(new Integer(3));
        SmoothStatistic smooth = new SmoothStatistic(spec, false);
        SubGraph summary = smooth.compute(datasubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        checkSummary(summary, coordinateSystem, data);
        }

    /**
     * Even points must be the observed (x, y) and odd points must be (x, fitted y). The fitted y
     * is rebuilt from coefficients, so the curve's interpolation must match the polynomial within
     * 0.001.
     */
    private void checkSummary(SubGraph s, ScaleSystem coordinateSystem, double[][] data) throws BadParameterException {

        double[] c = getCoefficients(data, range);

        assertTrue(s instanceof IntervalSubGraph);

        PointArray lines = s.getIntervals(coordinateSystem.getScales()).getPoints();
        // Two points per case, 24 in all for the twelve setUp cases.
        assertEquals(2*data[0].length, lines.length());
        for (int i = 0; i < lines.length()/2; i++)
            {
            double expectedX = data[0][i];
            double expectedY = data[1][i];
            assertEquals("case "+i, expectedX, lines.get(0, 2*i), .001);
            assertEquals("case "+i, expectedY, lines.get(1, 2*i), .001);
            assertEquals("case "+i, expectedX, lines.get(0, 2*i+1), .001);
            assertEquals("case "+i, expectedFit(c, expectedX), lines.get(1, 2*i+1), .001);
            }
        }

    /**
     * Evaluates the polynomial by Horner's rule, with c[0] as the constant and the last entry as
     * the highest power. Example: c = {1,2,3} at x = 2 gives 3, then 3·2+2 = 8, then 8·2+1 = 17.
     */
    private double expectedFit(double[] c, double x) {
        double result = c[c.length-1];
        for (int i = c.length-2; i>=0; i--)
            {
            result *= x;
            result += c[i];
            }
        return result;
        }


    /**
     * Uses Smooth to get coefficients.
     */
    private double[] getCoefficients(double[][] data, Range range) throws BadParameterException {
        // The Smooth is built while spikes is TRUE, then the old value is put back so the shared
        // spec is left as it was found.
        Boolean spikes = spec.getSpikes();
        spec.setSpikes(Boolean.TRUE);
        Smooth smooth = new Smooth(spec, data.length>2);
        spec.setSpikes(spikes);

        // No weights are passed, and the same range serves as both data range and scale range for
        // each axis.
        StatResults statResults = smooth.run(data, null, cases, new Range[]{range, range}, new Range[]{range, range});
        return statResults.getCoefficients();
        }


    public void testLinear() throws Exception
        {
        spec.setDegree(new Integer(1));
        spec.setSegments(new Integer(1));
        spec.setSpikes(Boolean.FALSE);
        SmoothStatistic smooth = new SmoothStatistic(spec, false);

        Cases cases = Cases.makeCasesForExactMapping(new int[]{0,1,2,3,4});
        // The fitted slope is 0: the x deviations from the mean of 6 are -6,-1,-1,4,4 and the y
        // deviations from 5 are 0,-2,2,-2,2, so their products sum to 0 and the line is flat at y
        // = 5.
        DataSubset dataSubset = new DataSubset(new double[][]{{0,5,5,10,10},{5,3,7,3,7}}, null, cases);
        ScaleSystem coordinateSystem = new ScaleSystem();
        Scale scale = ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(0, 10), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        coordinateSystem.addScales(new Scale[]{scale,scale}, false);

        // One segment gives two vertices, at x = 0 and x = 10.
        SubGraph s = smooth.compute(dataSubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());

        double[][] values = s.getData();
        // These are Java asserts, so they are checked only when assertions are enabled.
        assert values.length==2;
        assert values[0].length==2;

        assertEquals(0, values[0][0], .001);
        assertEquals(5, values[1][0], .001);
        assertEquals(10, values[0][1], .001);
        assertEquals(5, values[1][1], .001);
        }

    public void testLinearFixedIntercept() throws Exception
        {
        spec.setDegree(new Integer(1));
        spec.setSegments(new Integer(1));
        spec.setSpikes(Boolean.FALSE);
        // Only the x ends are checked here; the fitted y values are not asserted.
        spec.setIntercept(new Double(0));
        SmoothStatistic smooth = new SmoothStatistic(spec, false);

        Cases cases = Cases.makeCasesForExactMapping(new int[]{0,1,2,3,4});
        DataSubset dataSubset = new DataSubset(new double[][]{{0,5,5,10,10},{5,3,7,3,7}}, null, cases);
        ScaleSystem coordinateSystem = new ScaleSystem();
        Scale scale = ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(0, 10), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        coordinateSystem.addScales(new Scale[]{scale,scale}, false);

        SubGraph s = smooth.compute(dataSubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());

        double[][] values = s.getData();
        assert values.length==2;
        assert values[0].length==2;

        assertEquals(0, values[0][0], .001);
        assertEquals(10, values[0][1], .001);
        }


    public void testWeightedLinear() throws Exception
        {

        spec.setDegree(new Integer(1));
        spec.setSegments(new Integer(1));
        spec.setSpikes(Boolean.FALSE);
        SmoothStatistic smooth = new SmoothStatistic(spec, false);

        Cases cases = Cases.makeCasesForExactMapping(new int[]{0,1,2,3,4});
        // Weight 0 drops the point at x = 0. At x = 5 and at x = 10 the weighted mean is (3·1 +
        // 7·3) / 4 = 6, so the fit is flat at 6.
        DataSubset dataSubset = new DataSubset(new double[][]{{0,5,5,10,10},{5,3,7,3,7}}, new double[]{0,1,3,1,3}, cases);
        ScaleSystem coordinateSystem = new ScaleSystem();
        Scale scale = ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(0, 10), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        coordinateSystem.addScales(new Scale[]{scale,scale}, false);

        SubGraph s = smooth.compute(dataSubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());

        double[][] values = s.getData();
        assertEquals(0, values[0][0], .001);
        assertEquals(6, values[1][0], .001);
        assertEquals(10, values[0][1], .001);
        assertEquals(6, values[1][1], .001);
        }
    }
