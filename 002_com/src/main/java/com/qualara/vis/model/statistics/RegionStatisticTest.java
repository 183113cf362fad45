/*
 * Checks RegionStatistic against hand-worked numbers. The first two tests build SD regions on
 * linear 0–10 scales, one unweighted and one weighted. The third builds a two-segment linear
 * region with a base-10 log x scale. Each test builds a specification, a DataSubset with cases and
 * a pair of scales, calls compute, and compares the returned vertex columns. createLog assembles
 * the log scale used by the last test.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.RegionModelType;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

/**
 * Tests that the statistic is computing accurate data.
 */
public class RegionStatisticTest extends ExtendedTestCase {
    public void testStdDev() throws Exception {
        RegionStatisticSpecification spec=new RegionStatisticSpecification();
        spec.setRegionType(RegionModelType.SD);
        RegionStatistic smooth=new RegionStatistic(spec);

        Cases cases= Cases.makeCasesForExactMapping(new int[]{0, 1, 2, 3, 4});
        // Null weights; x is constant at 1 and y is 1,2,2,2,3 with mean 2. The squared deviations
        // sum to 2, and 2 / (5 - 1) = 0.5 gives an SD of 1/√2.
        DataSubset dataSubset=new DataSubset(new double[][]{{1.0, 1.0, 1.0, 1.0, 1.0}, {1.0, 2.0, 2.0, 2.0, 3.0}},null,cases);

        ScaleSystem coordinateSystem=new ScaleSystem();

        Scale scale=ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(0, 10),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US),null);
        coordinateSystem.addScales(new Scale[]{scale, scale}, false);

        SubGraph s = smooth.compute(dataSubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        double[][] values = s.getData();
        // The first vertex sits at mean minus one SD and the second at mean plus one SD, both at x
        // = 1.
        assertEquals(1.0, values[0][0], 0.001);
        assertEquals(2.0 - 1/Math.sqrt(2), values[1][0], 0.001);
        assertEquals(1.0, values[0][1], 0.001);
        assertEquals(2.0 + 1/Math.sqrt(2), values[1][1], 0.001);
    }

    public void testWeightedStdDev() throws Exception {
        RegionStatisticSpecification spec=new RegionStatisticSpecification();
        spec.setRegionType(RegionModelType.SD);
        RegionStatistic smooth=new RegionStatistic(spec);

        Cases cases= Cases.makeCasesForExactMapping(new int[]{0, 1, 2, 3, 4});
        //these weights are expected to give data points: 1,1,1,4,3
        double[] weights = new double[]{3.0, 1.0, 0.0, 0.0, 1.0};
        // Weighted y mean is (3·1 + 4 + 3) / 5 = 2. The squared deviations weigh to 3·1 + 4 + 1 =
        // 8, and 8 / (5 - 1) = 2 gives an SD of √2; the two zero-weight rows add nothing.
        DataSubset dataSubset=new DataSubset(new double[][]{{1.0, 1.0, 1.0, 1.0, 1.0},
                {1.0, 4.0, 2.0, 2.0, 3.0}}, weights, cases);

        ScaleSystem coordinateSystem=new ScaleSystem();
        Scale scale=ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(0, 10),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US),null);
        coordinateSystem.addScales(new Scale[]{scale, scale}, false);

        SubGraph s = smooth.compute(dataSubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        double[][] values = s.getData();
        assertEquals(1.0, values[0][0], 0.001);
        // Expected band is 2 ± √2, so any change in how weights scale the SD shows here.
        assertEquals(2.0 - Math.sqrt(2), values[1][0], 0.001);
        assertEquals(1.0, values[0][1], 0.001);
        assertEquals(2.0 + Math.sqrt(2), values[1][1], 0.001);
    }

    public void testLogScale() throws Exception {
        RegionStatisticSpecification spec=new RegionStatisticSpecification();
        spec.setRegionType(RegionModelType.LINEAR);
        // Two segments are asked for; the expected output below has three x positions, 1, 2 and 3.
        spec.setSegments(new Integer(2));
        RegionStatistic smooth=new RegionStatistic(spec);

        Cases cases= Cases.makeIndexing(5);
        // The y values lie exactly on y = 2x - 1 (1.4 gives 1.8, 2.6 gives 4.2), and every row has
        // the same weight.
        DataSubset dataSubset=new DataSubset(new double[][]{{1, 1.4, 2, 2.6, 3}, {1, 2, 3, 4, 5}},
                new double[]{1000.0, 1000.0, 1000.0, 1000.0, 1000.0}, cases);

        // Log x scale over 1..1000 with a data range of 10..1000; the y scale is linear with a
        // data range of 1..5.
        Scale scaleX=createLog(new NiceRange(1, 1000), new NiceRange(10, 1000), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        Scale scaleY=ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(1, 5), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);

        SubGraph s = smooth.compute(dataSubset, new Scale[]{scaleX, scaleY}, null, Cases.makeNull());
        double[][] values = s.getData();
        // Each x appears twice and so does each y. y = 2x - 1 at x = 1, 2, 3 gives 1, 3, 5,
        // checked within 0.2.
        assertEquals(new double[]{1, 1, 2, 2, 3, 3}, values[0], 0.001);
        assertEquals(new double[]{1, 1, 3, 3, 5, 5}, values[1], 0.2);
    }

    public static Scale createLog(Range range, Range dataRange, NiceRange.MappingMethod lowerMethod,
                                       NiceRange.MappingMethod upperMethod, double lowerMargin, double upperMargin,
                                       Format spec, String origin)
            throws VisualizationException {
        // Base-10 log method with numeric data access over the given range and data range; the
        // margins, origin and mapping methods pass straight through.
        return new Scale(ScaleMethodFactory.makeLog(10, false),
                DataAccess.makeNumericScaleDataAccess(range, dataRange, spec),
                lowerMargin,upperMargin,origin,lowerMethod,upperMethod,false,false,false);
    }

}
