/*
 * Adds a transpose transform that swaps two dimensions, numbered X=1, Y=2, Z=3 and always stored
 * lowest first. No earlier transform is removed, so an adjacent equivalent transpose makes
 * CoordinatesAction.postProcess drop both.
 */
package com.qualara.vis.action.coordinate;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class AddTransposeCoordinatesAction extends CoordinatesAction {
	final private DimensionType dim1;

	final private DimensionType dim2;

	public AddTransposeCoordinatesAction(DimensionType dim1, DimensionType dim2) {
		this.dim1 = dim1;
		this.dim2 = dim2;
	}

	// by default the X and Y dimensions are swapped
	public AddTransposeCoordinatesAction() {
		this(DimensionType.X, DimensionType.Y);
	}

	protected CoordinateTransformSpecification makeSpecification() {
		TransposeCoordinateSpecification result = new TransposeCoordinateSpecification();
		// Defaults are X=1 for dim1 and Y=2 for dim2; the checks below change them only for the
		// other two types. E.g. (Z, X) gives d1=3, d2=1 and stores (1, 3).
		int d1 = 1;
		int d2 = 2;
		if (dim1 == DimensionType.Y)
			d1 = 2;
		if (dim1 == DimensionType.Z)
			d1 = 3;
		if (dim2 == DimensionType.X)
			d2 = 1;
		if (dim2 == DimensionType.Z)
			d2 = 3;
		result.setDimensionsToSwap(Math.min(d1, d2), Math.max(d1, d2));
		return result;
	}

	protected Class getCoordinateClassToRemove() {
		return null;
	}
}
