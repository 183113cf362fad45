/*
 * Exercises ShapeIntersection on a fixed set of rectangles and paths built in setUp, and on a
 * separate set of line segments. JUnit runs setUp before every test method, so each test starts
 * with fresh shapes and the closePath call in testPaths cannot leak into other tests. The expected
 * results show three rules: shapes that only touch at a corner or along an edge do not intersect,
 * overlapping bounding boxes alone are not enough, and segment intersection is clipped to both
 * segments.
 */
package com.qualara.vis.util;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import junit.framework.TestCase;

/**
 * <code>TestShapeIntersection</code> tests intersections between
 * shapes.
 */
public class TestShapeIntersection extends TestCase {

    /**
     * The constructor takes x, y, width and height. So a spans x 3..5 and y 1..5, b spans x 4..12
     * and y 4..10, c spans x 5..6 and y 5..6, and d spans x 12..13 and y 0..15.
     */
    private Rectangle2D a, b, c, d;
    /**
     * q is built without closePath, and testPaths depends on that.
     */
    private GeneralPath p, q;

    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        a = new Rectangle2D.Double(3, 1, 2, 4);
        b = new Rectangle2D.Double(4, 4, 8, 6);
        c = new Rectangle2D.Double(5, 5, 1, 1);
        d = new Rectangle2D.Double(12, 0, 1, 15);
        p = new GeneralPath();
        p.moveTo(1, 13);
        p.lineTo(1, 8);
        p.lineTo(3, 7);
        p.lineTo(3, 10);
        p.lineTo(6, 12);
        p.lineTo(6, 13);
        p.closePath();
        q = new GeneralPath();
        // With three points and no closePath, q starts as the open polyline (14,1)-(8,11)-(1,4).
        q.moveTo(14, 1);
        q.lineTo(8, 11);
        q.lineTo(1, 4);
    }

    /**
     * Create a test case with the given name.
     *
     * @param name
     *            The test case name.
     */
    public TestShapeIntersection(final String name) {
        // JUnit 3 uses the name to pick the test method this instance runs.
        super(name);
    }

    /**
     * Test intersections between rectangles.
     */
    public void testRectangles() {
        // a
        assertEquals(true, ShapeIntersection.intersect(a, a));
        // a and b overlap in the square x 4..5, y 4..5.
        assertEquals(true, ShapeIntersection.intersect(a, b));
        // a and c share only the corner point (5,5), and the expected false shows that this is not
        // an intersection.
        assertEquals(false, ShapeIntersection.intersect(a, c));
        assertEquals(false, ShapeIntersection.intersect(a, d));
        // b
        assertEquals(true, ShapeIntersection.intersect(b, b));
        // c lies wholly inside b.
        assertEquals(true, ShapeIntersection.intersect(b, c));
        // b and d share the edge x = 12 from y 4 to 10 and still do not count as intersecting.
        assertEquals(false, ShapeIntersection.intersect(b, d));
        // c
        assertEquals(true, ShapeIntersection.intersect(c, c));
        assertEquals(false, ShapeIntersection.intersect(c, d));
        // d
        assertEquals(true, ShapeIntersection.intersect(d, d));
    }

    /**
     * Test intersections between paths.
     */
    public void testPaths() {
        // p
        assertEquals(false,
                ShapeIntersection.intersectGeneralPathEdge(p, a));
        // The bounding boxes of p and b overlap. But p's edge from (3,10) to (6,12) keeps the
        // polygon above y = 10, where b ends, so neither check finds an intersection.
        assertEquals(false,
                ShapeIntersection.intersectGeneralPathEdge(p, b));
        assertEquals(false,
                ShapeIntersection.intersectGeneralPathEdge(p, c));
        assertEquals(false,
                ShapeIntersection.intersectGeneralPathEdge(p, d));
        // q
        assertEquals(false,
                ShapeIntersection.intersectGeneralPathEdge(q, a));
        // q's segment from (8,11) to (1,4) lies on y = x + 3 and passes through b, for example at
        // (4,7).
        assertEquals(true,
                ShapeIntersection.intersectGeneralPathEdge(q, b));
        // No segment of the open q reaches c, which lies below y = x + 3.
        assertEquals(false,
                ShapeIntersection.intersectGeneralPathEdge(q, c));
        // The first segment crosses x = 12 at a y of about 4.3, inside d's range.
        assertEquals(true,
                ShapeIntersection.intersectGeneralPathEdge(q, d));
        // p
        assertEquals(false, ShapeIntersection.intersect(p, a));
        assertEquals(false, ShapeIntersection.intersect(p, b));
        assertEquals(false, ShapeIntersection.intersect(p, b));
        assertEquals(false, ShapeIntersection.intersect(p, d));
        // Closing q adds the edge from (1,4) back to (14,1) and makes it a filled triangle, which
        // changes the results that follow.
        q.closePath();
        assertEquals(false, ShapeIntersection.intersect(p, q));
        assertEquals(false, ShapeIntersection.intersect(q, p));
        // The new closing edge passes through a near (3, 3.5), so a now intersects.
        assertEquals(true, ShapeIntersection.intersect(q, a));
        assertEquals(true, ShapeIntersection.intersect(q, b));
        // c still touches no edge of q but lies inside the triangle, so intersect also counts full
        // containment, unlike intersectGeneralPathEdge.
        assertEquals(true, ShapeIntersection.intersect(q, c));
        assertEquals(true, ShapeIntersection.intersect(q, d));
    }

    /**
     * Test null values.
     */
    public void testNullShapes() {
        // A null on either side gives false rather than an exception.
        assertEquals(false, ShapeIntersection.intersect(null, null));
        assertEquals(false, ShapeIntersection.intersect(null, q));
        assertEquals(false, ShapeIntersection.intersect(a, null));
    }

    /**
     * Test line-line intersections.
     */
    public void testLineIntersection() {
        // These local lines hide the rectangle fields of the same names inside this method.
        final Line2D a = new Line2D.Double(0.0, 0.0, 5.0, 5.0);
        final Line2D b = new Line2D.Double(2.0, 4.0, 4.0, 2.0);
        final Line2D c = new Line2D.Double(2.5, 0.0, 2.5, 5.0);
        final Line2D d = new Line2D.Double(0.0, 0.0, 3.0, 0.0);
        // a lies on y = x and b on y = 6 - x; they meet at (3,3), inside both segments. Each pair
        // is also checked with the arguments swapped.
        assertEquals(new Point2D.Double(3.0, 3.0),
                ShapeIntersection.getIntersection(a, b), .001);
        assertEquals(new Point2D.Double(3.0, 3.0),
                ShapeIntersection.getIntersection(b, a), .001);

        assertEquals(new Point2D.Double(2.5, 2.5),
                ShapeIntersection.getIntersection(a, c), .001);
        assertEquals(new Point2D.Double(2.5, 2.5),
                ShapeIntersection.getIntersection(c, a), .001);

        // At x = 2.5, b gives y = 6 - 2.5 = 3.5, and 2.5 lies within b's x range of 2 to 4.
        assertEquals(new Point2D.Double(2.5, 3.5),
                ShapeIntersection.getIntersection(b, c), .001);
        assertEquals(new Point2D.Double(2.5, 3.5),
                ShapeIntersection.getIntersection(c, b), .001);

        // a and d share only the endpoint (0,0), which still counts as an intersection.
        assertEquals(new Point2D.Double(0.0, 0.0),
                ShapeIntersection.getIntersection(a, d), .001);
        // The lines through b and d would meet at (6,0), outside both segments, so null is
        // expected: the result is clipped to the segments.
        assertNull(ShapeIntersection.getIntersection(b, d));
        assertEquals(new Point2D.Double(2.5, 0.0),
                ShapeIntersection.getIntersection(c, d), .001);

        assertEquals(new Point2D.Double(0.0, 0.0),
                ShapeIntersection.getIntersection(d, a), .001);
        assertNull(ShapeIntersection.getIntersection(d, b));
        assertEquals(new Point2D.Double(2.5, 0.0),
                ShapeIntersection.getIntersection(d, c), .001);
    }
    
    /**
     * Compares the coordinates within tolerance v, since Point2D.equals needs exactly equal
     * doubles. A null actual point would throw here, which is why null results are checked with
     * assertNull instead.
     */
    private void assertEquals(final Point2D a, final Point2D b, final double v) {
        assertEquals(a.getX(), b.getX(), v);
        assertEquals(a.getY(), b.getY(), v);
    }
}
