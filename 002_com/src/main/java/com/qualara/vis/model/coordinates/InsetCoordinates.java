/*
 * Adds an inset step to a coordinate chain. It stores an amount for the minimum and maximum edge
 * of each axis and passes them to InsetTransform.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.InsetTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

class InsetCoordinates extends Coordinates {
	/**
	 * Indexed as [axis][edge]. Rows 0, 1 and 2 are x, y and z; column 0 holds the min inset and
	 * column 1 the max. Each value defaults to 0.
	 */
	private final float [][] insets = new float[3][2];
	InsetCoordinates( Coordinates prior, InsetTransformSpecification spec) {
		super(prior);
		this.insets[0][0] = (float) ParameterUtil.get(spec.getMinX(), 0.0);
		this.insets[1][0] = (float) ParameterUtil.get( spec.getMinY(), 0.0);
		this.insets[2][0] = (float) ParameterUtil.get(spec.getMinZ(), 0.0);
		this.insets[0][1] = (float) ParameterUtil.get(spec.getMaxX(), 0.0);
		this.insets[1][1] = (float) ParameterUtil.get( spec.getMaxY(), 0.0);
		this.insets[2][1] = (float) ParameterUtil.get(spec.getMaxZ(), 0.0);
	}
	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
		// The label size and ranges are ignored, so the result depends only on the stored insets.
		return new InsetTransform(insets);
	}
}
