/*
 * Checks that a probit nice range with EXACT ends over 0.1 to 0.9 equals the probit of both ends,
 * with no widening.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.util.Range;

import junit.framework.TestCase;

public class ScaleMethodProbitTest extends TestCase {
    public void test() {
        ScaleMethodProbit probit = new ScaleMethodProbit();
        Range range = probit.makeNiceTransformedRange(new Range(0.1, 0.9), NiceRange.EXACT, NiceRange.EXACT);
        assertEquals(probit.transform(0.1), range.getMin());
        assertEquals(probit.transform(0.9), range.getMax());
    }
}
