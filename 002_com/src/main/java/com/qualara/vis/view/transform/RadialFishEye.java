package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SGeometry;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Radial fish-eye distortion: points within the magnified radius around the center
 * are scaled by the magnification, points outside are compressed linearly so that
 * the farthest corner of the unit square stays in place.
 */
public class RadialFishEye extends Transform {
	final private float centerX;
	final private float centerY;
	final private float magnifyRadius;
	final private float magnification;
	final private float outerIntercept;
	final private float outerSlope;
	final private float inner;
	final private float ratio;
	final private int POINTS_PER_UNIT;


	/**
	 * x and y are the lens centre in unit coordinates and r is the magnified radius; srcWidth and
	 * srcHeight only set the stored height/width ratio.
	 */
	public RadialFishEye(float x, float y, float r, float magnification, double srcWidth, double srcHeight) {
		this.POINTS_PER_UNIT = 200;
		this.centerX = x;
		this.centerY = y;
		this.magnifyRadius = r;
		this.magnification = magnification;
		this.ratio = (float)(srcHeight / srcWidth);
		// Signed offset to the farther edge on each axis, so R below is the distance from the
		// centre to the farthest corner of the unit square.
		float dx = Math.abs(x - 0) > Math.abs(x-1) ? x - 0 : x - 1;
		float dy = Math.abs(y - 0) > Math.abs(y-1) ? y - 0 : y - 1;
		float R = (float) Math.sqrt(dx * dx + dy * dy);
		// Radius in the input that maps to magnifyRadius in the output; inside it points are
		// scaled by magnification.
		this.inner = magnifyRadius / magnification;
		// Chosen so the outer line meets the inner one at inner and maps R to R. Example:
		// magnification 2, r 0.2, R 1 gives slope 1.6/1.8 = 0.889 and intercept 0.111, with inner
		// 0.1 mapping to 0.2.
		this.outerSlope =
				(magnification * (R - magnifyRadius)) /
						((magnification * R) - magnifyRadius);
		this.outerIntercept = R * (1 - outerSlope);
	}


	/**
	 * Coordinates are overwritten in place; a closed shape is first replaced by a densely sampled
	 * copy, so only then is a new array returned.
	 */
	public PointArray transformArray(PointArray coords, boolean isClosed, boolean isPoint) {
		if (isClosed) {
			coords = munchBoundary(coords);
		}
		float result[] = new float[2];
		for (int i = 0; i < coords.length(); i++) {
			transformPoint(coords.get(0, i), coords.get(1, i), result);
			coords.set(0, i, result[0]);
			coords.set(1, i, result[1]);
		}
		return coords;
	}

	final private void transformPoint(float x, float y, float[] point) {
		// The distance from the centre is remapped, while the angle from the centre is kept.
		double r = transformRadius(Math.sqrt((x-centerX)*(x -centerX) + (y-centerY)*(y-centerY)));
		// Near the centre atan2 gives no meaningful direction, so 0 is used; the point stays at
		// the centre either way.
		final double theta = r > 0.000001 ? Math.atan2(y-centerY, x-centerX) : 0;

		point[0] = (float) (centerX + r * Math.cos(theta));
		point[1] = (float) (centerY + r * Math.sin(theta));

	}

	final private double transformRadius(final double r) {
		return (r< inner)
				? magnification*r
				: outerSlope*r + outerIntercept;

	}

	public int getMinimumInputCoordinateCount(int outputDimCount) {
		return Math.max(outputDimCount, 2);
	}

	/**
	 * Replaces the boundary of the polygon (typically a rectangle) with a series of
	 * interpolated points.  Each line segment between consecutive points is divided
	 * into many sub points, so that the per-point fisheye transform can warp the
	 * edges instead of only moving the corners.
	 * <p/>
	 * Each segment gets POINTS_PER_UNIT points per unit of length, but at least two.
	 *
	 * @param input the original boundary points
	 */
	private PointArray munchBoundary(PointArray input) {
		final List munched = new LinkedList();

		// add the first point
		munched.add(input.getRow(0));

		// walk the points and interpolate
		for (int row = 1; row < input.length(); row++) {
			final double length = this.distance2D(
					input.get(0, row), input.get(0, row - 1),
					input.get(1, row), input.get(1, row - 1));
			// At least two sub points per segment even for very short or zero-length segments; a
			// segment of length 0.5 gets 100.
			final int n = Math.max(2, (int) (length * POINTS_PER_UNIT));
			for (int i = 0; i < n; i++) {
				final float[] point = new float[input.dimensionCount()];
				// p runs from 0 up to but not including 1, so each segment's end point is added as
				// the start of the next segment.
				final float p = ((float) i) / n;
				for (int d = 0; d < point.length; d++) {
					point[d] = SGeometry.linearInterpolate(input.get(d, row - 1), input.get(d, row), p);
				}
				munched.add(point);
			}
		}

		// add the last point
		munched.add(input.getRow(input.length() - 1));

		// put the points into a PointArray
		final PointArray result = new PointArray(input.dimensionCount(), munched.size());

		for (ListIterator i = munched.listIterator(); i.hasNext();) {
			final float[] thisPoint = (float[]) i.next();
			for (int dim = 0; dim < thisPoint.length; dim++) {
				// previousIndex after next() is the index of the element just returned, i.e. the
				// output column for this point.
				result.set(dim, i.previousIndex(), thisPoint[dim]);
			}
		}
		return result;
	}

	/**
	 * convenience method for computing distance.
	 */
	private double distance2D(float x1, float x2, float y1, float y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	public boolean canClip() { return false; }
}
