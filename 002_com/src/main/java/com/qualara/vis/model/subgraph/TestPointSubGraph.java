/*
 * JUnit checks of PointSubGraph.getIntervals, where each row yields two points and rows follow
 * each other. The scale maps 0 to 4 onto 0 to 1.
 */
package com.qualara.vis.model.subgraph;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

import junit.framework.TestCase;

public class TestPointSubGraph extends TestCase {

    /**
     * Value 1 gives (0, 0.5) then (0.25, 0.5), and value 2 gives (0, 0.5) then (0.5, 0.5). Each
     * interval starts at 0 and ends at v/4, with the unscaled second dimension at the centre 0.5.
     */
    public void testIntervalsOneDimension() throws VisualizationException {
        double[][] data = {{1, 2}};
        Cases cases = Cases.makeCasesForExactMapping(new int[]{0, 1});
        SubGraph s = new PointSubGraph(data, null, cases);
        Scale[] scales = {ScaleFactory.createInterval(new NiceRange(0, 4),
                null, NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(
                        Locale.US), null)};
        PointArray result = s.getIntervals(scales).getPoints();

        assertEquals(4, result.length());
        assertEquals(0.0, result.get(0, 0), 0.0005);
        assertEquals(0.5, result.get(1, 0), 0.0005);
        assertEquals(0.25, result.get(0, 1), 0.0005);
        assertEquals(0.5, result.get(1, 1), 0.0005);
        assertEquals(0.0, result.get(0, 2), 0.0005);
        assertEquals(0.5, result.get(1, 2), 0.0005);
        assertEquals(0.5, result.get(0, 3), 0.0005);
        assertEquals(0.5, result.get(1, 3), 0.0005);
    }

    /**
     * With no data and no scales, the two case items still give two points each, four in all.
     */
    public void testIntervalsNoDimensions() {
        double[][] data = {};
        Cases cases = Cases.makeCasesForExactMapping(new int[]{0, 1});
        SubGraph s = new PointSubGraph(data, null, cases);
        Scale[] scales = {};
        PointArray result = s.getIntervals(scales).getPoints();

        assertEquals(4, result.length());
    }
}
