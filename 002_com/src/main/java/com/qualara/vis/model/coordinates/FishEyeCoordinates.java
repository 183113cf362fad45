/*
 * Adds a radial fish-eye step to a coordinate chain. The focus point, radius and magnification are
 * read from the specification, falling back to (0.5, 0.5), 0.25 and 2.0.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.FishEyeTransformSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.RadialFishEye;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

class FishEyeCoordinates extends Coordinates {
	FishEyeCoordinates(final Coordinates chained, final FishEyeTransformSpecification spec) {
		super(chained);
		this.x = (float) ParameterUtil.get(spec.getFocusX(), 0.5);
		this.y = (float) ParameterUtil.get(spec.getFocusY(), 0.5);
		this.r = (float) ParameterUtil.get(spec.getRadius(), 0.25);
		this.magnification = (float) ParameterUtil.get(spec.getMagnification(), 2.0);
	}

	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
		// Only the spans of the y and x ranges are passed, not their ends, and a new fish-eye is
		// built on each call from the current ranges.
		return new RadialFishEye(x, y, r, magnification, yminmax.getRange(), xminmax.getRange());
	}
	/**
	 * Always true, whatever the chained node answers.
	 */
	@Override
	public boolean requiresInsideAxes() {
		return true;
	}
	private final float x, y, r, magnification;
}
