/*
 * Tests that the 3D rotation action adds exactly one rotation interaction to a visualization that
 * holds a single graph with three-dimensional coordinates. It also checks that the action adds
 * nothing for two dimensions, adds nothing when there are two graphs, and adds nothing when it
 * runs a second time. Each test builds its specification through getVisSpec, counts the
 * interaction specifications, calls modify, and then counts them again.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.Interactive3dRotationSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;

import junit.framework.TestCase;

public class Add3dRotationControllerActionTest extends TestCase {
	public void testAddingWithCoords3()
        throws VisualizationException {
        VisualizationSpecification visSpec = getVisSpec(3);

        InteractionSpecification[] interactionSpecs = visSpec.getInteractionSpecifications();
        assertEquals( 0, interactionSpecs.length );
        
        Add3dRotationControllerAction controllerAction = new Add3dRotationControllerAction();
        // One graph whose coordinates have three dimensions passes every guard in the action, so
        // exactly one rotation interaction should appear.
        controllerAction.modify(visSpec);
        interactionSpecs = visSpec.getInteractionSpecifications();
        assertEquals( 1, interactionSpecs.length );
        assertTrue( interactionSpecs[0] instanceof Interactive3dRotationSpecification );
        
        // this does not apply a second 3d rotation controller
        Add3dRotationControllerAction controllerAction2 = new Add3dRotationControllerAction();
        // A fresh action instance on the same specification finds the rotation interaction already
        // there and returns without adding, so the count stays at 1.
        controllerAction2.modify(visSpec);
        interactionSpecs = visSpec.getInteractionSpecifications();
        assertEquals( 1, interactionSpecs.length );
        assertTrue( interactionSpecs[0] instanceof Interactive3dRotationSpecification );
    }
    
    public void testWithOtherControllersCoords3D()
	    throws VisualizationException {
	    VisualizationSpecification visSpec = getVisSpec(3);
	    // The line guide controller is added first, so it sits at index 0 and the rotation
	    // interaction is expected at index 1. The action's guard looks only for existing rotation
	    // interactions, so an unrelated controller does not stop it.
	    visSpec.addInteraction( new LineGuideControllerSpecification() );

	    InteractionSpecification[] interactionSpecs = visSpec.getInteractionSpecifications();
	    assertEquals( 1, interactionSpecs.length );
	    
	    Add3dRotationControllerAction controllerAction = new Add3dRotationControllerAction();
	    controllerAction.modify(visSpec);
	    interactionSpecs = visSpec.getInteractionSpecifications();
	    assertEquals( 2, interactionSpecs.length );
	    assertTrue( interactionSpecs[1] instanceof Interactive3dRotationSpecification );
	    
	    // this does not apply a second 3d rotation controller
	    Add3dRotationControllerAction controllerAction2 = new Add3dRotationControllerAction();
	    controllerAction2.modify(visSpec);
	    interactionSpecs = visSpec.getInteractionSpecifications();
	    assertEquals( 2, interactionSpecs.length );
	    assertTrue( interactionSpecs[1] instanceof Interactive3dRotationSpecification );
	}
    
    public void testAddingWithCoords2D()
	    throws VisualizationException {
	    VisualizationSpecification visSpec = getVisSpec(2);
	
	    InteractionSpecification[] interactionSpecs = visSpec.getInteractionSpecifications();
	    assertEquals( 0, interactionSpecs.length );
	    
	    Add3dRotationControllerAction controllerAction = new Add3dRotationControllerAction();
	    // With only two dimensions the action's dimension check returns before anything is added,
	    // so the count stays at 0.
	    controllerAction.modify(visSpec);
	    interactionSpecs = visSpec.getInteractionSpecifications();
	    assertEquals( 0, interactionSpecs.length );
	}
    
    public void testAddingWith2GraphsCoords3D()
	    throws VisualizationException {
	    VisualizationSpecification visSpec = getVisSpec(3);
	    // A second three-dimensional graph is added to the same visualization, and the action
	    // requires exactly one graph, so nothing is added even though both graphs qualify on
	    // dimensions.
	    visSpec.addFrame( getGraphSpec( 3 ) );
	
	    InteractionSpecification[] interactionSpecs = visSpec.getInteractionSpecifications();
	    assertEquals( 0, interactionSpecs.length );
	    
	    Add3dRotationControllerAction controllerAction = new Add3dRotationControllerAction();
	    controllerAction.modify(visSpec);
	    interactionSpecs = visSpec.getInteractionSpecifications();
	    assertEquals( 0, interactionSpecs.length );
	}

    /**
     * Builds a visualization holding the single graph from getGraphSpec; tests that need more
     * graphs add them to the result afterwards.
     */
    private VisualizationSpecification getVisSpec(int numDims) {
		VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = getGraphSpec( numDims );
        visSpec.addFrame( graphSpec );
		return visSpec;
	}

	private GraphSpecification getGraphSpec(int numDims) {
		GraphSpecification graphSpec = new GraphSpecification();
        CoordinatesSpecification coordsSpec = new CoordinatesSpecification(numDims,true);
        graphSpec.addCoordinates( coordsSpec );
		return graphSpec;
	}
}
