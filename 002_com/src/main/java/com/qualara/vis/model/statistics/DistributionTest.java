/*
 * Checks that Distribution, built from a DistributionStatisticSpecification, fits a normal,
 * exponential or Poisson curve to one column of values and returns it as a 200-point SubGraph
 * scaled by the requested area. Most tests use the fixture from setUp: sixteen values from 1 to 7
 * with mean 4, one case per value, and mock scales over 1..7 and 0..4. Those tests compare each
 * computed point with a formula evaluated at the same x. Every test calls initialize before
 * compute or getResultRange. The log tests build real Scales instead, and one of them initializes
 * on a larger data set than it computes on.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.scales.MockScale;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

public class DistributionTest extends ExtendedTestCase {

    //TODO: this test case does not test the categorical dimension.

    private DataSubset datasubset;
    /**
     * Scales for dimensions 0 and 1, set by setUp to mock scales over 1..7 and 0..4; the x range
     * sets the span of the 200 output points.
     */
    private Scale[] scales;
    /**
     * Area is the total the curve is scaled to, 16, which is one per case; mean and stdev come
     * from SMath over the fixture values, whose mean is 64/16 = 4.
     */
    private double area, mean, stdev;

    /**
     * Uses a log-10 y scale over 0.1..4, with local data, subset and scales that hide the fields
     * of the same names.
     */
    public void testLogY() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification();
        final Distribution distribution = new Distribution(spec);
        // Row 0 holds the fixture values and row 1 is all ones, so the subset has one dimension
        // per scale.
        final double[][] data = new double[][]{new double[]{1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7},
                                               new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
        final SimpleCases cases = Cases.makeIndexing(16);
        final DataSubset datasubset = new DataSubset(data, null, cases);

        final Range xRange = new Range(-5, 15);
        final Range yRange = new Range(.1, 4);

        final Locale locale = Locale.US;
        final Format format = new Format(locale);

        final ScaleMethod xMethod = ScaleMethodFactory.makeLinear();
        final ScaleMethod yMethod = ScaleMethodFactory.makeLog(10, false);

        final Scale xscale = new Scale(xMethod, DataAccess.makeNumericScaleDataAccess(xRange, xRange, format),
                                       0, 0, null, NiceRange.EXACT, NiceRange.EXACT, false, false, false);
        final Scale yscale = new Scale(yMethod, DataAccess.makeNumericScaleDataAccess(yRange, yRange, format),
                                       0, 0, null, NiceRange.EXACT, NiceRange.EXACT, false, false, false);
        final Scale[] scales = new Scale[]{xscale, yscale};
        distribution.initialize(datasubset, scales);

        // Dimension 0 gets no range at all; dimension 1 must have a NaN minimum and a maximum
        // within 100 of 8000.
        final ResultDomain[] ranges = distribution.getResultRange(datasubset, 16, scales);
        assertNull(ranges[0]);
        assertTrue(Double.isNaN(ranges[1].getRange().getMin()));
        assertEquals(8000, ranges[1].getRange().getMax(), 100);

        // The returned SubGraph reports the area it was scaled to, which must stay within 0.1 of
        // the 16 passed in.
        final SubGraph subGraph = distribution.compute(datasubset, scales, new Double(16), Cases.makeNull());
        assertEquals(16, subGraph.getAreaUnderCurve().doubleValue(), .1);
    }

    /**
     * The parameter 2.0 acts as the rate, so the expected density is 2·e^(−2x) times the area; at
     * x = 1 that is 16 · 2 · e^−2 ≈ 4.33.
     */
    public void testExponential() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification(DistributionType.EXPONENTIAL);
        spec.setParameter(new DataValue(2.0));
        final Distribution distribution = new Distribution(spec);
        distribution.initialize(datasubset, scales);
        final double[][] computed = distribution.compute(datasubset, scales, new Double(area), Cases.makeNull()).getData();
        for (int i = 0; i < 200; i++) {
            // The 200 x values run evenly from 1 to 7 inclusive, the mock x range, in steps of
            // 6/199; i = 0 gives 1 and i = 199 gives exactly 7.
            final double x = 1 + 6. * i / 199.;
            final double y = area * 2 * Math.exp(-2 * x);
            assertEquals("i=" + i, x, computed[0][i], 1e-5);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }

    /**
     * With no parameter the rate is 1 over the data mean, so with mean 4 the expected curve is
     * (16/4)·e^(−x/4), about 3.12 at x = 1.
     */
    public void testExponentialNoParameters() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification(DistributionType.EXPONENTIAL);
        final Distribution distribution = new Distribution(spec);
        distribution.initialize(datasubset, scales);
        final double[][] computed = distribution.compute(datasubset, scales, new Double(area), Cases.makeNull()).getData();
        for (int i = 0; i < 200; i++) {
            final double x = 1 + 6. * i / 199.;
            final double y = area / mean * Math.exp(-x / mean);
            assertEquals("i=" + i, x, computed[0][i], 1e-5);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }

    }

    /**
     * The default specification fits a normal curve with the data's own mean and deviation; the
     * output must be two rows, x and y, of 200 points each.
     */
    public void testLinear() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification();
        final Distribution distribution = new Distribution(spec);
        distribution.initialize(datasubset, scales);
        final SubGraph subGraph = distribution.compute(datasubset, scales, new Double(area), Cases.makeNull());
        final double[][] computed = subGraph.getData();
        assertEquals(2, computed.length);
        assertEquals(200, computed[0].length);
        assertEquals(200, computed[1].length);
        for (int i = 0; i < 200; i++) {
            final double x = 1 + 6. * i / 199.;
            final double y = area * SMath.normal(x, mean, stdev);
            assertEquals("i=" + i, x, computed[0][i], 1e-5);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }

    /**
     * Feeds natural-log values through a log-10 x scale with origin "0". The expected y is the
     * normal density of each mesh point, using the logged data's mean and deviation, times 16.
     */
    public void testLogX() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification();
        final Distribution distribution = new Distribution(spec);
        final double[][] data = new double[][]{new double[]{1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7}};
        for (int i = 0; i < data[0].length; i++) {
            data[0][i] = Math.log(data[0][i]);
        }
        final SimpleCases cases = Cases.makeIndexing(16);
        final double[] weights = null;

        final DataSubset datasubset = new DataSubset(data, weights, cases);

        final Range xRange = new Range(1, 7);
        final Range yRange = new Range(0, 4);

        final Locale locale = Locale.US;
        final Format format = new Format(locale);

        final ScaleMethod xMethod = ScaleMethodFactory.makeLog(10, false);
        final ScaleMethod yMethod = ScaleMethodFactory.makeLinear();
        final String origin = "0";

        final Scale xscale = new Scale(xMethod, DataAccess.makeNumericScaleDataAccess(xRange, xRange, format),
                                       0, 0, origin, NiceRange.EXACT, NiceRange.EXACT, false, false, false);
        final Scale yscale = new Scale(yMethod, DataAccess.makeNumericScaleDataAccess(yRange, yRange, format),
                                       0, 0, origin, NiceRange.EXACT, NiceRange.EXACT, false, false, false);
        final Scale[] scales = new Scale[]{xscale, yscale};
        final Double area = new Double(16);
        final double mean = SMath.mean(data[0]);
        final double stdev = SMath.stdev(data[0]);
        distribution.initialize(datasubset, scales);

        final SubGraph subGraph = distribution.compute(datasubset, scales, area, Cases.makeNull());
        final double scale = 16;

        final double[][] computed = subGraph.getData();
        assertEquals(2, computed.length);
        assertEquals(200, computed[0].length);
        assertEquals(200, computed[1].length);
        // The expected x values come from the scale's transformed range split into 200 points, not
        // from the 1..7 formula. The whole row is compared at once.
        final double[] expectedX = scales[0].getTransformedRange().getMesh(200);
        assertEquals(expectedX, computed[0]);
        for (int i = 0; i < 200; i++) {
            final double y = scale * SMath.normal(expectedX[i], mean, stdev);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }

    /**
     * With only the mean fixed at 0, the deviation is measured about that mean: the squares of the
     * sixteen values sum to 296, and 296/16 = 18.5, so the expected deviation is √18.5 ≈ 4.30.
     */
    public void testNormalWithDefinedMeanOnly() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification();
        spec.setParameter(new DataValue(0.0));
        final Distribution distribution = new Distribution(spec);

        final double mean = 0;
        final double stdev = Math.sqrt(18.5);
        distribution.initialize(datasubset, scales);
        final SubGraph subGraph = distribution.compute(datasubset, scales, new Double(area), Cases.makeNull());
        final double[][] computed = subGraph.getData();
        assertEquals(2, computed.length);
        assertEquals(200, computed[0].length);
        assertEquals(200, computed[1].length);
        for (int i = 0; i < 200; i++) {
            final double x = 1 + 6. * i / 199.;
            final double y = area * SMath.normal(x, mean, stdev);
            assertEquals("i=" + i, x, computed[0][i], 1e-5);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }

    /**
     * With only the standard deviation fixed at 1, the mean still comes from the data (4), so the
     * expected curve is a narrow peak near x = 4 of height about 16 · 0.399 ≈ 6.38.
     */
    public void testNormalWithDefinedSDOnly() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification();
        spec.setSecondaryParameter(new DataValue(1.0));
        final Distribution distribution = new Distribution(spec);

        final double mean = SMath.mean(datasubset.getData()[0]);
        final double stdev = 1;
        distribution.initialize(datasubset, scales);
        final SubGraph subGraph = distribution.compute(datasubset, scales, new Double(area), Cases.makeNull());
        final double[][] computed = subGraph.getData();
        assertEquals(2, computed.length);
        assertEquals(200, computed[0].length);
        assertEquals(200, computed[1].length);
        for (int i = 0; i < 200; i++) {
            final double x = 1 + 6. * i / 199.;
            final double y = area * SMath.normal(x, mean, stdev);
            assertEquals("i=" + i, x, computed[0][i], 1e-5);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }

    /**
     * The parameter 2.0 is the Poisson mean. The expected curve uses Γ(x+1) in place of x!, so it
     * is defined between whole numbers. At x = 1 it is 16 · 2 · e^−2 / Γ(2) ≈ 4.33.
     */
    public void testPoisson() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification(DistributionType.POISSON);
        spec.setParameter(new DataValue(2.0));
        final Distribution distribution = new Distribution(spec);
        distribution.initialize(datasubset, scales);
        final double[][] computed = distribution.compute(datasubset, scales, new Double(area), Cases.makeNull()).getData();
        for (int i = 0; i < 200; i++) {
            final double x = 1 + 6. * i / 199.;
            final double y = area * Math.pow(2, x) * Math.exp(-2) / SMath.gamma(x + 1);
            assertEquals("i=" + i, x, computed[0][i], 1e-5);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }

    public void testPoissonNoParameters() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification(DistributionType.POISSON);
        final Distribution distribution = new Distribution(spec);
        distribution.initialize(datasubset, scales);
        final double[][] computed = distribution.compute(datasubset, scales, new Double(area), Cases.makeNull()).getData();
        for (int i = 0; i < 200; i++) {
            final double x = 1 + 6. * i / 199.;
            final double y = area * Math.pow(mean, x) * Math.exp(-mean) / SMath.gamma(x + 1);
            assertEquals("i=" + i, x, computed[0][i], 1e-5);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }

    /**
     * Built like testLogX, except the statistic is initialized and computed on different subsets.
     */
    public void testWithLoggedInputs() throws Exception {
        final DistributionStatisticSpecification spec = new DistributionStatisticSpecification();
        final Distribution distribution = new Distribution(spec);
        final double[][] data = new double[][]{new double[]{1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7}};
        final double[][] totalData = new double[][]{new double[]{1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7,
                                                                 1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7,
                                                                 1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7}};
        for (int i = 0; i < data[0].length; i++) {
            data[0][i] = Math.log(data[0][i]);
        }
        final SimpleCases totalCases = Cases.makeIndexing(48);
        final SimpleCases cases = Cases.makeIndexing(16);
        final double[] weights = null;

        final DataSubset totalDatasubset = new DataSubset(totalData, weights, totalCases);
        final DataSubset datasubset = new DataSubset(data, weights, cases);

        final Range xRange = new Range(1, 7);
        final Range yRange = new Range(0, 4);

        final Locale locale = Locale.US;
        final Format format = new Format(locale);

        final ScaleMethod xMethod = ScaleMethodFactory.makeLog(10, false);
        final ScaleMethod yMethod = ScaleMethodFactory.makeLinear();
        final String origin = "0";

        final Scale xscale = new Scale(xMethod, DataAccess.makeNumericScaleDataAccess(xRange, xRange, format),
                                       0, 0, origin, NiceRange.EXACT, NiceRange.EXACT, false, false, false);
        final Scale yscale = new Scale(yMethod, DataAccess.makeNumericScaleDataAccess(yRange, yRange, format),
                                       0, 0, origin, NiceRange.EXACT, NiceRange.EXACT, false, false, false);
        final Scale[] scales = new Scale[]{xscale, yscale};
        final Double area = new Double(48);
        final double mean = SMath.mean(data[0]);
        final double stdev = SMath.stdev(data[0]);
        // Initialization sees 48 raw values, the fixture repeated three times, while compute is
        // given only the 16 logged values.
        distribution.initialize(totalDatasubset, scales);

        final SubGraph subGraph = distribution.compute(datasubset, scales, area, Cases.makeNull());
        // The expected height factor is 16, the case count of the computed subset, and the mean
        // and deviation are those of that subset, although 48 was passed as the area.
        final double scale = 16;

        final double[][] computed = subGraph.getData();
        assertEquals(2, computed.length);
        assertEquals(200, computed[0].length);
        assertEquals(200, computed[1].length);
        final double[] expectedX = scales[0].getTransformedRange().getMesh(200);
        assertEquals(expectedX, computed[0]);
        for (int i = 0; i < 200; i++) {
            final double y = scale * SMath.normal(expectedX[i], mean, stdev);
            assertEquals("i=" + i, y, computed[1][i], 1e-5);
        }
    }


    /**
     * Builds the shared fixture before each test: sixteen values with no weights and one case
     * each, mock scales for x and y, and an area equal to the case count. Mean and stdev come from
     * the same SMath routines the tests check against.
     */
    protected void setUp() throws Exception {
        final double[][] data = new double[][]{new double[]{1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7}};
        final SimpleCases cases = Cases.makeIndexing(16);
        final double[] weights = null;
        mean = SMath.mean(data[0]);
        stdev = SMath.stdev(data[0]);
        datasubset = new DataSubset(data, weights, cases);
        final Scale xscale = new MockScale(new Range(1, 7));
        final Scale yscale = new MockScale(new Range(0, 4));
        scales = new Scale[]{xscale, yscale};
        area = 16;
    }


}
