package com.qualara.vis.view.transform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionalTransformTest {

    /**
     * A method name read as text, not the constant itself, still selects its function.
     */
    @Test
    public void methodNameReadAsTextApplies() {
        String method = new StringBuilder("pow").append("er").toString();
        assertEquals(0.5, new FunctionalTransform(method, 1, 0.5).transformValue(0.25), 1e-9);
    }
}
