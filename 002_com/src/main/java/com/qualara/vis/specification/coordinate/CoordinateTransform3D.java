package com.qualara.vis.specification.coordinate;

/**
 * Turn two dimensional coordinates into a 3D projection
 */
public class CoordinateTransform3D extends CoordinateTransformSpecification {

	/**
	 * Package-private, so only classes in this package can create a 3D transform directly.
	 */
	CoordinateTransform3D() {
	}

	/**
	 * Returns the angle, in degrees, of the view from above the xy-plane.  theta
	 * = 0 results in a view of the y and z axes with x coming out towards the
	 * viewer as a point. theta = 90 results in a view of the x and z axes with y
	 * coming out towards the viewer as a point.  With theta larger than 90
	 * degrees, x is shown to the left and y towards the upper right.
	 * @return angle
	 */
	public Double getTheta() {
		// Theta is kept as a plain double attribute under the key "theta"; null means it has not
		// been set.
		return this.getAttributeAsDouble("theta");	//$NON-NLS-1$
	}

	/**
	 * Sets the angle, in degrees, of the view from above the xy-plane.  theta =
	 * 0 results in a view of the y and z axes with x coming out towards the
	 * viewer as a point. theta = 90 results in a view of the x and z axes with y
	 * coming out towards the viewer as a point.  With theta larger than 90
	 * degrees, x is shown to the left and y towards the upper right.
	 * @param theta angle in degrees
	 */
	public void setTheta(Double theta) {
		// Null is passed through to the attribute store unchanged.
		setAttribute("theta", theta);	//$NON-NLS-1$
	}

	/**
	 * Returns the distance from the graphics.
	 * @return distance
	 */
	public Double getDistance() {
		// Camera distance is stored under the key "distance"; null means it has not been set.
		return getAttributeAsDouble("distance");	//$NON-NLS-1$
	}

	/**
	 * Sets the camera distance
	 * @param distance distance from graphics
	 */
	public void setDistance(Double distance) {
		setAttribute("distance", distance);	//$NON-NLS-1$
	}

	/**
	 * Returns the angle, in degrees, of the view from above the yz-plane.
	 * With theta larger than 90
	 * degrees through 180, y is shown to the left and z towards the upper right.
	 * With xscale larger, the x interval ranges farther to the front and the y interval
	 * is squeezed towards the middle.  With smaller than 90 degrees xscale,
	 * the x interval is squeezed and the y values are spread to the left and right.
	 * @return angle
	 */
	public Double getXScale() {
		// Although named a scale, this value is an angle in degrees stored under the key "xscale".
		return getAttributeAsDouble("xscale");	//$NON-NLS-1$
	}

	/**
	 * Sets the angle, in degrees, of the view from above the yz-plane.
	 * With theta larger than 90
	 * degrees through 180, y is shown to the left and z towards the upper right.
	 * With xscale larger, the x interval ranges farther to the front and the y interval
	 * is squeezed towards the middle.  With smaller than 90 degrees xscale,
	 * the x interval is squeezed and the y values are spread to the left and right.
	 * @param xscale angle in degrees
	 */
	public void setXScale(Double xscale) {
		// Stored without range checking; any double, including null, is accepted.
		setAttribute("xscale", xscale);	//$NON-NLS-1$
	}

	/**
	 * Returns the angle, in degrees, of the view from above the xz-plane.
	 * With theta larger than 90
	 * degrees through 180, x is shown to the left and z towards the upper right.
	 * With yscale larger, the y interval ranges farther to the front and the x interval
	 * is squeezed towards the middle.  With smaller than 90 degrees xscale,
	 * the y interval is squeezed and the x values are spread to the left and right.
	 * @return angle
	 */
	public Double getYScale() {
		// Like xscale, this is an angle in degrees, stored under the key "yscale".
		return getAttributeAsDouble("yscale");	//$NON-NLS-1$
	}

	/**
	 * Sets the angle, in degrees, of the view from above the xz-plane.
	 * With theta larger than 90
	 * degrees through 180, x is shown to the left and z towards the upper right.
	 * With yscale larger, the y interval ranges farther to the front and the x interval
	 * is squeezed towards the middle.  With smaller than 90 degrees xscale,
	 * the y interval is squeezed and the x values are spread to the left and right.
	 * @param yscale angle in degrees
	 */
	public void setYScale(Double yscale) {
		// Stored without range checking; any double, including null, is accepted.
		setAttribute("yscale", yscale);	//$NON-NLS-1$
	}

	/**
	 * Returns the horizontal offset of the projected depth axis, or null when not set.
	 * @return offset
	 */
	public Double getDx() {
		return this.getAttributeAsDouble("dx");	//$NON-NLS-1$
	}

	/**
	 * Returns the vertical offset of the projected depth axis, or null when not set.
	 * @return offset
	 */
	public Double getDy() {
		return this.getAttributeAsDouble("dy");	//$NON-NLS-1$
	}
}
