/*
 * JUnit checks of IntervalSubGraph.getIntervals for one, two and zero data dimensions. The scales
 * map 0 to 4 exactly onto 0 to 1, so a value v lands at v/4.
 */
package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

import junit.framework.TestCase;

public class TestIntervalSubGraph extends TestCase {

    /**
     * Values 1 and 2 scale to 0.25 and 0.5, and the unscaled second dimension takes the centre
     * 0.5, giving one point per row.
     */
    public void testIntervalsOneDimension() throws Exception {
        double[][] data = {{1, 2}};
        Cases cases = Cases.makeOneToManyCases(new int[][]{{0, 1}, {0, 1}});
        SubGraph s = new IntervalSubGraph(data, null, cases);
        Scale[] scales = {ScaleFactory.createInterval(new NiceRange(0, 4),
                null, NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(
                        Locale.US), null)};
        PointArray result = s.getIntervals(scales).getPoints();

        assertEquals(2, result.length());
        assertEquals(0.25, result.get(0, 0), 0.0005);
        assertEquals(0.5, result.get(1, 0), 0.0005);
        assertEquals(0.5, result.get(0, 1), 0.0005);
        assertEquals(0.5, result.get(1, 1), 0.0005);
    }

    /**
     * Rows (1,1), (1,2), (2,3) and (2,4) each scale to v/4, for example (2,4) becomes (0.5,1.0).
     */
    public void testIntervalsTwoDimension() throws Exception {
        double[][] data = {{1, 1, 2, 2}, {1, 2, 3, 4}};
        Cases cases = Cases.makeOneToManyCases(new int[][]{{0, 1, 2, 3},
        {0, 1, 2, 3},
        {0, 1, 2, 3},
        {0, 1, 2, 3}});
        SubGraph s = new IntervalSubGraph(data, null, cases);
        Scale scale = ScaleFactory.createInterval(new NiceRange(0, 4), null,
                NiceRange.EXACT, NiceRange.EXACT, 0, 0,
                new Format(Locale.US), null);
        Scale[] scales = {scale,
                scale};
        PointArray result = s.getIntervals(scales).getPoints();

        assertEquals(4, result.length());
        assertEquals(0.25, result.get(0, 0), 0.0005);
        assertEquals(0.25, result.get(1, 0), 0.0005);
        assertEquals(0.25, result.get(0, 1), 0.0005);
        assertEquals(0.5, result.get(1, 1), 0.0005);
        assertEquals(0.5, result.get(0, 2), 0.0005);
        assertEquals(0.75, result.get(1, 2), 0.0005);
        assertEquals(0.5, result.get(0, 3), 0.0005);
        assertEquals(1.0, result.get(1, 3), 0.0005);
    }

    /**
     * With no data and no scales, a single-item case set yields exactly one point.
     */
    public void testIntervalsNoDimensions() {
        double[][] data = {};
        SubGraph s = new IntervalSubGraph(data, null, Cases.makeCasesForSingleItem(new int[0]));
        Scale[] scales = {};
        PointArray result = s.getIntervals(scales).getPoints();

        assertEquals(1, result.length());
    }
}
