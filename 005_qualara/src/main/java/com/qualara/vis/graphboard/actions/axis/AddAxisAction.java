/*
 * Adds axes to the graph as a Swing action applied through the model. With a fixed dimension it
 * applies one dimension-level add-axis action; with none it applies a composite covering X, Y and
 * Z. It registers itself as a model listener at construction. After each non-brushing change, the
 * all-dimension variant enables itself only while some graph's dimension lacks an axis or major
 * ticks.
 */
package com.qualara.vis.graphboard.actions.axis;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddAxisAction extends AbstractAction implements NviznModelEventListener {

	/**
	 * Null means all three dimensions. This field decides both what actionPerformed applies and
	 * whether modelChanged updates the enabled state.
	 */
	DimensionType dim;	
	Graphboard graphboard;

	public AddAxisAction(Graphboard graphboard, DimensionType dim) {
		super(ActionInternationalization.UiBundle.getString(ActionInternationalization.ADD_AXIS));
	    this.dim = dim;
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
	}

	public void actionPerformed(ActionEvent e) {

		SpecificationAction addAxisAction = null;
        if (dim == null) {
            // Fully qualified because the dimension-level action has the same simple name as this
            // class.
            SpecificationAction xAxisAction = new com.qualara.vis.action.dimension.AddAxisAction(DimensionType.X);
            SpecificationAction yAxisAction = new com.qualara.vis.action.dimension.AddAxisAction(DimensionType.Y);
            SpecificationAction zAxisAction = new com.qualara.vis.action.dimension.AddAxisAction(DimensionType.Z);
            addAxisAction = new CompositeAction(
                                                new SpecificationAction[] {
                                                        xAxisAction, 
                                                        yAxisAction,
                                                        zAxisAction
                                                        });           
        }
        else {
            addAxisAction = new com.qualara.vis.action.dimension.AddAxisAction(dim);
        }
        
        try {
            // Errors from applying go to the graphboard's error handler instead of leaving the
            // Swing event.
            graphboard.getModel().apply(addAxisAction);
        } catch (NviznModelException me) {
            graphboard.getErrorHandler().handleThrowable(me);
        }


	}

	public void modelChanged(NviznModelEvent event) {
		// Brushing changes are ignored, so they never trigger the specification scan below.
		if (event.getType() == NviznModelEvent.BRUSHED_CHANGED)
			return;
		
		if (dim == null) {
			// Only the all-dimension instance updates itself; one built for a fixed dimension
			// keeps whatever enabled state it already had.
			setEnabled(isAxisMissing());
	}
	}	


	// True if any dimension of any graph has no axis or no major ticks on its first axis.
	private boolean isAxisMissing() {
		
		VisualizationSpecification visspec;
		try {
			visspec = graphboard.getModel().getVisualizationSpecification();
		} catch (NviznModelException e1) {
			// Being unable to read the specification, or having none, counts as nothing missing,
			// which disables the action.
			return false;
		}
		
		if(null == visspec)
			return(false);
		
		GraphSpecification[] graphSpecs = (GraphSpecification[]) visspec.findDescendantsOfType(GraphSpecification.class);
	    for (int i = 0; i < graphSpecs.length; i++) {
   	        // Only the first coordinates specification of each graph is checked.
   	        DimensionSpecification[] dimSpecs = graphSpecs[i].getCoordinatesSpecifications()[0].getDimensionSpecifications();
	    	for (int j = 0; j < dimSpecs.length; j++) {   	    		
				// The || short-circuits, so index 0 is read only when at least one axis exists.
				if (dimSpecs[j].getAxisSpecifications().length < 1 ||
						dimSpecs[j].getAxisSpecifications()[0].getMajorTickChild() == null) {
					return true;
				}
			}
		}
		return false;
	}
}
