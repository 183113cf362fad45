package com.qualara.vis.action.dimension;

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

/**
 * Removes the last dimension from every graph the action applies to, along with the transforms and
 * guides that only make sense with more dimensions.
 */
public class DropDimensionAction extends SpecificationAction {

	public DropDimensionAction() {
		super(ACTS_ON_MULTIPLE_GRAPHS);
	}

	/**
	 * Drops a dimension from the elements and their coordinates.
	 */
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
		CoordinatesSpecification[] coords = graph.getCoordinatesSpecifications();
		// A graph without coordinates has nothing to drop; returning null reports that no change
		// was made.
		if (coords.length == 0) {
			return null;
		}
		// Remove the dimension from each target coord
		for (int i = 0; i < coords.length; i++) {
			DimensionSpecification[] dimSpecs = coords[i].getDimensionSpecifications();
			if (dimSpecs.length > 0) {
				// Always the last dimension is removed, so dropping undoes dimensions in the
				// reverse order they were added.
				coords[i].remove(dimSpecs[dimSpecs.length - 1]);
			}

			// If this graph used to be 3D, remove any 3D transforms
			if (dimSpecs.length == 3) {
				remove3DTransforms(coords[i]);
			} else if (dimSpecs.length == 2) {
				removeAllTransforms(coords[i]);
			}
		}

		// Only the first coordinates decide whether planes stay, so all coordinates are assumed to
		// have the same dimension count.
		int newDims = coords[0].getDimensionSpecifications().length;
		// Now, remove any planes if the graph is no longer 3D
		if (newDims < 3) {
			removeBackplanes(graph);
		}

		// Remove the dimension from each target element,
		// taking the last position or dimension in each case
		ElementSpecification[] elements = graph.getElementSpecifications();
		for (int i = 0; i < elements.length; i++) {
			ElementSpecification element = elements[i];
			int n = ActionHelper.countDimensions(element);
			// Elements that already fit within the remaining dimensions, including those with no
			// dimensions, are left alone.
			if (n <= newDims) {
				continue;
			}
			PositionSpecification[] positions = element.getPositions();
			// Positions beyond z are removed first, then z, y and finally x, mirroring the order
			// in which dimensions fill.
			if (positions.length > 0) {
				element.remove(positions[positions.length - 1]);
			} else if (element.getZ() != null) {
				element.setZ(null);
			} else if (element.getY() != null) {
				element.setY(null);
			} else {
				element.setX(null);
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
			CoordinateTransformSpecification t = transforms[i];
			if (t instanceof CoordinateTransform3D) {
				coord.remove(t);
			}
		}
	}

	private void removeAllTransforms(CoordinatesSpecification coord){
		CoordinateTransformSpecification[] transforms = coord.getCoordinateTransformSpecifications();
		for (int i = 0; i < transforms.length; i++) {
			coord.remove(transforms[i]);
		}
	}
}
