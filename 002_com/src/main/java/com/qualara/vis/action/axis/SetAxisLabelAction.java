/*
 * Sets the label text of axes, either of one targeted axis or, graph by graph, of the axes of one
 * dimension. With a dimension, each coordinates block is resolved to its first, second or third
 * dimension specification, given an axis if it has none, and labelled. With a target, the axes
 * below or above the target are labelled. An existing label keeps its object and only its first
 * text is replaced; otherwise the axis receives the plain string.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

public class SetAxisLabelAction extends SpecificationAction {

	private String label;
	/**
	 * Null in the target form, where modifyGraph then labels every axis found in the graph.
	 */
	private final DimensionType dimension;

	//Add a label to all axes with the matching dimension
	public SetAxisLabelAction(DimensionType dimension, String label) {
		super(SpecificationAction.ACTS_ON_SINGLE_GRAPH);
		this.dimension = dimension;
		this.label = label;
	}
	
	//add a label to that particular axis
	public SetAxisLabelAction(AxisSpecification target, String label) {
		super(SpecificationAction.ACTS_ON_TARGET);
		this.setTargetSpec(target);
		this.dimension = null;
		this.label = label;
	}

	@Override
	public void setTargetSpec(Specification targetSpec) {
		if (targetSpec != null) {
			// Only the target form insists on an axis; a dimension-form action accepts any target,
			// and a null target passes in both forms.
			if(this.getTargetType() == ACTS_ON_TARGET && !(targetSpec instanceof AxisSpecification))
				throw new IllegalArgumentException("Must target an axis in this action: " + this);
		}
		super.setTargetSpec(targetSpec);
	}
	
	@Override
	public Specification modifyTarget(AbstractSpecification target,
			VisualizationSpecification spec) throws VisualizationException {
		// Axes below the target win over an enclosing one; with neither, null is returned and
		// nothing changes.
		AxisSpecification[] axes = target.findDescendantsOfType(AxisSpecification.class);
		if (axes.length > 0)
			return applyLabelToAxis(axes);
		
		AxisSpecification axis = target.findAncestorOfType(AxisSpecification.class);
		if (axis != null)
			return applyLabelToAxis(new AxisSpecification[] {axis});
		
		return null;
	}
	
	public Specification modifyGraph(GraphSpecification graph,
			VisualizationSpecification spec)
			throws VisualizationException {
		if (dimension == null) {
			return applyLabelToAxis(
					graph.findDescendantsOfType(AxisSpecification.class));
			
		} else {
			Specification result = null;
			CoordinatesSpecification[] coordinatesSpecifications = graph.getCoordinatesSpecifications();
			for (int i = 0; i < coordinatesSpecifications.length; i++) {
				for (int j = 0; j < coordinatesSpecifications.length; j++) {
					Specification t = applySimpleAxisLabel(coordinatesSpecifications[j]);
					if (result == null) result = t;
				}
			}
			
			return result;
		}
		
	}

	private AxisSpecification applyLabelToAxis(
			AxisSpecification[] axes) {
		for (int j = 0; j < axes.length; j++) {
			LabelSpecification labelSpec = axes[j].getLabel();
			if (labelSpec != null) {
				TextSpecification[] texts = labelSpec.getTextSpecifications();
				// Only the first text is overwritten; any further texts of a multi-part label stay
				// as they were.
				if (texts[0] != null) {
					texts[0].setText(label);
				}
			} else {
				axes[j].setLabel(label);
			}
		}
		// Callers must pass at least one axis, since the first one is returned as the changed
		// specification.
		return axes[0];
	}

	private Specification applySimpleAxisLabel(CoordinatesSpecification coords) throws BadParameterException {
		Specification result;
		DimensionSpecification[] dimSpecs = coords.getDimensionSpecifications();
		// X, Y and Z map to indices 0, 1 and 2, each guarded by the array length. For example, a
		// two-dimension block asked for Z yields null and is left unchanged.
		if (dimSpecs.length > 0 && dimension == DimensionType.X) {
			// The result is two getParent steps above the first labelled axis, one taken in
			// applyLabelToDimension and one here.
			result = applyLabelToDimension(dimSpecs[0]).getParent();
		} else if (dimSpecs.length > 1 && dimension == DimensionType.Y) {
			result = applyLabelToDimension(dimSpecs[1]).getParent();
		} else if (dimSpecs.length > 2 && dimension == DimensionType.Z) {
			result = applyLabelToDimension(dimSpecs[2]).getParent();
		} else {
			result = null;
		}
		return result;
	}

	private Specification applyLabelToDimension(DimensionSpecification dimSpec) {
		AxisSpecification[] axes = dimSpec.getAxisSpecifications();
		if (axes.length == 0) {
			// A dimension without axes first gets a new one, built with false, so the label has an
			// axis to go on.
			dimSpec.addAxis(new AxisSpecification(false));
			axes = dimSpec.getAxisSpecifications();
		}
		return applyLabelToAxis(axes).getParent();	
	}

}
