/*
 * Adds a line guide controller interaction to the whole visualization and sets the given style on
 * the top-level specification. It declines only when a style was given and a rectangle guide
 * controller is already present. It never checks for an existing line guide controller, so each
 * other call adds another one.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Add a line guide controller to the visualization specification.
 * 
 */
public class AddLineGuideControllerAction extends SpecificationAction {
	
    public AddLineGuideControllerAction() {
    	this( null, null );
    }	
	
    public AddLineGuideControllerAction( StyleSpecification style, Boolean snapToInteger ) {
        super(ACTS_ON_WHOLE);
        this.style = style;
        this.snapToInteger = snapToInteger;
    }

    private final StyleSpecification style;
    private final Boolean snapToInteger;

    
    @Override
    public Specification modifyWhole(VisualizationSpecification target)
            throws VisualizationException {
        InteractionSpecification[] interactionSpecifications = target.getInteractionSpecifications();
        for (int i = 0; i < interactionSpecifications.length; i++) {
			InteractionSpecification interactionSpecification = interactionSpecifications[i];
			// A rectangle guide controller blocks this action only when a style was supplied; with
			// a null style the loop never returns early.
			if ( interactionSpecification instanceof RectangleGuideControllerSpecification && style != null )  return null;
		}
        
        // create this and stick it in
        LineGuideControllerSpecification controller = new  LineGuideControllerSpecification();
        // The value is passed through as given, including null from the no-argument constructor.
        controller.setSnapToInteger( snapToInteger );
        // The style goes on the visualization itself rather than on the controller. A null style
        // from the no-argument constructor is passed to setStyle as is.
        target.addInteraction( controller );
        // this goes on the Everything
        target.setStyle( style );
        return controller;
    }
}
