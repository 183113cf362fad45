/*
 * Removes the last dimension from each coordinates specification of a graph that has one, then
 * trims what no longer fits: transforms, plane guides, and one position variable from each element
 * that has more dimensions than are left. The new dimension count is read from the first
 * coordinates specification and drives both the guide removal and the element trimming.
 */
package com.qualara.vis.action.coordinate;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransform3D;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;

public class DropDimensionAction extends SpecificationAction {
    public DropDimensionAction() {
        super(ACTS_ON_MULTIPLE_GRAPHS);
    }

	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
		// always drops the highest dimension
		CoordinatesSpecification[] coords = graph.getCoordinatesSpecifications();
		// A graph without coordinates specifications is left unchanged, and null is returned
		// instead of the graph.
		if (coords.length == 0) // cant drop a dimension if none exist
			return null;

		for (int i = 0; i < coords.length; i++) {
			DimensionSpecification[] dimSpecs = coords[i].getDimensionSpecifications();
			if (dimSpecs.length > 0) {
				coords[i].remove(dimSpecs[dimSpecs.length - 1]);
			}
			// dimSpecs was read before the removal, so it holds the old count: going from 3 to 2
			// strips only 3D transforms, going from 2 to 1 strips every transform, and other
			// counts keep them.
			if (dimSpecs.length == 3) {
				remove3DTransforms(coords[i]);
			} else if (dimSpecs.length == 2) {
				removeAllTransforms(coords[i]);
			}
		}

		// Only the first coordinates specification decides the count used for guides and elements
		// below.
		int newDims = coords[0].getDimensionSpecifications().length;

		// Plane guides are removed once fewer than three dimensions remain.
		if (newDims < 3) {
			removeBackplanes(graph);
		}

		ElementSpecification[] elements = graph.getElementSpecifications();
		for (int i = 0; i < elements.length; i++) {
			ElementSpecification element = elements[i];
			int n = ActionHelper.countDimensions(element);
			// An element loses one position variable when it has more dimensions than the
			// reduced graph. Extra positions go first, then Z, then Y, then X.
			if (n > newDims) {
				// Only one variable is dropped per element per call. E.g. with no extra positions
				// and Z set, Z is cleared while X and Y stay.
				PositionSpecification[] positions = element.getPositions();
				if (positions.length > 0) {
					element.remove(positions[positions.length - 1]);
				} else if (element.getZ() != null) {
					element.setZ(null);
				} else if (element.getY() != null) {
					element.setY(null);
				} else {
					// Reached when no positions, Z or Y remain; X is set to null even if it is
					// already null.
					element.setX(null);
				}
			}
		}
		return graph;
	}

	private void removeBackplanes(GraphSpecification graph) {
		GuideSpecification[] guides = graph.getGuideSpecifications();
		for (int i = 0; i < guides.length; i++) {
			GuideSpecification guide = guides[i];
			if (guide instanceof PlaneGuideSpecification) {
				graph.remove(guide);
			}
		}
	}

	private void remove3DTransforms(CoordinatesSpecification coord) {
		CoordinateTransformSpecification[] transforms = coord.getCoordinateTransformSpecifications();
		for (int i = 0; i < transforms.length; i++) {
			CoordinateTransformSpecification t= transforms[i];
			if (t instanceof CoordinateTransform3D) {
				coord.remove(t);
			}
		}
	}

	private void removeAllTransforms(CoordinatesSpecification coord) {
		CoordinateTransformSpecification[] transforms = coord.getCoordinateTransformSpecifications();
		for (int i = 0; i < transforms.length; i++) {
			coord.remove(transforms[i]);
		}
	}
}
