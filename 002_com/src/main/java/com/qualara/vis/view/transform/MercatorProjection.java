package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * Project coordinates with a Mercator projection.
 */
public class MercatorProjection extends MapProjection {
	private double a;
	private double halfA;
	private double e;
	private  double halfE;
	private double centralMeridian;

	// The Mercator projection allows points to be directly transformed from map coordinates
	// to screen coordinates. 
	public MercatorProjection(Dimension2D cellSize, Range longitudeRange, Range latitudeRange) {
		super(cellSize, longitudeRange, latitudeRange);
		// The constants must be computed before setRanges runs, since the ranges depend on
		// projecting points with the central meridian and ellipsoid values.
		calcConstants();
		setRanges();
	}

	/**
	 * Transform an array of coordinate points from lat/lon to screen coordinates.
	 * @param array The points to transform, in lat/lon coordinates.
	 * @param isBoundary <code>true</code> if the supplied <code>array</code> is a 
	 * boundary shape, <code>false</code> otherwise.
	 * @param isClosed <code>true</code> if the supplied boundary shape is a closed shape
	 * or if the supplied points are not part of a shape, <code>false</code> otherwise.
	 * @return The screen coordinates of the supplied lat/lon coordinates.
	 */
	@Override
	public PointArray transformArray(PointArray array, boolean isBoundary, boolean isClosed) {
		// Mercator maps lines to straight lines, so points are projected one by one with no extra
		// splitting at boundaries.
		return transformWithoutMunging(array);
	}
	
	/**
	 * Convert the supplied longitude and latitude to Mercator map coordinates.
	 * @param x The longitude of the point to convert.
	 * @param y The latitude of the point to convert.
	 * @param p A Point in which to place the map coordinates of the supplied point.
	 */
	@Override
	public void convertToMapCoordinates(double x, double y, Point2D.Float p) {
		double xr = Math.toRadians(x);
		double yr = Math.toRadians(y);
		p.x = (float)(a * (xr - centralMeridian));
		
		double sini = Math.sin(yr);
		double sin1 = 1.0 - sini;
		double t2;
		// At latitude 90 degrees sin is 1 and the ratio form below would divide by zero, so the
		// tangent form is used here instead.
		if (sin1 == 0.0) {
			t2 = Math.tan(Math.PI / 4.0 + 0.5 * yr);
		    double el = (1.0 - e * sini) / (1.0 + e * sini);
		    double p1 = Math.pow(el, halfE);
		    t2 = t2 * p1;
		    p.y = (float)(a * Math.log(t2));
		} else {
			// Ratio form: the logarithm of (1+sin)/(1-sin) is twice the logarithm of
			// tan(pi/4+lat/2), which is why halfA is used here and not a.
			double t1 = (1.0 + sini) / sin1;
			double p1 = Math.pow((1.0 - e * sini) / (1.0 + e * sini), e);
            t2 = t1 * p1;
			p.y = (float)(halfA * Math.log(t2));
		}
	}

	private void calcConstants() {
		a = wgs84.getSemiMajorAxis();
		halfA = a / 2.0;
		e = wgs84.getFirstEccentricty();
		halfE = e / 2.0;
		centralMeridian = Math.toRadians(longitudeRange.getCenter());
	}

	/**
	 * Convert map coordinates to lat/lon coordinates.
	 * @param x The map X coordinate to convert.
	 * @param y The map Y coordinate to convert.
	 * @return The lat/lon coordinates of the supplied map coordinate.
	 */
	@Override
	protected Point2D.Float convertToLatLon(double x, double y) {
		// Inverts x = a*(lon - centralMeridian); the result is in radians until converted at the
		// end.
		double lon = x / a + centralMeridian;
		double t = Math.exp(-y / a);
		double lat = (Math.PI/2.0) - 2.0 * Math.atan(t);
		// Starts lat0 away from lat by more than the tolerance so the loop runs at least once.
		double lat0 = lat + 2e-05;
		// Iterate until the latitude converges.
		while (Math.abs(lat - lat0) > 1e-05) {
			lat0 = lat;
			double sinLat = Math.sin(lat);
			double esl = (1 - e*sinLat) / (1 + e*sinLat);
			double esl2 = Math.pow(esl, halfE);
			double t1 = t * esl2;
			lat = (Math.PI/2.0) - 2.0 * Math.atan(t1);
		}
		return new Point2D.Float((float) Math.toDegrees(lon), (float) Math.toDegrees(lat));
	}

	/**
	 * Returns <code>true</code> if the projection requires lines drawn between the supplied start
	 * and end coordinates are to be straight. For the Mercator projection all lines are straight.
	 * @param x1 The X coordinate of the first point on the line.
	 * @param y1 The Y coordinate of the first point on the line.
	 * @param x2 The X coordinate of the second point on the line.
	 * @param y2 The Y coordinate of the second point on the line.
	 * @return <code>true</code> if a straight line is to be drawn through the supplied points,
	 * <code>false</code> if a curved line is to be drawn through the supplied points.
	 */
	@Override
	protected boolean isStraightLine(float x1, float y1, float x2, float y2) {
		return true;
	}
}
