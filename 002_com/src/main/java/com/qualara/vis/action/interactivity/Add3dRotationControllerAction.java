package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.interaction.Interactive3dRotationSpecification;

/**
 * Add interactive 3d rotation to the visualization specification.
 * 
 * Works only for a single chart with all the coordinates have 3d 
 * 
 */
public class Add3dRotationControllerAction extends SpecificationAction {

    public Add3dRotationControllerAction() {
        super(SpecificationAction.ACTS_ON_WHOLE);
    }

    /**
     * Returns null and changes nothing unless there is exactly one graph, no rotation interaction
     * yet, at least one coordinate spec, and every coordinate spec has three or more dimensions.
     */
    @Override
    public Specification modifyWhole(VisualizationSpecification target)
            throws VisualizationException {
        // we want to do nothing if this is not a single chart flavor
        GraphSpecification[] graphSpecs = target.findDescendantsOfType(GraphSpecification.class);
        if (graphSpecs.length != 1) 
            return null;
        Specification[] rotationSpecifications = target.findDescendantsOfType(Interactive3dRotationSpecification.class);
        if (rotationSpecifications.length > 0)
        	return null;
        // if any of the coords specs do not have 3 dimensions, we do nothing
        CoordinatesSpecification[] coordSpecs = graphSpecs[0].getCoordinatesSpecifications();
        if (coordSpecs.length < 1) return null;
        for (int i = 0; i < coordSpecs.length; i++) {
			 if (coordSpecs[i].getDimensionSpecifications().length < 3) 
				 return null;
		}

        // we need a frame guide
        addFrameGuide(graphSpecs[0]);

        // add the controller
        Interactive3dRotationSpecification rotationSpecification = new Interactive3dRotationSpecification();
        target.addInteraction(rotationSpecification);

        return rotationSpecification;
    }

    /**
     * A null result is also treated as "do not add".
     */
    private void addFrameGuide(GraphSpecification graphSpec) {
    	Specification[] frameguides = graphSpec.findDescendantsOfType(FrameGuideSpecification.class);
    	// only add a frame guide if the graph does not have one yet
    	if (frameguides == null || frameguides.length > 0)
    	    return;
    	
    	graphSpec.addGuide( new FrameGuideSpecification() );
    	
	}
}
