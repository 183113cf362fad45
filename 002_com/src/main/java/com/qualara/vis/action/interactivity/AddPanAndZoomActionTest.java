/*
 * Tests pan and zoom on the visualization parsed from the XML of the tooltips test. With no target
 * set, the assertions expect four pan and zoom interactions, one for each graph the action visits.
 * The tests check the basic run, a repeated run, and a run limited to one chosen graph.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.PanAndZoomSpecification;

import java.io.StringReader;

import junit.framework.TestCase;

public class AddPanAndZoomActionTest extends TestCase 
{
    public void testBasic() throws Exception {

        VisualizationSpecification top = new VisualizationSpecification(new StringReader(AddTooltipsActionTest.getXml()));
        assertEquals(0, top.getInteractionSpecifications().length);
        
        SpecificationActionResult result = new AddPanAndZoomAction().modify(top);
        // The primary specification is one of the pan and zoom interactions the action added.
        assertTrue(result.getPrimarySpecification() instanceof PanAndZoomSpecification);
    
        assertEquals(4, top.getInteractionSpecifications().length);
        for (int i = 0; i < 4; i++) {
            assertTrue(top.getInteractionSpecifications()[i] instanceof PanAndZoomSpecification);
        }

    }
    
    public void testRepeated() throws Exception {
        VisualizationSpecification top = new VisualizationSpecification(new StringReader(AddTooltipsActionTest.getXml()));
        
        new AddPanAndZoomAction().modify(top);
        assertEquals(4, top.getInteractionSpecifications().length);
        
        // On the second run each graph is found already targeted by an existing pan and zoom
        // interaction and is skipped, so the count stays at 4.
        new AddPanAndZoomAction().modify(top);
        assertEquals(4, top.getInteractionSpecifications().length);
    }
    
    public void testTargeted() throws Exception {

        VisualizationSpecification top = new VisualizationSpecification(new StringReader(AddTooltipsActionTest.getXml()));
        assertEquals(0, top.getInteractionSpecifications().length);
        
        AddPanAndZoomAction panAndZoomAction = new AddPanAndZoomAction();
        // Index 1 picks the second graph found, so the test also shows that the target need not be
        // the first graph.
        Specification graphSpec = top.findDescendantsOfType(GraphSpecification.class)[1];
        panAndZoomAction.setTargetSpec(graphSpec);

        SpecificationActionResult result = panAndZoomAction.modify(top);
        assertTrue(result.getPrimarySpecification() instanceof PanAndZoomSpecification);
    
        // Setting a target limits the action to that graph, so only one interaction is added and
        // its target is the chosen graph.
        assertEquals(1, top.getInteractionSpecifications().length);
        InteractionSpecification panAndZoomSpec = top.getInteractionSpecifications()[0];
        assertTrue(panAndZoomSpec instanceof PanAndZoomSpecification);
        assertEquals(graphSpec, ((PanAndZoomSpecification)panAndZoomSpec).getTarget());
    }
}
