/*
 * Adds a 3D camera-view step to a coordinate chain. Its matrix is built from three angles, a
 * viewing distance, scales for each axis and a projection distance. The node keeps the plot
 * square, prefers a 1:1 aspect ratio and projects into 2D.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.MatrixTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

class RectangularCoordinates extends Coordinates {

	RectangularCoordinates(Coordinates chained, RectangularCoordinateSpecification spec) {
		super(chained);
		// The angles are read in degrees and stored in radians, with defaults of theta 35.26439,
		// phi -45 and zeta 0. Distance defaults to 1.1, each scale to 1, and the projection
		// distance to positive infinity.
		this.theta = Math.toRadians( ParameterUtil.get( spec.getTheta(), 35.26439));
		this.phi = Math.toRadians(ParameterUtil.get( spec.getPhi(), -45.0));
		this.zeta = Math.toRadians(ParameterUtil.get( spec.getZeta(), 0.0));
		this.distance = ParameterUtil.get(spec.getDistance(), 1.1);
		this.xscale = ParameterUtil.get(spec.getXScale(), 1.0);
		this.yscale = ParameterUtil.get(spec.getYScale(), 1.0);
		this.zscale = ParameterUtil.get(spec.getZScale(), 1.0);
		this.projectionDistance = ParameterUtil.get(spec.getDistanceToInfinity(), Double.POSITIVE_INFINITY);
	}
	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
		// The label size and ranges are ignored, so every call builds a matrix from the same
		// stored parameters.
		return MatrixTransform.makeCameraView(phi, theta, zeta, distance, xscale, yscale, zscale, projectionDistance);
	}

	@Override
	public Double getPreferredAspectRatio(double xrange, double yrange) {
		return new Double(1);
	}

	@Override
	public boolean keepSquare() {
		return true;
	}
	@Override
	public boolean requiresInsideAxes() {
		return true;
	}
	public boolean projectsInto2D() {
		return true;
	}

	@Override
	public int getNumDimensions() {
		// Reports at least three dimensions, so a two-dimensional predecessor counts as 3.
		return Math.max(3, getChained().getNumDimensions());
	}

	private final double theta, phi,zeta, distance,xscale, yscale, zscale, projectionDistance;
}
