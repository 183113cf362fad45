/*
 * Checks that a SetFrameStyleSpecification returns the same style and the same graph target it was
 * given. Each is set once and then read back with assertEquals.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.GraphSpecification;

import junit.framework.TestCase;

public class SetFrameStyleSpecificationTest extends TestCase {

    public void testStyle() {
        StyleSpecification styleSpec = new StyleSpecification();
        SetFrameStyleSpecification spec = new SetFrameStyleSpecification();
        spec.setStyle(styleSpec);
        assertEquals(styleSpec, spec.getStyle());

        GraphSpecification graph = new GraphSpecification();
        spec.setTarget(graph);
        assertEquals(graph, spec.getTarget());
    }

}
