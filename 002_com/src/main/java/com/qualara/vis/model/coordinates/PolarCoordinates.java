/*
 * Adds a polar step to a coordinate chain, using the number of cycles, the start angle and the
 * direction from the specification. The node keeps the plot square, requires inside axes and
 * prefers a 1:1 aspect ratio.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.PolarTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

class PolarCoordinates extends Coordinates {
	PolarCoordinates(Coordinates chained, PolarTransformSpecification spec) {
		super(chained);
		cycles = ParameterUtil.get(spec.getCycles(), 1.0);
		// The start angle is given in degrees, with a default of 90, and stored in radians as a
		// float. Cycles defaults to 1 and ccw to false.
		startAngle = (float)Math.toRadians(ParameterUtil.get(spec.getStartAngle(), 90.0));
		ccw = ParameterUtil.get(spec.getCounterClockwise(), false);
	}
	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
		// The smaller side of the label is passed, so a 300 by 200 label gives 200.
		return new PolarTransform(startAngle, cycles, ccw, Math.min(labelSize.getWidth(), labelSize.getHeight() ));
	}

	@Override
	public boolean keepSquare() {
		return true;
	}
	@Override
	public boolean requiresInsideAxes() {
		return true;
	}
	@Override
	public Double getPreferredAspectRatio(double xrange, double yrange) {
		// Always 1, whatever ranges are passed.
		return new Double(1);
	}
	private final double cycles;
	private final float startAngle;
	private final boolean ccw;
}
