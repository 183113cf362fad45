/*
 * Supplies a transpose coordinate transform as the specification that the inherited
 * coordinate-adding action inserts.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;

public class TransposeAction extends AddCoordinatesAction {

	protected CoordinateTransformSpecification makeSpecification() {
		return new TransposeCoordinateSpecification();
	}

}
