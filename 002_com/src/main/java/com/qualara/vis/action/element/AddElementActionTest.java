/*
 * Checks that adding a point element to an empty visualization, with no graph added beforehand,
 * leaves exactly one element in the tree and that it is a PointSpecification. This shows that
 * modify supplies a graph when none exists.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.PointSpecification;

import junit.framework.TestCase;

public class AddElementActionTest extends TestCase {

    private VisualizationSpecification visSpec;
    
    public void setUp(){
        visSpec = new VisualizationSpecification();
    }
    
    public void testAddsGraphIfNecessary() throws VisualizationException {
        new AddElementAction(ElementType.POINT).modify(visSpec);
        
        ElementSpecification[] elements = visSpec.findDescendantsOfType(ElementSpecification.class);
        assertEquals(1, elements.length);
        assertTrue(elements[0] instanceof PointSpecification);
    }
}
