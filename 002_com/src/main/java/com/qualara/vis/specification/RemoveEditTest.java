/*
 * Checks RemoveEdit for an element in a graph and for a graph in a visualization. Each child is
 * added and removed first. Undo and redo must then toggle both the parent's child count and the
 * child's parent link.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.element.PointSpecification;

import junit.framework.TestCase;

public class RemoveEditTest extends TestCase {

    public void testSimple() {
        
        GraphSpecification graphSpec = new GraphSpecification();
        PointSpecification pointSpec = new PointSpecification();
        
        graphSpec.addElement(pointSpec);
        // The removal must come before building the edit, because RemoveEdit asserts that the
        // child has no parent.
        graphSpec.remove(pointSpec);
        
        RemoveEdit edit = new RemoveEdit(graphSpec,pointSpec);
        edit.undo();
        assertEquals(graphSpec.getElementSpecifications().length,1);
        assertTrue(pointSpec.getParent() == graphSpec);
        
        edit.redo();
        assertEquals(graphSpec.getElementSpecifications().length, 0);
        assertTrue(pointSpec.getParent() == null);
    }
    
    public void testVisualizationSpecificationAdds() {

        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();

        visSpec.addFrame(graphSpec);
        visSpec.remove(graphSpec);

        RemoveEdit edit = new RemoveEdit(visSpec, graphSpec);
        edit.undo();
        assertEquals(getGraphSpecifications(visSpec).length, 1);
        edit.redo();
        assertEquals(getGraphSpecifications(visSpec).length, 0);
    }

    private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec) {
        // Counts graphs by searching all descendants of the visualization.
        return visSpec
                .findDescendantsOfType(GraphSpecification.class);
    }
}
