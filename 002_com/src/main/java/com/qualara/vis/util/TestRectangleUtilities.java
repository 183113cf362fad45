/*
 * Checks RectangleUtilities on simple shapes. It covers the point list taken from a shape's
 * outline, the centroid of those points, the rectangle centred inside a shape at a given angle, a
 * 90-degree spin about the centre, and the overlap area of two rectangles. Expected values come
 * from hand geometry, with tolerances of 0.01 on centroids and 1 on rectangle sizes.
 */
package com.qualara.vis.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import junit.framework.TestCase;

public class TestRectangleUtilities extends TestCase
{
	public void testSquare() {
		Shape square = new Rectangle(20, 20, 8, 8);
		List points = RectangleUtilities.getPoints(square);

		assertEquals(5, points.size());
		Point2D center = RectangleUtilities.getCentroid(points);
		// The square spans 20 to 28 on each axis, so its centroid is (24, 24).
		assertEquals(new Point(24, 24), center);

		// At angle 0, the centred rectangle of a plain rectangle is expected to be the rectangle
		// itself.
		assertEquals(square, RectangleUtilities.getCenteredRectangleIn(square, 0));

	}

	public void testCircle() {
		// A radius of 8 * sqrt(2) is the half-diagonal of a 16 by 16 square, so the centred
		// rectangle inside the circle is expected to be 16 by 16.
		double radius = 8 * Math.sqrt(2);
		Shape circle = new Ellipse2D.Double(24 - radius, 24 - radius, radius * 2, radius * 2);
		List points = RectangleUtilities.getPoints(circle);

		Point2D center = RectangleUtilities.getCentroid(points);
		assertEquals(24.0, center.getX(), 0.01);
		assertEquals(24.0, center.getY(), 0.01);

		Rectangle2D r = RectangleUtilities.getCenteredRectangleIn(circle, 0);
		assertEquals(16.0, r.getWidth(), 1);
		assertEquals(16.0, r.getHeight(), 1);

	}

	public void testPathedRectangle() {
		Rectangle rectangle = new Rectangle(10, 20, 30, 40);
		// Wrapping the rectangle in a GeneralPath means the results come from a general path
		// outline; the centre is (10 + 15, 20 + 20) = (25, 40).
		Shape s = new GeneralPath(rectangle);
		List points = RectangleUtilities.getPoints(s);

		Point2D center = RectangleUtilities.getCentroid(points);
		assertEquals(25.0, center.getX(), 0.01);
		assertEquals(40.0, center.getY(), 0.01);

		Rectangle2D r = RectangleUtilities.getCenteredRectangleIn(s, 0);
		assertEquals(30.0, r.getWidth(), 1);
		assertEquals(40.0, r.getHeight(), 1);

	}

	public void testZeroAreas() {
		// A line has no area; its centroid is still the midpoint (10, 13), and the centred
		// rectangle is expected to be about 1 by 1.
		Shape s = new Line2D.Double(5, 12, 15, 14);
		List points = RectangleUtilities.getPoints(s);

		Point2D center = RectangleUtilities.getCentroid(points);
		assertEquals(10.0, center.getX(), 0.01);
		assertEquals(13.0, center.getY(), 0.01);

		Rectangle2D r = RectangleUtilities.getCenteredRectangleIn(s, 0);
		assertEquals(1.0, r.getWidth(), 1);
		assertEquals(1.0, r.getHeight(), 1);

	}

	public void testSpin() {
		Rectangle rectangle = new Rectangle(10, 20, 30, 40);
		// Spinning a 30 by 40 rectangle at (10, 20) about its centre (25, 40) swaps the sizes: 40
		// by 30 at (25 - 20, 40 - 15) = (5, 25).
		assertEquals(new Rectangle(5, 25, 40, 30), RectangleUtilities.spin90(rectangle));
	}

	public void testRotatedPathedRectangle() {
		Rectangle rectangle = new Rectangle(10, 20, 30, 40);
		Shape s = new GeneralPath(rectangle);

		// At a quarter turn, the fitted rectangle is 40 wide and 30 high, the sizes found at angle
		// 0 swapped.
		Rectangle2D r = RectangleUtilities.getCenteredRectangleIn(s, Math.PI/2);
		assertEquals(40.0, r.getWidth(), 1);
		assertEquals(30.0, r.getHeight(), 1);

	}

	public void testIntersectionArea() {
		Rectangle a = new Rectangle(10, 20, 10, 10);
		Rectangle b = new Rectangle(10, 25, 10, 10);
		Rectangle c = new Rectangle(20, 25, 10, 10);
		Rectangle d = new Rectangle(15, 24, 2, 2);
		Rectangle e = new Rectangle(15, 24, 0, 0);

		// a: 10-20 x 20-30
		// b: 10-20 x 25-35
		// c: 20-30 x 25-35
		// d: 15-17 x 24-26
		// e: 15-15 x 24-24

		final float tolerance = 0.01f;

		assertEquals(100.0, RectangleUtilities.getIntersectionArea(a, a), tolerance);
		// a and b share x 10 to 20 and y 25 to 30, so the overlap is 10 * 5 = 50.
		assertEquals(50.0, RectangleUtilities.getIntersectionArea(a, b), tolerance);
		// a and c only touch along x = 20, so their overlap area is 0.
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(a, c), tolerance);
		assertEquals(4.0, RectangleUtilities.getIntersectionArea(a, d), tolerance);
		// e has zero width and height, so every pair that includes e gives 0 even though e lies
		// inside a.
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(a, e), tolerance);

		// Each pair is checked in both orders, so the area must not depend on argument order.
		assertEquals(50.0, RectangleUtilities.getIntersectionArea(b, a), tolerance);
		assertEquals(100.0, RectangleUtilities.getIntersectionArea(b, b), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(b, c), tolerance);
		// d overlaps b only on y 25 to 26, so the overlap is 2 * 1 = 2.
		assertEquals(2.0, RectangleUtilities.getIntersectionArea(b, d), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(b, e), tolerance);

		assertEquals(0.0, RectangleUtilities.getIntersectionArea(c, a), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(c, b), tolerance);
		assertEquals(100.0, RectangleUtilities.getIntersectionArea(c, c), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(c, d), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(c, e), tolerance);

		assertEquals(4.0, RectangleUtilities.getIntersectionArea(d, a), tolerance);
		assertEquals(2.0, RectangleUtilities.getIntersectionArea(d, b), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(d, c), tolerance);
		assertEquals(4.0, RectangleUtilities.getIntersectionArea(d, d), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(d, e), tolerance);

		assertEquals(0.0, RectangleUtilities.getIntersectionArea(e, a), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(e, b), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(e, c), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(e, d), tolerance);
		assertEquals(0.0, RectangleUtilities.getIntersectionArea(e, e), tolerance);
	}
}
