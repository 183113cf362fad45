/*
 * Tests AreaMaker.makeBoundaries, which turns a PointArray of paired lower and upper values into
 * closed polygon outlines. Each x appears twice, with the lower value at the even index and the
 * upper value at the odd index, and a NaN pair marks a break. Each test builds an AreaMaker with a
 * break representation and a negative-interval flag. It compares the result with polygons traced
 * along the upper edge left to right, then back along the lower edge, ending on the first point
 * again.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

public class AreaMakerTest extends ExtendedTestCase {
    private PointArray points;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The fixture has valid intervals at x -2, 0, 1, 2 and 3, and breaks at -1, 1.5 and 4; the
        // x of a break still sets how far wings reach.
        float[] x = { -2, -2, -1, -1, 0, 0, 1, 1, 1.5f, 1.5f, 2, 2, 3, 3, 4, 4 };
        float[] y = { 0, 4, Float.NaN, Float.NaN, 0, 0, 0, 2, Float.NaN, Float.NaN, 0, 0, 0, 1, Float.NaN, Float.NaN };
        points = new PointArray(new float[][] { x, y });
    }

    public void testInterpolate() {
        // With INTERPOLATE the breaks are bridged, so one polygon spans every valid interval.
        AreaMaker areaMaker = new AreaMaker(true, BreakRepresentationType.INTERPOLATE, false);
        Boundary boundaries = areaMaker.makeBoundaries(points);
        Boundary expected = new Boundary();
        expected.add(new PointArray(new float[][] { { -2, 0, 1, 2, 3, 3, 2, 1, 0, -2, -2 },
                { 4, 0, 2, 0, 1, 0, 0, 0, 0, 0, 4 } }));
        assertEquals(expected, boundaries);
    }

    public void testGap() {
        // With GAP each run between breaks is its own polygon, so the lone interval at -2 becomes
        // a degenerate three-point outline.
        AreaMaker areaMaker = new AreaMaker(true, BreakRepresentationType.GAP, false);
        Boundary boundaries = areaMaker.makeBoundaries(points);
        Boundary expected = new Boundary();
        expected.add(new PointArray(new float[][] { { -2, -2, -2 }, { 4, 0, 4 } }));
        expected.add(new PointArray(new float[][] { { 0, 1, 1, 0, 0 }, { 0, 2, 0, 0, 0 } }));
        expected.add(new PointArray(new float[][] { { 2, 3, 3, 2, 2 }, { 0, 1, 0, 0, 0 } }));
        assertEquals(expected, boundaries);
    }

    public void testWings() {
        AreaMaker areaMaker = new AreaMaker(true, BreakRepresentationType.WINGS, false);
        Boundary boundaries = areaMaker.makeBoundaries(points);
        Boundary expected = new Boundary();
        // WINGS extends a run halfway toward a neighbouring break, along the line to the next
        // valid interval: the upper edge from (-2,4) to (0,0) gives 3 at -1.5. The run at 3 gets
        // no wing toward 4, because no valid interval lies past that break.
        expected.add(new PointArray(new float[][] { { -2, -1.5f, -1.5f, -2, -2 }, { 4, 3, 0, 0, 4 } }));
        expected.add(new PointArray(
                new float[][] { { -0.5f, 0, 1, 1.25f, 1.25f, 1, 0, -0.5f, -0.5f }, { 1, 0, 2, 1.5f, 0, 0, 0, 0, 1 } }));
        expected.add(new PointArray(new float[][] { { 1.75f, 2, 3, 3, 2, 1.75f, 1.75f }, { 0.5f, 0, 1, 0, 0, 0, 0.5f } }));
        assertEquals(expected, boundaries);
    }

    public void testNoNegativeIntervals() {
        float[] x = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
        float[] y = { 1, 3, 3, 1, 4, 1, 4, 3, 1, 4 };
        points = new PointArray(new float[][] { x, y });

        // With negative intervals disallowed, stretches where the upper value is below the lower
        // one are cut off where the edges cross. From x=1 (1,3) to x=2 (3,1) they meet at 1.5 with
        // value 2, and from x=4 (4,3) to x=5 (1,4) they meet at 4.25 with value 3.25.
        AreaMaker areaMaker = new AreaMaker(false, BreakRepresentationType.INTERPOLATE, false);
        Boundary boundaries = areaMaker.makeBoundaries(points);
        Boundary expected = new Boundary();
        expected.add(new PointArray(new float[][] { { 1, 1.5f, 1.5f, 1, 1 }, { 3, 2, 2, 1, 3 } }));
        expected.add(new PointArray(new float[][] { { 4.25f, 5, 5, 4.25f, 4.25f }, { 3.25f, 4, 1, 3.25f, 3.25f } }));
        assertEquals(expected, boundaries);

        // swap the lower and upper value of each interval
        for (int i = 0; i < y.length; i += 2) {
            float tmp = y[i + 1];
            y[i + 1] = y[i];
            y[i] = tmp;
        }
        // After the swap only the middle stretch is positive, so a single polygon runs from 1.5 to
        // 4.25.
        boundaries = areaMaker.makeBoundaries(points);
        expected = new Boundary();
        expected.add(new PointArray(new float[][] { { 1.5f, 2, 3, 4, 4.25f, 4.25f, 4, 3, 2, 1.5f, 1.5f },
                { 2, 3, 4, 4, 3.25f, 3.25f, 3, 1, 1, 2, 2 } }));
        assertEquals(expected, boundaries);
    }
}
