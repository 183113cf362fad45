package com.qualara.vis.action.coordinate;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;

/**
 * This action adds an oblique coordinate transform to the coordinates specification.
 *  Any existing oblique coordinate transform is replaced.
 */
public class AddObliqueCoordinatesAction extends CoordinatesAction {
	protected CoordinateTransformSpecification makeSpecification() {
		ObliqueCoordinateSpecification result = new ObliqueCoordinateSpecification();
		// New oblique transforms start with a foreshortening of 0.1. Because the class to remove
		// is the oblique class, running the action again replaces the transform instead of
		// stacking a second one.
		result.setForeShortening(new Double(0.1));
		return result;
	}

	protected Class getCoordinateClassToRemove() {
		return ObliqueCoordinateSpecification.class;
	}
}
