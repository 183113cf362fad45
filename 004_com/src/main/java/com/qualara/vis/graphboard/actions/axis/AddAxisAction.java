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

/**
 * AddAxisAction adds axes to a visualization, either on a given dimension
 * or, when no dimension is given, on the X, Y and Z dimensions.
 */
public class AddAxisAction extends AbstractAction implements
		NviznModelEventListener {
	/**
	 * A null dim means "all dimensions" and also makes the enabled state follow the model.
	 */
	DimensionType dim;
	Graphboard graphboard;
	/**
	 * Initialization constructor.
	 * 
	 */
	public AddAxisAction(Graphboard board, DimensionType dimension) {
		super(ActionInternationalization.getLocalizedMessage(ActionInternationalization.ADD_AXIS));
		this.dim = dimension;
		this.graphboard = board;
		// The action registers itself with the model and never removes itself, so it lives as long
		// as the model does.
		board.getModel().addListener(this);
	}
	
	/*
	 * Add axes to the visualization on the correct dimensions using the
	 * dimension AddAxisAction, creating a single CompositeAction when adding to more
	 * than one dimension.
	 * 
	 * @param ae: Event parameters from which Action may extract data
	 */
	public void actionPerformed(ActionEvent ae) {
		SpecificationAction action = null;
		/** If no dim was specified add as required */
		if (dim == null) {
			// Fully qualified because this class has the same simple name as the dimension-level
			// action.
			SpecificationAction action1 = new com.qualara.vis.action.dimension.AddAxisAction(
					DimensionType.X);
			SpecificationAction action2 = new com.qualara.vis.action.dimension.AddAxisAction(
					DimensionType.Y);
			SpecificationAction action3 = new com.qualara.vis.action.dimension.AddAxisAction(
					DimensionType.Z);
			// Wrapping the three actions as one composite applies them as a single model change.
			action = new CompositeAction(new SpecificationAction[] { action1,
					action2, action3 });
		} else {
			action = new com.qualara.vis.action.dimension.AddAxisAction(dim);
		}
		try {
			// Model failures go to the graphboard's error handler instead of propagating to the
			// Swing event thread.
			graphboard.getModel().apply(action);
		} catch (NviznModelException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	/**
	 * Notification that the model that was modified
	 * 
	 * @param e
	 *            model event that was fired
	 */
	public void modelChanged(NviznModelEvent e) {
		/** Brushing (selection) changes are ignored */
		if(e.getType() == NviznModelEvent.BRUSHED_CHANGED){
			return;
		}
		/** Without a fixed dim, enable only while an axis is missing */
		if (dim == null) {
			// With a fixed dim the enabled state is never changed here, so it stays as the caller
			// set it.
			setEnabled(this.isAxisMissing());
		}
	}

	/**
	 * Check if any axis in the current visualization are missing.  This is false
	 * only if all axes have an AxisSpecification with a MajorTickSpecification.
	 * @return true if one or more axis are missing
	 */
	private boolean isAxisMissing() {
		boolean isMissing = false;
		try {
			VisualizationSpecification vizSpec = graphboard.getModel().getVisualizationSpecification();
			if (vizSpec == null) {
				// No visualization means nothing to add to, so the action is disabled.
				return false;
			}
			GraphSpecification[] graphSpecs = vizSpec.findDescendantsOfType(GraphSpecification.class);
			for (int iG = 0; iG < graphSpecs.length; iG++) {
				// Only the first coordinate specification of each graph is inspected.
				DimensionSpecification[] dimSpecs =	graphSpecs[iG].getCoordinatesSpecifications()[0].getDimensionSpecifications();
				for (int iD = 0; iD < dimSpecs.length; iD++) {
					if (dimSpecs[iD].getAxisSpecifications().length<1 ||
							dimSpecs[iD].getAxisSpecifications()[0].getMajorTickChild() == null) {
						isMissing = true;
						// This break leaves only the inner loop; the outer loop keeps scanning,
						// which does not change the true result.
						break;
					}
				}
			}
		} catch (NviznModelException e) {
			// A model error disables the action rather than reporting it.
			isMissing= false;
		}
		return isMissing;
	}

}
