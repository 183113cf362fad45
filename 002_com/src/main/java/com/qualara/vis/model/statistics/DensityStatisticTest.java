/*
 * Runs the fixed-window density on five points (x values 1, 1, 1, 2, 9) over an exact 0-to-10
 * scale and checks the curve's grid and area.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.FixedWindowDensityStatisticSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

public class DensityStatisticTest extends ExtendedTestCase {

    private ScaleSystem coordinateSystem;
    private DataSubset dataSubset;
    private double[] x;
    private double[] y;
    private Scale scale;

    protected void setUp() throws Exception {
        Cases cases = Cases.makeCasesForExactMapping(new int[]{0, 1, 2, 3, 4});
        x = new double[]{1, 1, 1, 2, 9};
        y = new double[]{1, 2, 2, 2, 3};        
        // No weights are given, so every point counts once.
        dataSubset = new DataSubset(new double[][]{x, y}, null, cases);
        coordinateSystem = new ScaleSystem();
        scale = ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(1, 9), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        coordinateSystem.addScales(new Scale[]{scale, scale}, false);
    }

    public void testBasicResults() throws Exception {
        DensityStatistic stat = new DensityStatistic(new FixedWindowDensityStatisticSpecification());
        stat.initialize(dataSubset, new Scale[]{scale, scale});
        // initialize must run before compute so that totalCount and the window are set.
        SubGraph s = stat.compute(dataSubset, coordinateSystem.getScales(), null, Cases.makeNull()); 
        double[][] data = s.getData();
        // The curve has 226 points spanning 0 to 10, which makes 225 intervals of 10/225 each.
        assertEquals(226, data[0].length);
        assertEquals(0, data[0][0], 0.0001);
        assertEquals(10.0, data[0][225], 0.0001);
        assertEquals(226, data[1].length);
        double area = 0.0;
        for (int i = 0; i < data[1].length; i++) {
            area += data[1][i];
        }
        // The sum of heights times the spacing approximates the area. With no requested area, it
        // should equal the count of five points.
        area = area * 10.0 / 225.0;
        assertEquals(5.0, area, .01);
        assertEquals(5, s.getAreaUnderCurve().doubleValue(), .01);
    }
    
    public void testMatchesAreas() throws Exception {
        DensityStatistic stat = new DensityStatistic(new FixedWindowDensityStatisticSpecification());
        stat.initialize(dataSubset, new Scale[]{scale, scale});
        // One subset holds all the data, so weightedCount equals totalCount and the requested area
        // of 137 is kept whole.
        SubGraph s = stat.compute(dataSubset, coordinateSystem.getScales(), new Double(137.0), Cases.makeNull()); 
        assertEquals(137, s.getAreaUnderCurve().doubleValue(), .1);
    }
}
