/*
 * JUnit checks of LinkSubGraph. getLinks is run with different LinkMethod pairs on five rows whose
 * cases map one to one, and LinkToBase is run on its own. Both setUp scales map 0 to 10 exactly,
 * so a value v lands at v/10.
 */
package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Locale;

import junit.framework.TestCase;

public class TestLinkSubGraph extends TestCase {

    private ScaleSystem coordinateSystem;
    private Cases cases;
    private double[][] data;

    protected void setUp() throws Exception {
        cases = Cases.makeCasesForExactMapping(new int[]{0, 1, 2, 4, 5});
        data = new double[][]{{1,1,1,2,9},{1,2,2,2,3}};
        coordinateSystem = new ScaleSystem();
        Scale scale1 = ScaleFactory.createInterval(
                new NiceRange(0, 10), new NiceRange(0, 10),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US),
                null);
        Scale scale2 = ScaleFactory.createInterval(
                new NiceRange(0, 10), new NiceRange(0, 10),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US),
                "5");
        coordinateSystem.addScales(new Scale[]{scale1, scale2}, false);
    }

    /**
     * LinkToSameLocation in both dimensions gives each link two identical endpoints. Each row's
     * scaled value therefore appears twice in a column, as with x = 9 giving 0.9, 0.9. The input
     * cases come back unchanged.
     */
    public void testDoesNothing() {
        LinkSubGraph s = new LinkSubGraph(data, (String[][]) null, null, cases,
                new LinkSubGraph.LinkMethod[] {
                new LinkSubGraph.LinkToSameLocation(),
                new LinkSubGraph.LinkToSameLocation()});
        CasedPointArray links = s.getLinks(coordinateSystem.getScales());
        PointArray p = links.getPoints();
        assertTrue(Arrays.equals(new float[] {0.1f,0.1f,0.1f,0.1f,0.1f,0.1f,
                0.2f, 0.2f, 0.9f, 0.9f}, p.getColumn(0)));
        assertTrue(Arrays.equals(new float[] {0.1f,0.1f,0.2f,0.2f,0.2f,0.2f,
                0.2f, 0.2f, 0.3f, 0.3f}, p.getColumn(1)));
        assertEquals(cases, links.getCases());
    }

    /**
     * Each link starts at x = 0 (the first scale's origin) and y = 0.9 (location 9 of 10), and
     * ends at the row's scaled data point.
     */
    public void testLinksMixed() {
        LinkSubGraph s = new LinkSubGraph(data, (String[][]) null, null, cases,
                new LinkSubGraph.LinkMethod[] {
                new LinkSubGraph.LinkToOrigin(), new LinkSubGraph.LinkToLocation(9)
                });
        CasedPointArray links = s.getLinks(coordinateSystem.getScales());
        PointArray p = links.getPoints();
        assertTrue(Arrays.equals(new float[] {0.0f,0.1f,0.0f,0.1f,0.0f,0.1f,
                0.0f, 0.2f, 0.0f, 0.9f}, p.getColumn(0)));
        assertTrue(Arrays.equals(new float[] {0.9f,0.1f,0.9f,0.2f,0.9f,0.2f,
                0.9f, 0.2f, 0.9f, 0.3f}, p.getColumn(1)));
        assertEquals(cases, links.getCases());
    }

    /**
     * LinkToBase is prepared for dimension 1 over three copies of a 0-90 scale with 0.05 padding,
     * and the value read back must be 0.
     */
    public void testLinkToBase() throws Exception {
        Range baseRange = new Range(0, 90);
        Scale scale = ScaleFactory.createInterval(baseRange, baseRange,
                NiceRange.EXACT, NiceRange.EXACT, 0.05, 0.05,
                new Format(Locale.US), "0");
        LinkSubGraph.LinkToBase linkToBase = new LinkSubGraph.LinkToBase();
        Scale[] scales = new Scale[] {scale, scale, scale};
        linkToBase.prepare(scales, 1);
        double base = linkToBase.get(null, 1, 0);
        assertEquals(0, base, 0.001);
    }

}
