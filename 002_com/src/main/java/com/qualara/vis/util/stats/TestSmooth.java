/*
 * Runs Smooth over small two-variable datasets with exact relationships and checks the fitted
 * curve and the reported goodness of fit. Each test builds a specification, passes x and y rows
 * with null weights, every case index and matching data and scale ranges to run, then reads the
 * "rsquared" entry of the description map and the first and last points of the returned coordinate
 * rows. The default specification is expected to give a straight-line fit; the last test switches
 * to a degree-2 polynomial.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

import java.util.Map;

public class TestSmooth extends ExtendedTestCase
{
    public void testLinearFitWithSmallY() throws Exception
    {
        Smooth smooth = new Smooth(new SmoothStatisticSpecification(), false);
        
        // y runs from 0 to 5e-9 while x runs to 10, so the slope is 5e-10; the fit must still
        // report an R squared of exactly 1.
        double[][] data = new double[][]{{0, 2, 4, 6, 8, 10}, {0, 1e-9, 2e-9, 3e-9, 4e-9, 5e-9}};
        double[] weight = null;
        int[] cases = new int[]{0, 1, 2, 3, 4, 5};
        Range[] dataRanges = new Range[]{new Range(0, 10), new Range(0, 5e-9)};
        Range[] scaleRanges = dataRanges;
        
        StatResults results = smooth.run(data, weight, cases, dataRanges, scaleRanges);
        
        Map description = results.getDescription();
        assertEquals(new Float(1.0F), description.get("rsquared"));

        // Row 0 of the coordinates holds x positions and row 1 the fitted y values, as the asserts
        // below read them.
        double[][] smoothData = results.getCoordinates();
        int lastIndex = smoothData[0].length - 1;
        
        assertEquals(0.0, smoothData[0][0], 1e-5);
        assertEquals(10.0, smoothData[0][lastIndex], 1e-5);

        assertEquals(0.0, smoothData[1][0], 1e-5);
        assertEquals(5e-9, smoothData[1][lastIndex], 1e-5);
    }

    public void testLinearFitWithSmallX() throws Exception
    {
        Smooth smooth = new Smooth(new SmoothStatisticSpecification(), false);
        
        // Here x is tiny (up to 5e-90) and y ordinary, so the slope is about 2e90; R squared must
        // still come out as 1.
        double[][] data = new double[][]{{0, 1e-90, 2e-90, 3e-90, 4e-90, 5e-90}, {0, 2, 4, 6, 8, 10}};
        double[] weight = null;
        int[] cases = new int[]{0, 1, 2, 3, 4, 5};
        Range[] dataRanges = new Range[]{new Range(0, 5e-90), new Range(0, 10)};
        Range[] scaleRanges = dataRanges;
        
        StatResults results = smooth.run(data, weight, cases, dataRanges, scaleRanges);
        
        Map description = results.getDescription();
        assertEquals(new Float(1.0F), description.get("rsquared"));

        double[][] smoothData = results.getCoordinates();
        int lastIndex = smoothData[0].length - 1;
        
        assertEquals(0.0, smoothData[1][0], 1e-5);
        assertEquals(10.0, smoothData[1][lastIndex], 1e-5);

        assertEquals(0.0, smoothData[0][0], 1e-5);
        assertEquals(5e-90, smoothData[0][lastIndex], 1e-5);
    }

    public void testLinearFit() throws Exception
    {
        Smooth smooth = new Smooth(new SmoothStatisticSpecification(), false);
        
        // Exact line y = 2x: the fitted curve should run from (0, 0) to (5, 10).
        double[][] data = new double[][]{{0, 1, 2, 3, 4, 5}, {0, 2, 4, 6, 8, 10}};
        double[] weight = null;
        int[] cases = new int[]{0, 1, 2, 3, 4, 5};
        Range[] dataRanges = new Range[]{new Range(0, 5), new Range(0, 10)};
        Range[] scaleRanges = dataRanges;
        
        StatResults results = smooth.run(data, weight, cases, dataRanges, scaleRanges);
        Map description = results.getDescription();
        assertEquals(new Float(1.0F), description.get("rsquared"));

        double[][] smoothData = results.getCoordinates();
        int lastIndex = smoothData[0].length - 1;
        
        assertEquals(0.0, smoothData[1][0], 1e-5);
        assertEquals(10.0, smoothData[1][lastIndex], 1e-5);

        assertEquals(0.0, smoothData[0][0], 1e-5);
        assertEquals(5.0, smoothData[0][lastIndex], 1e-5);
    }

    public void testLinearBecomesMean() throws Exception
    {
        Smooth smooth = new Smooth(new SmoothStatisticSpecification(), false);
        
        // Every x is 1, so no slope can be fitted; the curve falls back to the mean of y,
        // (0+2+4+6+8+10)/6 = 5, and R squared is 0.
        double[][] data = new double[][]{{1, 1, 1, 1, 1, 1}, {  0, 2, 4,  6,  8, 10}};
        double[] weight = null;
        int[] cases = new int[]{0, 1, 2, 3, 4, 5};
        Range[] dataRanges = new Range[]{new Range(0, 5), new Range(0, 10)};
        Range[] scaleRanges = dataRanges;
        
        StatResults results = smooth.run(data, weight, cases, dataRanges, scaleRanges);
        Map description = results.getDescription();
        assertEquals(new Float(0.0F), description.get("rsquared"));

        double[][] smoothData = results.getCoordinates();
        int lastIndex = smoothData[0].length - 1;
        
        assertEquals(5.0, smoothData[1][0], 1e-5);
        assertEquals(5.0, smoothData[1][lastIndex], 1e-5);

        // The curve still spans x from 0 to 5 although every data x is 1, so its x extent follows
        // the given data range, not the data values.
        assertEquals(0.0, smoothData[0][0], 1e-5);
        assertEquals(5.0, smoothData[0][lastIndex], 1e-5);
    }

    public void testLinearBecomesMean2() throws Exception
    {
        Smooth smooth = new Smooth(new SmoothStatisticSpecification(), false);
        
        // Both variables are constant, so y has no variance to explain; the description then holds
        // no "rsquared" entry, while the curve stays flat at 5.
        double[][] data = new double[][]{{1, 1, 1, 1, 1, 1}, {5, 5, 5, 5, 5, 5}};
        double[] weight = null;
        int[] cases = new int[]{0, 1, 2, 3, 4, 5};
        Range[] dataRanges = new Range[]{new Range(0, 5), new Range(0, 10)};
        Range[] scaleRanges = dataRanges;
        
        StatResults results = smooth.run(data, weight, cases, dataRanges, scaleRanges);
        Map description = results.getDescription();
        assertEquals(null, description.get("rsquared"));

        double[][] smoothData = results.getCoordinates();
        int lastIndex = smoothData[0].length - 1;
        
        assertEquals(5.0, smoothData[1][0], 1e-5);
        assertEquals(5.0, smoothData[1][lastIndex], 1e-5);

        assertEquals(0.0, smoothData[0][0], 1e-5);
        assertEquals(5.0, smoothData[0][lastIndex], 1e-5);
    }
    
    public void testSquaredFit() throws Exception
    {
        SmoothStatisticSpecification spec = new SmoothStatisticSpecification();
        // POLYNOMIAL with degree 2 replaces the default straight line; the data follow y = x
        // squared exactly.
        spec.setMethod(SmoothMethodType.POLYNOMIAL);
        spec.setDegree(new Integer(2));
        Smooth smooth = new Smooth(spec, false);
        
        double[][] data = new double[][]{{0, 1, 2, 3, 4, 5}, {0, 1, 4, 9, 16, 25}};
        double[] weight = null;
        int[] cases = new int[]{0, 1, 2, 3, 4, 5};
        Range[] dataRanges = new Range[]{new Range(0, 5), new Range(0, 25)};
        Range[] scaleRanges = dataRanges;
        
        StatResults results = smooth.run(data, weight, cases, dataRanges, scaleRanges);
        Map description = results.getDescription();
        assertEquals(new Float(1.0F), description.get("rsquared"));

        double[][] smoothData = results.getCoordinates();
        int lastIndex = smoothData[0].length - 1;
        
        assertEquals(0.0, smoothData[0][0], 1e-5);
        assertEquals(5.0, smoothData[0][lastIndex], 1e-5);

        assertEquals(0.0, smoothData[1][0], 1e-5);
        assertEquals(25.0, smoothData[1][lastIndex], 1e-5);
        
        // Every point of the curve, not just its ends, must lie on y = x squared within 1e-5.
        for (int i = 0; i < smoothData[0].length; ++i)
        {
            assertEquals(smoothData[1][i], smoothData[0][i] * smoothData[0][i], 1e-5);
        }
    }
}
