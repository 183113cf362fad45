package com.qualara.vis.graphboard.actions.axis;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * AddAxisLabelAction adds axis labels to a visualization using
 * AutoTitleAction.
 */
public class AddAxisLabelAction extends AbstractAction implements
		NviznModelEventListener {
	
	private final DimensionType dim;
	private final Graphboard graphboard;
	private final String defaultLabel;

	/**
	 * 
	 * Initialization constructor.
	 * 
	 */
	public AddAxisLabelAction(Graphboard board, DimensionType dimension) {
		super(ActionInternationalization.getLocalizedMessage(ActionInternationalization.ADD_AXIS_LABEL));
		this.dim = dimension;
		this.graphboard = board;
		// Registers with the model and is never removed, like AddAxisAction.
		board.getModel().addListener(this);
		this.defaultLabel=ActionInternationalization
				.getLocalizedMessage(ActionInternationalization.TITLE_STRING);
	}
	
/*
 * Add an AutoTitleAction to the visualization restricted to the correct dimension.
 * 
 * @param ae: Event parameters from which Action may extract data
 */
	public void actionPerformed(ActionEvent ae) {
		SpecificationAction action = null;
		try {
			// The result is discarded; the call only lets a model exception surface before
			// anything is built.
			graphboard.getModel().getVisualizationSpecification();
			if (dim == null) {
				// May return null when every dimension is labelled; that null is passed on to
				// apply.
				action = getActionforEmptyDimensions();
			} else {
				action = new AutoTitleAction(false, dim.getIndex(),defaultLabel, false);
			}
			graphboard.getModel().apply(action);
		} catch (Exception e) {
			// Prints the trace in addition to passing it to the error handler.
			e.printStackTrace();
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	/**
	 * inspects the visualization for dimensions that don't have labels and
	 * returns a single or composite action to add them. Returns null when all
	 * dimensions have labels.
	 * 
	 * @return SpecificationAction
	 */
	private SpecificationAction getActionforEmptyDimensions() {
		SpecificationAction action = null;
		/** Use the graph of the hit item, or else all graphs of the visualization */
		List<SpecificationAction> actionList = new ArrayList<SpecificationAction>();
		HitInfo hit = graphboard.getModel().getHitItem();
		// A hit inside a graph limits the labels to that graph; otherwise every graph in the
		// visualization gets them.
		if (hit != null && hit.getContainingGraph() != null) {
			addActionsForGraph(hit.getContainingGraph(), actionList);
		} else {
			try {
				VisualizationSpecification 
					vs = graphboard.getModel().getVisualizationSpecification();
				GraphSpecification[] aGS = vs.findDescendantsOfType(GraphSpecification.class);
				for (GraphSpecification gs : aGS) {
					addActionsForGraph(gs,actionList);
				}
			} catch (NviznModelException e) {
				// On error the list stays partly filled and whatever was collected is still
				// applied.
				this.graphboard.getErrorHandler().handleThrowable(e);
			}
		}
		int numberActions= actionList.size();
		// One missing label gives the plain action, several are wrapped in one composite, none
		// gives null.
		if (numberActions ==1){
			action = actionList.get(0);
		}
		if (numberActions > 1) {
			action = new CompositeAction(actionList
					.toArray(new SpecificationAction[numberActions]));
		}
		return action; 
	}
	
	/**
	 * Loops through the dimensions of the graphspec and adds an action to the 
	 * list if the dimension has no label (or no axes!)
	 */
	private void addActionsForGraph(GraphSpecification graphSpecification, List actionList) {
		DimensionSpecification dims[] = graphSpecification.getCoordinatesSpecifications()[0].getDimensionSpecifications();
		// Unused; the dimension index passed to AutoTitleAction is the array position, e.g. 0 for
		// the first dimension.
		DimensionType[] dimTypes = {DimensionType.X, DimensionType.Y, DimensionType.Z};
		for (int dimNum = 0; dimNum < dims.length; dimNum++) {
			if (!isAxisLabeled(dims[dimNum])){
				if (dims[dimNum].getAxisSpecifications().length == 0) {
					// This changes the specification directly, before and outside the action that
					// is applied later.
					addAxisSpec(dims[dimNum]);
				}
				// Title actions use the dimension's position in the first coordinate specification
				// as its index.
				actionList.add(new AutoTitleAction(false, dimNum,defaultLabel, false));
			} 
 		}
	}

	private void addAxisSpec(DimensionSpecification dimension) {
 		dimension.addAxis(new AxisSpecification(false));
	}

	private boolean isAxisLabeled(DimensionSpecification dim) {
		AxisSpecification[] axisSpecs = dim.getAxisSpecifications();
		if (axisSpecs.length<1){
			return false;
		}
		// Only the first axis of a dimension is checked for a label.
		return axisSpecs[0].getLabel() != null;
	}

	/**
	 * Notification that the model changed
	 * 
	 * @param e
	 *            model event that was fired
	 */
	public void modelChanged(NviznModelEvent e) {
		/** Brushing (selection) changes are ignored */
		if(e.getType() == NviznModelEvent.BRUSHED_CHANGED){
			return;
		}
		if (dim == null) {
			// A fixed dim leaves the enabled state untouched.
			setEnabled(this.isAxisLabelMissing());
		}
	}

	/**
	 * Check if any dim of any graph in the current visualization are missing.  This is false
	 * only if all dimensions have an AxisSpecification with a Label.
	 * @return true if one or more dim are missing the label
	 */
	private boolean isAxisLabelMissing() {
		try {
			VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
			if (visSpec == null) {
				return false;
			}
			GraphSpecification[] graphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);
			for (int iG = 0; iG < graphSpecs.length; iG++) {
				DimensionSpecification[] dimSpecs =	graphSpecs[iG].getCoordinatesSpecifications()[0].getDimensionSpecifications();
				for (int iD = 0; iD < dimSpecs.length; iD++) {
		    		AxisSpecification[] axisSpecs = dimSpecs[iD].getAxisSpecifications();
					if (axisSpecs.length<1){
						// A dimension with no axes counts as missing its label.
						return true;
					}
					LabelSpecification label= axisSpecs[0].getLabel();
					if (label == null) {
						return true;
					}
				}
			}
		} catch (NviznModelException e) {
			// A model error disables the action rather than reporting it.
			return false;
		}
		return false;
	}
}
