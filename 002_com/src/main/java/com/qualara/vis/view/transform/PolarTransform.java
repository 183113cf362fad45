package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SGeometry;
import com.qualara.vis.util.ShapePointArray;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Code for transform to polar coordinates. The first two coordinates are angle and radius,
 * both having a range of 0-1; an optional third coordinate is kept as Z.
 */
public class PolarTransform extends Transform {
	/**
	 * Approximate length, in pixels, of each segment used to draw a curved boundary.
	 */
	private static final float SEGMENT_LENGTHS = 30;

	/**
	 * Tolerance below which radii or angles are treated as equal.
	 */
	private static final double CLOSE = 0.001;

	/** The start angle for transformed coordinates. */
	private final float startAngle;

  /**
	 * The number of cycles for transformed coordinates.
	 */
	private final double cycles;

	/** Whether angles increase counterclockwise. */
	private final boolean ccw;

	/**
	 * Number of interpolated points used for a full circle when drawing boundary arcs.
	 */
	private int pointsPerCircle;

	/**
	 * Create a transform for polar coordinates, specifying the start angle and
	 * the number of cycles.
	 *
	 * @param startAngle            The start angle in radians.
	 * @param cycles            The number of cycles, may be partial.
	 * @param ccw whether angles increase counterclockwise
	 * @param diameterInPixels            The diameter of the circle being constructed. This value is used to optimize the
	 * smoothness of curves.
	 */
	public PolarTransform(float startAngle, double cycles, boolean ccw, double diameterInPixels) {
		// At least 48 points per circle; larger circles get about one point every SEGMENT_LENGTHS
		// pixels. For example, a diameter of 600 gives pi*600/30, which is about 62.
		this.pointsPerCircle = (int) Math.max(48, Math.PI * diameterInPixels / SEGMENT_LENGTHS);
		this.startAngle = startAngle;
		this.cycles = cycles;
		this.ccw = ccw;
	}

	/**
	 * Create a transform for polar coordinates, specifying the start angle and
	 * the number of cycles.
	 *
	 * @param startAngle            The start angle in radians.
	 * @param cycles            The number of cycles, may be partial.
	 * @param ccw whether angles increase counterclockwise
	 */
	PolarTransform(float startAngle, double cycles, boolean ccw) {
		this(startAngle, cycles, ccw, 1);
	}

	@Override
	public PointArray transformArray(PointArray array, boolean isBoundary, boolean isClosed) {
		PointArray toTransform = array;
		// A closed shape has its first point appended to the end, so the closing edge is also
		// transformed or interpolated.
		if (isClosed) {
			int newLength = array.length() + 1;
			toTransform = new PointArray(array.dimensionCount(), newLength);
			toTransform.fillFrom(array);
			toTransform.copyRow(newLength - 1, array, 0);
		}
		if (isBoundary) {
			return transformBoundary(toTransform, isClosed);
		}
		else {
			for(int i = 0; i < toTransform.length(); i++) {
				float theta = getTheta(toTransform.get(0, i));
				float r = toTransform.get(1, i);
				toTransform.set(0, i, 0.5f * (1 + r * (float) Math.cos(theta)));
				toTransform.set(1, i, 0.5f * (1 + r * (float) Math.sin(theta)));
			}
		}
		return toTransform;
	}

	@Override
	public PointArray inverseTransform(PointArray array) throws NoninvertibleTransformException {
		for(int i = 0; i < array.length(); i++) {
			float x = 2 * array.get(0, i) - 1;
			float y = 2 * array.get(1, i) - 1;
			float r = (float) Math.sqrt(x * x + y * y);
			float theta = (float) Math.atan2(y, x);
			theta = invertGetTheta(theta);
			// atan2 returns values in -pi..pi, so negative fractions are moved up into 0..1. This
			// assumes a single cycle.
			if (theta < 0) {
				theta = theta + 1;
			}
			array.set(0, i, theta);
			array.set(1, i, r);
		}
		return array;
	}

	@Override
	public int getMinimumInputCoordinateCount(int dimensions) {
		return Math.max(dimensions, 2);
	}

  @Override
	public boolean canClip() {
    return false;
  }

  /**
	 * Get the angle.
	 *
	 * @param x
	 *            the x
	 * @return the theta
	 */
	private float getTheta(float x) {
		if (ccw) {
			return startAngle + x * (float) (2 * Math.PI * cycles);
		}
		else {
			return startAngle - x * (float) (2 * Math.PI * cycles);
		}
	}

	/**
	 * Invert get theta.
	 *
	 * @param theta
	 *            the theta
	 * @return the float
	 */
	private float invertGetTheta(float theta) {
		if (ccw) {
			return (theta - startAngle) / (float) (2 * Math.PI * cycles);
		}
		else {
			return (startAngle - theta) / (float) (2 * Math.PI * cycles);
		}
	}

	/**
	 * Transform a boundary, interpolating points along arcs so that curves stay smooth.
	 *
	 * @param array the array, with an optional third dimension for Z-order
	 * @param isClosed if <code>true</code>, the boundary is a closed shape
	 * @return The transformed boundary.
	 */
	private PointArray transformBoundary(PointArray array, boolean isClosed) {
		List segments = new LinkedList();
		float lastTheta = getTheta(array.get(0, 0));
		float lastR = array.get(1, 0);
		float lastZ = getZAt(array, 0);
		int totalPointCount = 0;
		for(int i = 1; i < array.length(); i++) {
			float theta = getTheta(array.get(0, i));
			float r = array.get(1, i);
			float z = getZAt(array, i);
			// Skip segments that stay at the centre, unless the Z value changes.
			if (!(r < CLOSE && lastR < CLOSE) || z != lastZ) {
				if (Math.abs(theta - lastTheta) < CLOSE) {
					// Only a straight radial line to draw.
					segments.add(new float[] { lastTheta, lastR, lastZ });
					totalPointCount++;;
				}
				else {
					// Unwrapping is done only for closed shapes; open paths follow the literal
					// change in angle.
					if (isClosed) {
						// Go with the shortest route to get from angle to angle.
						// Add (or subtract) 2 * PI if needed to get the transformed input
						// go the right way around the circle.
						if (theta - lastTheta > Math.PI) {
							// Need to go through zero or lower angles to get from last
							// angle to theta.
							theta -= 2 * Math.PI;
						}
						else if (lastTheta - theta > Math.PI) {
							// Need to go through a higher angle to get from last angle to
							// theta.
							theta += 2 * Math.PI;
						}
					}
					// The number of interpolated points is proportional to the angle swept, with
					// at least one. For example, pi/2 with 48 points per circle gives 12. The end
					// point is left out because the next segment or the final add supplies it.
					int N = Math.max(1, (int) (Math.abs(theta - lastTheta) * pointsPerCircle / (2d * Math.PI)));
					float[] line = new float[N * 3];
					for(int k = 0; k < N; k++) {
						float p = k / (float) N;
						line[3 * k] = SGeometry.linearInterpolate(lastTheta, theta, p);
						line[3 * k + 1] = SGeometry.linearInterpolate(lastR, r, p);
						line[3 * k + 2] = SGeometry.linearInterpolate(lastZ, z, p);
					}
					segments.add(line);
					totalPointCount += N;
				}
			}
			lastR = r;
			lastTheta = theta;
			lastZ = z;
		}
		// Adds the final point, which no segment includes.
		segments.add(new float[] { lastTheta, lastR, lastZ });
		totalPointCount++;
		PointArray result = makeResultFromSegments(array, totalPointCount, segments);
		result = attemptWrappingInArc(array, result, isClosed);
		return result;
	}
	/**
	 * Attempt wrapping in an arc. If we have only arcs and radials, return a PointArray
	 * that contains the shape outline of these. This is an aid to rendering.
	 *
	 * @param array1 the point array from the caller
	 * @param array2 the point array including the transform of <code>array1</code>
	 * @param array1IsClosed if <code>true</code>, this <code>PointArray</code> represents
	 * a closed shape.
	 *
	 * @return a point array carrying the arc outline, or the transformed boundary.
	 */
	private PointArray attemptWrappingInArc(PointArray array1, PointArray array2, boolean array1IsClosed) {
		GeneralPath p = new GeneralPath();
		float lastTheta = getTheta(array1.get(0, 0));
		float lastR = array1.get(1, 0);
		float fixedZ = getZAt(array1, 0);
		p.moveTo(polarToX(lastR, lastTheta), polarToY(lastR, lastTheta));
		for(int i = 1; i < array1.length(); i++) {
			// A Z value that varies cannot be shown by a flat path, so the interpolated points are
			// returned instead.
			if (Math.abs(getZAt(array1, i) - fixedZ) > 1e-06) {
				return array2;
			}
			float theta = getTheta(array1.get(0, i));
			float r = array1.get(1, i);
			if (!(r < CLOSE && lastR < CLOSE)) {
				if (Math.abs(theta - lastTheta) < CLOSE) {
					// -- a radial line
					p.lineTo(polarToX(r, theta), polarToY(r, theta));
				}
				else // -- must be an arc
				if (Math.abs(r - lastR) < CLOSE) {
					if (array1IsClosed) {
						// Adjust theta so that it follows on contiguously from the last
						// angle around the circumference before creating the arc.
						if (theta - lastTheta > Math.PI) {
							// Need to go through zero or lower angles to get from last
							// angle to theta.
							theta -= 2 * Math.PI;
						}
						else if (lastTheta - theta > Math.PI) {
							// Need to go through a higher angle to get from last angle to
							// theta.
							theta += 2 * Math.PI;
						}
					}
					Arc2D arc = getArc(r, lastTheta, theta);
					// Joining with a connect of true links each arc to the previous path point.
					p.append(arc, true);
				}
				else {
					// No good, the last r is different to this r and must be an angular line.
					return array2;
				}
			}
			lastR = r;
			lastTheta = theta;
		}
		return new ShapePointArray(array2.getData(), p);
	}
	/**
	 * Gets the arc that spans between angles {@code theta1} and {@code theta2}, at the given radius.
	 *
	 * @param r the radius for the arc.
	 * @param theta1 the start angle for the arc in radians.
	 * @param theta2 the end angle for the arc in radians.
	 *
	 * @return an arc starting at {@code theta1} and ending at {@code theta2}
	 */
	private Arc2D getArc(float r, float theta1, float theta2) {
		// Angles are negated because Arc2D measures degrees counterclockwise with y pointing down.
		// The box is centred at (0.5, 0.5) with width and height r, matching polarToX and polarToY
		// only in proportion.
		float a1 = -(float) (theta1 * 180 / Math.PI);
		float a2 = -(float) (theta2 * 180 / Math.PI);
		return new Arc2D.Float(0.5f - (r) / 2, 0.5f - (r) / 2, r, r, a1, a2 - a1, Arc2D.OPEN);
	}
	/**
	 * Generate a PointArray from the segments created.
	 *
	 * @param originalArray the point array supplied by the caller.
	 * @param totalPointCount the output point array may have more or less points than the
	 * caller-specified point array.
	 * @param segments           The result of the transformation.
	 *
	 * @return the point array
	 */
	private PointArray makeResultFromSegments(PointArray originalArray, int totalPointCount, List segments) {
		// Keeps the dimension count of the caller; Z is written only if there is a third column.
		PointArray result = new PointArray(originalArray.dimensionCount(), totalPointCount);
		int p = 0;
		for (Iterator iterator = segments.iterator(); iterator.hasNext();) {
			float[] segment = (float[]) iterator.next();
			for(int i = 0; i < segment.length / 3; i++) {
				float theta = segment[3 * i];
				float r = segment[3 * i + 1];
				float z = segment[3 * i + 2];
				result.set(0, p, polarToX(r, theta));
				result.set(1, p, polarToY(r, theta));
				if (result.dimensionCount() > 2) {
					result.set(2, p, z);
				}
				p++;
			}
		}
		return result;
	}
	/**
	 * Gets the z value of a row, or 0.5 if there is no third dimension.
	 *
	 * @param array the array
	 * @param row            The row of interest.
	 * @return the z at
	 */
	private static float getZAt(PointArray array, int row) {
		if (array.dimensionCount() >= 3) {
			return array.get(2, row);
		}
		else {
			// 0.5 is the default Z when there is no third dimension.
			return 0.5f;
		}
	}

	/**
	 * Polar to y.
	 * @param r the r
	 * @param theta            The angle.
	 * @return the float
	 */
	private static float polarToY(float r, float theta) {
		return 0.5f * (1 + r * (float) Math.sin(theta));
	}

	/**
	 * Polar coordinates to screen x.
	 *
	 * @param r the r
	 * @param theta            The angle coordinate.
	 * @return the float
	 */
	private static float polarToX(float r, float theta) {
		return 0.5f * (1 + r * (float) Math.cos(theta));
	}
}
