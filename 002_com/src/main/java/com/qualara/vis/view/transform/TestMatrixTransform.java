/*
 * Checks a translation by (0.5, 0.6, 0.7) on the points (0, 0, 0) and (0.3, 0.4, 0.5). It runs
 * forward with and without the closed flag, and in reverse, to within 0.000001.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

public class TestMatrixTransform extends ExtendedTestCase {
    private PointArray input, expected;
    private MatrixTransform translate;

    protected void setUp() throws Exception {
        this.input = new PointArray(new float[][] { {0, 0.3f }, { 0, 0.4f }, { 0, 0.5f } });

        // translate test
        this.translate = MatrixTransform.makeTranslate(0.5, 0.6, 0.7);
        this.expected = new PointArray(new float[][] { { 0.5f, 0.8f }, { 0.6f, 1 }, { 0.7f, 1.2f } });
    }

    public void testTranslate() {
        assertEquals(expected, translate.transformArray(input, false, false), 0.000001f);
    }

    /**
     * Passing true for closed must give the same two points, so no boundary points may be added
     * here.
     */
    public void testBoundary() {
        assertEquals(expected, translate.transformArray(input, true, false), 0.000001f);
    }

    public void testTranslateInverse() throws Exception {
        assertEquals(input, translate.inverseTransform(expected), 0.000001f);
    }

}
