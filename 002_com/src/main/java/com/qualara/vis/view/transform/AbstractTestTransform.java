/*
 * Shared test harness for transforms: setUp builds a fixed two-row, three-column input, then asks
 * the subclass for the expected output and for the transform under test. The two final tests check
 * the forward mapping and its inverse, each within 1e-6.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

public abstract class AbstractTestTransform extends ExtendedTestCase {
    private PointArray input;
    private PointArray expected;

    private Transform t;

    protected void setUp() throws Exception {
        input = new PointArray(new float[][] { { 0.3f, 0.5f, 0.8f },
                                               { 0.2f, 0.6f, 0.9f } });
        expected = makeExpected();
        t = makeTransform();
    }

    protected abstract Transform makeTransform();

    protected abstract PointArray makeExpected();

    public final void test() {
        PointArray output = t.transform(input, false, false);
        assertEquals(expected, output, 1.0e-6);
    }

    public final void testInverse() throws Exception {
        // The inverse starts from expected rather than from the forward output, so each direction
        // is checked on its own against the fixed data.
        PointArray output = t.inverseTransform(expected);
        assertEquals(input, output, 1.0e-6);
    }
}
