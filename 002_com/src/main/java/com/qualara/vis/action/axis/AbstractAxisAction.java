/*
 * Applies one per-axis edit, supplied by subclasses through updateAxisSpecification, to every axis
 * an action reaches, either by graph or by target. modifyGraph walks the dimension specifications
 * chosen for a graph and each of their axes. modifyTarget prefers an enclosing axis and otherwise
 * falls back to every axis below the target.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.action.AbstractDimensionAction;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

abstract class AbstractAxisAction extends AbstractDimensionAction {
	
	/**
	 * Returns the specification that changed, or null when the axis needed no change.
	 */
	protected abstract Specification updateAxisSpecification(AxisSpecification axisSpec);
	
	protected AbstractAxisAction(DimensionType dim) {
		super(dim);
	}
	
	protected AbstractAxisAction(
			AxisSpecification axisSpec) {
		super(axisSpec);
	}

	public Specification modifyGraph(GraphSpecification graph,
			VisualizationSpecification spec) {
		Specification result = null;
		DimensionSpecification[] dimSpecs = getDimensionSpecs(graph);
		for (int i = 0; i < dimSpecs.length; i++) {
			AxisSpecification[] axisSpecs = dimSpecs[i].getAxisSpecifications();
			for (int j = 0; j < axisSpecs.length; j++) {
				Specification t = updateAxisSpecification(axisSpecs[j]);	
				// Only the first non-null result is kept, but every later axis is still updated.
				// For example, results null, a, b report a.
				if (result == null)
					result = t;
			}
		}
		return result;
	}

	public Specification modifyTarget(AbstractSpecification target,
			VisualizationSpecification spec) {
		// An enclosing axis wins: only that axis is updated, and descendants are not searched.
		AxisSpecification axis = target.findAncestorOfType(AxisSpecification.class);
		if (axis != null) {
			return updateAxisSpecification(axis);
		}

		AxisSpecification[] axes = target.findDescendantsOfType(AxisSpecification.class);
		Specification result = null;
		for (int i = 0; i < axes.length; i++) {
			AxisSpecification ax = axes[i];
			Specification r = updateAxisSpecification(ax);
			if (result == null) result = r;
		}
		// Null when the target has no axis below it, or when no update reported a change.
		return result;
	}

}
