package com.qualara.vis.action.coordinate;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;

/**
 * Abstract base class for any action that adds a particular coordinate
 * transform to every coordinates specification of a graph specification.
 * Existing transforms of the class returned by getCoordinateClassToRemove
 * are removed first, and two equivalent adjacent reflect or transpose
 * transforms cancel each other out.
 */
abstract class CoordinatesAction extends SpecificationAction {

    protected CoordinatesAction() {
        super(ACTS_ON_MULTIPLE_GRAPHS);
    }

	/**
	 * A graph with no coordinates spec gets an empty one first, so the transform is always added
	 * somewhere. When there are several coordinates specs, only the transform added to the last
	 * one is returned.
	 */
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) {
		// if multiple coord is spec,  all run through and add it......
		CoordinatesSpecification[] coordinates = graph.getCoordinatesSpecifications();
		if (coordinates.length == 0) { // no coordinate spec, so add default one...
			CoordinatesSpecification coords = new CoordinatesSpecification();
			graph.addCoordinates(coords);
			coordinates = graph.getCoordinatesSpecifications();
		}
		CoordinateTransformSpecification coord = null;
		for (int j = 0; j < coordinates.length; j++) {
			coord = replaceCoordTransform(coordinates[j]);
		}

		// return null or the last coordinate transform specification.
		// TODO: does this return work right if there are multiple coordinates specs for the graph (EG, should we preserve in an array?)
		return coord;
	}

	private CoordinateTransformSpecification replaceCoordTransform(CoordinatesSpecification coordsSpec) {
		CoordinateTransformSpecification newTransform = makeSpecification();
		CoordinateTransformSpecification[] existingTransforms = coordsSpec.getCoordinateTransformSpecifications();
		for (int i = 0; i < existingTransforms.length; i++) {
			// The comparison is on the exact class, so subclasses are not removed. A null class
			// matches nothing. The array is a snapshot taken before any removal, so removing while
			// looping does not skip entries.
			if (existingTransforms[i].getClass().equals(getCoordinateClassToRemove()))
				coordsSpec.remove(existingTransforms[i]);
		}
		// A null from makeSpecification only removes the existing transforms. The
		// SetInsetCoordinatesAction with all bounds null relies on this.
		if (newTransform != null) {
			// Handle a null case to allow remove previous coordinate transform
			coordsSpec.addCoordinateTransform(newTransform);
		}
		postProcess(coordsSpec);
		return newTransform;
	}

	private void postProcess(CoordinatesSpecification coordsSpec) {
		CoordinateTransformSpecification[] transforms = coordsSpec.getCoordinateTransformSpecifications();

		// This loop uses a snapshot as well. After a pair at i-1 and i is removed, the next
		// comparison still sees i and i+1 from the snapshot, so three identical transforms in a
		// row all get removed.
		for (int i = 1; i < transforms.length; i++) {
			CoordinateTransformSpecification t1 = transforms[i];
			CoordinateTransformSpecification t0 = transforms[i - 1];
			// Only reflect and transpose transforms cancel in pairs. Other kinds are kept even
			// when they are equivalent.
			if (t1.equivalent(t0) && (((t1 instanceof ReflectionCoordinateSpecification) ||
			(t1 instanceof TransposeCoordinateSpecification)))) {
				coordsSpec.remove(t0);
				coordsSpec.remove(t1);
			}
		}
	}

	protected abstract CoordinateTransformSpecification makeSpecification();

	protected abstract Class getCoordinateClassToRemove();
}
