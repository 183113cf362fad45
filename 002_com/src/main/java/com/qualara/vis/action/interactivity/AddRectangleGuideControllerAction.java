/*
 * Adds a rectangle guide controller interaction carrying the given style to the visualization. If
 * one is already present, modifyWhole returns null and changes nothing. The no-argument
 * constructor leaves the style null.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Add a rectangle guide controller to the visualization specification.
 * 
 */
public class AddRectangleGuideControllerAction extends SpecificationAction {
	
    public AddRectangleGuideControllerAction() {
    	this( null );
    }	
	
    public AddRectangleGuideControllerAction( StyleSpecification style ) {
        super(ACTS_ON_WHOLE);
        this.style = style;
    }

    private final StyleSpecification style;

    
    @Override
    public Specification modifyWhole(VisualizationSpecification target)
            throws VisualizationException {
        InteractionSpecification[] interactionSpecifications = target.getInteractionSpecifications();
        for (int i = 0; i < interactionSpecifications.length; i++) {
			InteractionSpecification interactionSpecification = interactionSpecifications[i];
			// Any existing rectangle guide controller among the interactions stops the action,
			// whatever its style.
			if ( interactionSpecification instanceof RectangleGuideControllerSpecification ) return null;
		}
        
        // create this and stick it in
        RectangleGuideControllerSpecification rguide = new RectangleGuideControllerSpecification();
        
        // the style goes on the guide controller
        rguide.setStyle( style );
        // The style is set on the controller before it is added; a null style from the no-argument
        // constructor is set as is.
        target.addInteraction( rguide );
        return rguide;
    }
}
