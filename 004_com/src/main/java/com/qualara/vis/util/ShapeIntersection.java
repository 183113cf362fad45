package com.qualara.vis.util;

import com.qualara.vis.view.primitives.ShapeUtilities;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility methods for determining if shapes intersect.
 * 
 */
public final class ShapeIntersection
{
	/**
	 * Translation by zero is the identity transform, so path iterators yield coordinates in the
	 * shape's own space.
	 */
	private final static AffineTransform identity = AffineTransform.getTranslateInstance(0, 0);

	private ShapeIntersection()
	{
	}

	/**
	 * Iterates thru the edges of a general path to find if the path edges cross the given
	 * rectangle. Does not check for the rectangle lying inside a closed path.
	 * 
	 * @param gp
	 *            GeneralPath object defining the polygon.
	 * @param bounds
	 *            the rectangle to test against the path edges.
	 * 
	 * @return true if any edge segment of the path intersects the rectangle bounds.
	 */
	public static boolean intersectGeneralPathEdge(GeneralPath gp, Rectangle2D bounds)
	{
		// Each curve segment is tested as an exact curve against the rectangle, not flattened into
		// lines.
		PathIterator pathIter = gp.getPathIterator(identity);
		double[] lastPt = new double[2];
		double[] basePt = new double[2];
		double[] segmentPts = new double[6];
		while (pathIter.isDone() == false)
		{
			int segType = pathIter.currentSegment(segmentPts);
			switch (segType)
			{
			case PathIterator.SEG_MOVETO:
				// The subpath start is kept so that SEG_CLOSE can draw the closing edge back to
				// it.
				basePt[0] = segmentPts[0];
				basePt[1] = segmentPts[1];
				lastPt[0] = basePt[0];
				lastPt[1] = basePt[1];
				break;
			case PathIterator.SEG_LINETO:
				// A LINETO with no preceding MOVETO starts from the origin, because lastPt begins
				// at zero.
				Line2D line = new Line2D.Double(lastPt[0], lastPt[1], segmentPts[0], segmentPts[1]);
				if (line.intersects(bounds))
				{
					return true;
				}
				lastPt[0] = segmentPts[0];
				lastPt[1] = segmentPts[1];
				break;
			case PathIterator.SEG_QUADTO:
				QuadCurve2D.Double quad = new QuadCurve2D.Double(lastPt[0], lastPt[1],
						segmentPts[0], segmentPts[1], segmentPts[2], segmentPts[3]);
				if (quad.intersects(bounds))
				{
					return true;
				}
				lastPt[0] = segmentPts[2];
				lastPt[1] = segmentPts[3];
				break;
			case PathIterator.SEG_CUBICTO:
				CubicCurve2D cubic = new CubicCurve2D.Double(lastPt[0], lastPt[1], segmentPts[0],
						segmentPts[1], segmentPts[2], segmentPts[3], segmentPts[4], segmentPts[5]);
				if (cubic.intersects(bounds))
				{
					return true;
				}
				lastPt[0] = segmentPts[4];
				lastPt[1] = segmentPts[5];
				break;
			// The closing edge counts as a real edge, so a rectangle that crosses only the
			// implicit closing side still returns true.
			case PathIterator.SEG_CLOSE:
				Line2D closeLine = new Line2D.Double(lastPt[0], lastPt[1], basePt[0], basePt[1]);
				if (closeLine.intersects(bounds))
				{
					return true;
				}
				lastPt[0] = basePt[0];
				lastPt[1] = basePt[1];
				break;
			default:
				break;

			}
			pathIter.next();

		}
		// A rectangle lying wholly inside a closed path touches no edge and gives false here.
		return false;

	}

	/**
	 * Finds if any portion of two independent shapes overlap. Line2D and Rectangle2D pairs are
	 * tested directly; other shapes are tested by containment of points in closed shapes and by
	 * intersection of their boundary segments.
	 * 
	 * @param shape1
	 *            a shape, if possible any shape in Java2D
	 * @param shape2
	 *            another shape, if possible any shape in Java2D
	 * @return true if shape1 and shape2 have any intersection. null shapes return false.
	 */
	public static boolean intersect(Shape shape1, Shape shape2)
	{
		if (shape1 == null || shape2 == null)
		{
			return false;
		}
		Rectangle2D bounds1, bounds2;

		// for Line and Rectangle test using JDK
		if (shape1 instanceof Line2D)
		{
			if (shape2 instanceof Line2D)
			{
				return ((Line2D) shape1).intersectsLine((Line2D) shape2);
			}
			if (shape2 instanceof Rectangle2D)
			{
				return shape1.intersects((Rectangle2D) shape2);
			}
		}
		else if (shape1 instanceof Rectangle2D)
		{
			if (shape2 instanceof Line2D)
			{
				return shape2.intersects((Rectangle2D) shape1);
			}
			if (shape2 instanceof Rectangle2D)
			{
				return shape1.intersects((Rectangle2D) shape2);
			}
		}

		// Line/Line, Line/Rectangle and Rectangle/Rectangle pairs have already returned above;
		// every other combination falls through to the general test.
		bounds1 = shape1.getBounds2D();
		bounds2 = shape2.getBounds2D();
		// Make bounding boxes slightly larger so that have "true" flag for coincident shapes.
		bounds1 = RectangleUtilities.expand(bounds1, 0.01);
		// Expanding by 0.01 makes shapes that only share a boundary still pass the quick rejection
		// test below.
		bounds2 = RectangleUtilities.expand(bounds2, 0.01);

		// The quick rejection is skipped whenever shape2 is a GeneralPath, so such pairs always go
		// on to the full containment and boundary tests.
		if (shape2 instanceof GeneralPath == false)
		{
			// Quick rejection test against the other shape's expanded bounding box.
			boolean intersectable = shape1.intersects(bounds2)
					&& shape2.intersects(bounds1);
			if (!intersectable)
			{
				return false;
			}
		}

		// If one curve is closed and the points of the other curve are contained
		// within the closed boundary region, then they must intersect.
		if (ShapeUtilities.isClosed(shape2))
		{
			// Only the path vertices of shape1 are tested, not whole segments. A shape that cuts
			// across shape2 with all its vertices outside is caught by boundariesIntersect
			// instead.
			if (pointsInShape(shape2, shape1.getPathIterator(identity)))
			{
				return true;
			}
		}
		// Both directions are needed: a small shape can sit inside a large one without any
		// boundaries crossing.
		if (ShapeUtilities.isClosed(shape1))
		{
			if (pointsInShape(shape1, shape2.getPathIterator(identity)))
			{
				return true;
			}
		}

		// Detect intersection between the line segments making up the shape boundaries.
		return boundariesIntersect(shape1, shape2);
	}

	/**
	 * Finds if any portion of two shapes overlap. This routine differs from
	 * <code>intersect</code> in that the shapes cannot touch on the boundary. Right now this will
	 * only work for Line2D, Rectangle2D, and arbitrary GeneralPath shapes composed from lines and
	 * curves.
	 * 
	 * @param shape1
	 *            a shape, if possible any shape in Java2D
	 * @param shape2
	 *            another shape, if possible any shape in Java2D
	 * @return true if shape1 and shape2 have any intersection. null shapes return false.
	 */
	public static boolean intersectInterior(Shape shape1, Shape shape2)
	{
		if (shape1 == null || shape2 == null)
		{
			return false;
		}

		// for Line and Rectangle test using JDK
		if (shape1 instanceof Line2D)
		{
			if (shape2 instanceof Line2D)
			{
				return ((Line2D) shape1).intersectsLine((Line2D) shape2);
			}
			else if (shape2 instanceof Rectangle2D)
			{
				return shape1.intersects((Rectangle2D) shape2);
			}
		}
		else if (shape1 instanceof Rectangle2D)
		{
			if (shape2 instanceof Line2D)
			{
				return shape2.intersects((Rectangle2D) shape1);
			}
			else if (shape2 instanceof Rectangle2D)
			{
				return shape1.intersects((Rectangle2D) shape2);
			}
		}

		Rectangle2D bounds1 = shape1.getBounds2D();
		Rectangle2D bounds2 = shape2.getBounds2D();

		// No expansion happens here, unlike intersect, so shapes that only touch can already be
		// rejected at this step.
		boolean boxesIntersect = shape1.intersects(bounds2) && shape2.intersects(bounds1);
		if (boxesIntersect == false)
		{
			return false;
		}
		// There is no boundary-crossing test, so two shapes whose edges cross but whose vertices
		// all lie outside each other give false.
		if (pointsInShape(shape2, shape1.getPathIterator(identity)))
		{
			return true;
		}
		return pointsInShape(shape1, shape2.getPathIterator(identity));
	}

	/**
	 * Returns true only for a vertex strictly inside shape. Vertices within 1e-3 of shape's
	 * boundary (squared distance 1e-6) do not count.
	 */
	private static boolean pointsInShape(Shape shape, PathIterator pi)
	{
		double[] pts = new double[6];
		while (pi.isDone() == false)
		{
			int segType = pi.currentSegment(pts);

			// The cases fall through on purpose. A CUBICTO checks its end point, then the next two
			// points in pts, then pts[0..1]. A QUADTO checks its end point and then its control
			// point. SEG_CLOSE checks nothing.
			switch (segType)
			{
			// Check contains for each element of a segment.
			case PathIterator.SEG_CUBICTO:
				if (shape.contains(pts[4], pts[5])
						&& !onBoundary(pts[4], pts[5], shape))
				{
					return true;
				}
			case PathIterator.SEG_QUADTO:
				if (shape.contains(pts[2], pts[3])
						&& !onBoundary(pts[2], pts[3], shape))
				{
					return true;
				}
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				if (shape.contains(pts[0], pts[1])
						&& !onBoundary(pts[0], pts[1], shape))
				{
					return true;
				}
			}
			pi.next();
		}
		return false;
	}

	/**
	 * Curves are approximated by their control polygon through ShapeSegmentIterator, so on a
	 * curved boundary the test runs against chords, not the true curve.
	 */
	private static boolean onBoundary(double x, double y, Shape shape)
	{
		ShapeSegmentIterator iter = new ShapeSegmentIterator(shape);
		while (iter.hasNext())
		{
			Line2D[] line = (Line2D[]) iter.next();
			if (line != null)
			{
				for (int i = 0; i < line.length; i++)
				{

					// The comparison is on squared distance, so 1e-6 means a point within 0.001
					// units counts as on the boundary.
					if (line[i].ptSegDistSq(x, y) < 1e-6)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Iterates through the set of line segments for each shape and determines if any segment of one
	 * shape intersects with any segment from the other shape.
	 * 
	 * @return true if any boundary segment of shape1 crosses a boundary segment of shape2.
	 */
	public static boolean boundariesIntersect(Shape shape1, Shape shape2)
	{
		// This is O(n*m) in segment count: shape2 is re-iterated from the start for every segment
		// of shape1.
		ShapeSegmentIterator iter = new ShapeSegmentIterator(shape1);
		while (iter.hasNext())
		{
			Line2D[] line1 = (Line2D[]) iter.next();
			ShapeSegmentIterator iter2 = new ShapeSegmentIterator(shape2);
			while (iter2.hasNext())
			{
				Line2D[] line2 = (Line2D[]) iter2.next();
				if (segmentsIntersect(line1, line2))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static boolean segmentsIntersect(Line2D[] line1, Line2D[] line2)
	{
		// A null entry comes only from next() on an exhausted iterator, and it is treated as no
		// intersection.
		if (line1 == null || line2 == null)
		{
			return false;
		}
		for (int i = 0; i < line1.length; i++)
		{
			for (int j = 0; j < line2.length; j++)
			{
				if (line2[j].intersectsLine(line1[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Find if at least one of the given shapes in the collection intersect this shape.
	 * 
	 * @param col
	 *            a collection of Shape objects. Returns on first geometric overlap. false for
	 *            empty collections.
	 * @param shape
	 *            the potential intersector shape.
	 * @return true if any one of the shapes in col intersects this shape.
	 */
	public static boolean shapeIntersectsCollection(Collection col, Shape shape)
	{
		// col must be non-null and hold only Shape instances; any other element throws
		// ClassCastException.
		Iterator it = col.iterator();
		while (it.hasNext())
		{
			Shape other = (Shape) it.next();
			if (intersect(shape, other))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Find if the path specified by testXPoints, testYPoints resides within the polygon
	 * defined by the arrays xPoints, yPoints.
	 * 
	 * @param xPoints
	 *            array of x point coordinates.
	 * @param yPoints
	 *            array of y point coordinates.
	 * @param testXPoints
	 *            x point coordinates of the test path.
	 * @param testYPoints
	 *            y point coordinates of the test path.
	 * @return true if the test path resides within the polygon boundaries.
	 */
	public static boolean contains(float[] xPoints, float[] yPoints, float[] testXPoints,
			float[] testYPoints)
	{
		// yPoints must be at least as long as xPoints, and testYPoints at least as long as
		// testXPoints; no length check is made.
		if (xPoints.length < 3)
		{
			return false;
		}
		if (testXPoints.length < 1)
		{
			// An empty test path is treated as trivially contained.
			return true;
		}
		// first perform the bounding box test.
		float xMin = xPoints[0];
		float xMax = xPoints[0];
		float yMin = yPoints[0];
		float yMax = yPoints[0];
		for (int i = 1; i < xPoints.length; i++)
		{
			xMin = Math.min(xPoints[i], xMin);
			xMax = Math.max(xPoints[i], xMax);
			yMin = Math.min(yPoints[i], yMin);
			yMax = Math.max(yPoints[i], yMax);
		}
		for (int i = 0; i < testXPoints.length; i++)
		{
			if (testXPoints[i] < xMin || testXPoints[i] > xMax)
			{
				return false;
			}
			if (testYPoints[i] < yMin || testYPoints[i] > yMax)
			{
				return false;
			}
		}
		// The polygon path is closed, so the boundary test below also covers its last-to-first edge.
		GeneralPath frontPolyShape = shapeToPath(xPoints, yPoints);
		frontPolyShape.closePath();

		// Only the first test point is checked for containment. The boundary test below then rules
		// out the path leaving the polygon anywhere else.
		if (frontPolyShape.contains(testXPoints[0], testYPoints[0]) == false)
		{
			return false;
		}

		Shape pathShape = shapeToPath(testXPoints, testYPoints);
		// A test path that merely touches the polygon boundary counts as crossing it, so the
		// answer is false.
		return boundariesIntersect(pathShape, frontPolyShape) == false;
	}

	private static GeneralPath shapeToPath(float[] xPoints, float[] yPoints)
	{
		GeneralPath path = new GeneralPath();
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < xPoints.length; i++)
		{
			path.lineTo(xPoints[i], yPoints[i]);
		}
		return path;
	}

	/**
	 * Find the intersection point between two line segments. The point is specified as a Point2D.
	 * 
	 * @param lineSeg1
	 *            the first line segment.
	 * @param lineSeg2
	 *            the second line segement.
	 * @return Point2D where the two lines intersect if they intersect. Otherwise, if the lines
	 *         intersect along a collinear line then one of the four line seg end points is returned
	 *         (if they are on the body of the segment). Null is returned only if there is no
	 *         intersection.
	 */
	public static Point2D getIntersection(Line2D lineSeg1, Line2D lineSeg2)
	{
		// Both segments are known to touch after this check, so a non-parallel solution always
		// lies on both segments.
		if (lineSeg1.intersectsLine(lineSeg2) == false)
		{
			return null;
		}
		double ux1 = lineSeg1.getX1(), uy1 = lineSeg1.getY1(), ux2 = lineSeg1.getX2(), uy2 = lineSeg1
				.getY2();
		double vx1 = lineSeg2.getX1(), vy1 = lineSeg2.getY1(), vx2 = lineSeg2.getX2(), vy2 = lineSeg2
				.getY2();
		double alpha_num = (vx2 - vx1) * (uy1 - vy1) - (vy2 - vy1) * (ux1 - vx1);
		double alpha_den = (vy2 - vy1) * (ux2 - ux1) - (vx2 - vx1) * (uy2 - uy1); // near zero
		// when the segments are parallel or collinear, relative to the segment lengths
		if (Math.abs(alpha_den) <= 1e-9 * Math.hypot(ux2 - ux1, uy2 - uy1) * Math.hypot(vx2 - vx1, vy2 - vy1))
		{
			// This assert runs only when assertions are enabled; nothing is enforced otherwise.
			assert Math.abs(alpha_num) < 2e-6; // should be zero
			// The segments intersect and are collinear: return an end point of one
			// segment that lies on the other segment.
			if (lineSeg1.ptSegDist(vx1, vy1) < 2e-6)
			{
				return new Point2D.Double(vx1, vy1);
			}
			if (lineSeg1.ptSegDist(lineSeg2.getX2(), lineSeg2.getY2()) < 2e-6)
			{
				return new Point2D.Double(lineSeg2.getX2(), lineSeg2.getY2());
			}
			if (lineSeg2.ptSegDist(ux1, uy1) < 2e-6)
			{
				return new Point2D.Double(ux1, uy1);
			}
			if (lineSeg2.ptSegDist(ux2, uy2) < 2e-6)
			{
				return new Point2D.Double(ux2, uy2);
			}
			return null;
		}
		else
		{
			// alpha is the parameter along lineSeg1. For example, u from (0,0) to (2,0) and v from
			// (1,-1) to (1,1) give num=2, den=4, alpha=0.5, point (1,0).
			double alpha = alpha_num / alpha_den;
			return new Point2D.Double(ux1 + alpha * (ux2 - ux1), uy1 + alpha * (uy2 - uy1));
		}
	}

	/**
	 * Utility class to assist in using the PathIterator to find the line segments for a given shape.
	 */
	private static class ShapeSegmentIterator implements Iterator
	{
		private double[] lastPt = new double[2];
		private double[] basePt = new double[2];
		private double[] segmentPts = new double[6];
		private PathIterator pathIterator;

		/**
		 * Unsupported operation.
		 */
		public void remove()
		{
			throw new UnsupportedOperationException("Cannot change a shape");
		}

		private ShapeSegmentIterator(Shape shape)
		{
			pathIterator = shape.getPathIterator(identity);
		}

		public boolean hasNext()
		{
			return pathIterator.isDone() == false;
		}

		public Object next()
		{
			if (pathIterator.isDone())
			{
				return null;
			}
			Line2D[] lineList;
			int segType = pathIterator.currentSegment(segmentPts);
			// The iterator is advanced before the recursive call for MOVETO, so consecutive
			// MOVETOs are skipped. A trailing MOVETO makes next() return null.
			pathIterator.next();
			switch (segType)
			{
			case PathIterator.SEG_MOVETO:
				basePt[0] = segmentPts[0];
				basePt[1] = segmentPts[1];
				lastPt[0] = basePt[0];
				lastPt[1] = basePt[1];
				return next();
			case PathIterator.SEG_LINETO:
				lineList = new Line2D[1];
				lineList[0] = new Line2D.Double(lastPt[0], lastPt[1], segmentPts[0], segmentPts[1]);
				lastPt[0] = segmentPts[0];
				lastPt[1] = segmentPts[1];
				break;
			case PathIterator.SEG_QUADTO:
				lineList = new Line2D[2];
				lineList[0] = new Line2D.Double(lastPt[0], lastPt[1], segmentPts[0], segmentPts[1]);
				lineList[1] = new Line2D.Double(segmentPts[0], segmentPts[1], segmentPts[2],
						segmentPts[3]);
				lastPt[0] = segmentPts[2];
				lastPt[1] = segmentPts[3];
				break;
			case PathIterator.SEG_CUBICTO:
				lineList = new Line2D[3];
				lineList[0] = new Line2D.Double(lastPt[0], lastPt[1], segmentPts[0], segmentPts[1]);
				lineList[1] = new Line2D.Double(segmentPts[0], segmentPts[1], segmentPts[2],
						segmentPts[3]);
				lineList[2] = new Line2D.Double(segmentPts[2], segmentPts[3], segmentPts[4],
						segmentPts[5]);
				lastPt[0] = segmentPts[4];
				lastPt[1] = segmentPts[5];
				break;
			case PathIterator.SEG_CLOSE:
				lineList = new Line2D[1];
				lineList[0] = new Line2D.Double(lastPt[0], lastPt[1], basePt[0], basePt[1]);
				lastPt[0] = basePt[0];
				lastPt[1] = basePt[1];
				break;
			default:
				throw new IllegalStateException();
			}
			// Only single-line results are filtered. Degenerate curve polygons keep their
			// zero-length pieces.
			if (lineList.length == 1
					&& lineList[0].getP1().distanceSq(lineList[0].getP2()) < 2.2e-16)
			{
				// An empty array, rather than null, keeps callers' loops running with nothing to
				// test.
				return new Line2D[0]; // filter out segs that are minuscule.
			}
			return lineList;
		}
	}
}
