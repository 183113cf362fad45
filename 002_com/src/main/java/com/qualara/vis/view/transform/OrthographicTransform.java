package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

/**
 * Project coordinates with a Orthographic projection.
 */
public class OrthographicTransform extends Transform {

	private static final MapProjection.WGS84 wgs84 = new MapProjection.WGS84();
	/**
	 * Range of x-cell values (longitudes).
	 */
	private final Range xScaleRange;
	/**
	 * Range of y-cell values (latitudes).
	 */
	private final Range yScaleRange;

	// The Orthographic projection requires conversion to lat/lon coordinates
	// which
	// represent the edges of the cell, then conversion to a local rectangular
	// coordinate system, typically in meters.
	public OrthographicTransform(Range xScaleRange, Range yScaleRange) {
		this.xScaleRange = xScaleRange;
		this.yScaleRange = yScaleRange;
	}

	/**
	 * Transform an array of coordinate points from lat/lon to the
	 * Orthographic-projected local grid.
	 * 
	 * @param array
	 *            The points to transform, in cell coordinates which the scale
	 *            ranges map to longitude and latitude.
	 * @param isBoundary
	 *            <code>true</code> if the supplied <code>array</code> is a
	 *            boundary shape, <code>false</code> otherwise.
	 * @param isClosed
	 *            <code>true</code> if the supplied boundary shape is a closed
	 *            shape or if the supplied points are not part of a shape,
	 *            <code>false</code> otherwise.
	 * @return The Orthographic projected coordinates of the supplied lat/lon
	 *         points. Range is 0-1.
	 */
	@Override
	public PointArray transformArray(PointArray array, boolean isBoundary,
			boolean isClosed) {

		// The extent of the cell is measured over its corners, edge midpoints, centre and the
		// latitude nearest the equator, and used to normalise the projected points to 0..1.
		double[] lons = { xScaleRange.getMin(), xScaleRange.getCenter(),
				xScaleRange.getMax() };
		double[] lats = { yScaleRange.getMin(), yScaleRange.getCenter(),
				yScaleRange.getMax(),
				Math.max(yScaleRange.getMin(), Math.min(yScaleRange.getMax(), 0)) };
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (double lon : lons) {
			for (double lat : lats) {
				double x = scaleX(lon, lat);
				double y = scaleY(lon, lat);
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
		}
		Range cellXInMeters = new Range(minX, maxX);
		Range cellYInMeters = new Range(minY, maxY);

		for (int i = 0; i < array.length(); i++) {
			// Cell coordinates are mapped into longitude and latitude through the scale ranges
			// before projecting.
			double x = xScaleRange.scale(array.get(0, i));
			double y = yScaleRange.scale(array.get(1, i));
			double scaleX = scaleX(x, y);
			double scaleY = scaleY(x, y);
			array.set(0, i, cellXInMeters.toZeroOne(scaleX));
			array.set(1, i, cellYInMeters.toZeroOne(scaleY));
		}
		return array;
	}

	private double scaleX(double lon, double lat) {
		double longitudeOfCentralMeridian = Math.toRadians(xScaleRange
				.getCenter());
		double r = wgs84.getSemiMajorAxis();
		lat = Math.toRadians(lat);
		lon = Math.toRadians(lon);

		// Orthographic x uses a sphere with the WGS84 semi-major axis as radius, centred on the
		// middle longitude.
		return r * Math.cos(lat) * Math.sin(lon - longitudeOfCentralMeridian);
	}

	private double scaleY(double lon, double lat) {
		double longitudeOfCentralMeridian = Math.toRadians(xScaleRange
				.getCenter());
		double latitudeOfCentralMeridian = Math.toRadians(yScaleRange
				.getCenter());
		double r = wgs84.getSemiMajorAxis();
		lat = Math.toRadians(lat);
		lon = Math.toRadians(lon);

		// Orthographic y is taken relative to the centre of the latitude range, which acts as the
		// tangent point.
		return r
				* (Math.cos(latitudeOfCentralMeridian) * Math.sin(lat) - Math
						.sin(latitudeOfCentralMeridian)
						* Math.cos(lat)
						* Math.cos(lon - longitudeOfCentralMeridian));
	}

}
