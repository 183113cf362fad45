/*
 * Checks that a logit nice range with EXACT ends over 0.1 to 0.9 equals the logit of both ends,
 * with no widening.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.util.Range;

import junit.framework.TestCase;

public class ScaleMethodLogitTest extends TestCase {
    public void test() {
        ScaleMethodLogit logit = new ScaleMethodLogit();
        Range range = logit.makeNiceTransformedRange(new Range(0.1, 0.9), NiceRange.EXACT, NiceRange.EXACT);
        assertEquals(logit.transform(0.1), range.getMin());
        assertEquals(logit.transform(0.9), range.getMax());
    }
}
