/*
 * Builds java.awt shapes from coordinate arrays, rescales them, and measures them by walking their
 * PathIterator segments: projections onto a line, polygon area, closedness, whether they can be
 * filled, nearest vertex, distance and segment-by-segment equality. getLargestInnerPolygon splits
 * a flattened path into subpaths, keeps the one with the largest area as measured by the private
 * Point2D getArea, and thins its vertices with reducePoints and isUseful. The class has no fields,
 * so no call depends on an earlier one.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class ShapeUtilities
{
    public ShapeUtilities()
    {
    }

    public static float getMinimumDimension(Shape shape)
    {
        // getBounds gives the enclosing integer rectangle, so a shape spanning x 0.2 to 2.7 counts
        // as 3 wide.
        Rectangle2D bounds = shape.getBounds();
        return (float)Math.min(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Row 0 of the PointArray holds x and row 1 holds y; a point failing Validator.isValidDouble
     * breaks the path, so the next valid point starts a new subpath; hasLine decides whether
     * subpaths with at least one segment are closed.
     */
    public static Shape makeShape(PointArray pa, boolean hasLine)
    {
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        float oldx = Float.NaN;
        float oldy = Float.NaN;
        // close means the next valid point must start a subpath, line means the current subpath
        // has only its moveTo so far, and dirty means it has at least one lineTo; for
        // (0,0),(1,0),(1,1) with hasLine false, line is false and dirty true at the end, so the
        // path stays open.
        boolean line = false;
        boolean close = true;
        boolean dirty = false;
        boolean points = false;
        for (int i = 0; i < pa.length(); i++)
        {
            float x = pa.get(0, i);
            float y = pa.get(1, i);
            if (Validator.isValidDouble(x) && Validator.isValidDouble(y))
            {
                points = true;
                if (close)
                {
                    gp.moveTo(x, y);
                    dirty = false;
                    close = false;
                    line = true;
                }
                else
                {
                    // A point equal to the previous one adds no zero-length segment, so
                    // (1,1),(1,1),(2,2) gives one lineTo.
                    if (!(x == oldx && y == oldy))
                    {
                        gp.lineTo(x, y);
                        dirty = true;
                        line = false;
                    }
                }
                oldx = x;
                oldy = y;
            }
            else
            {
                if (line || hasLine && dirty)
                    gp.closePath();
                close = true;
                line = false;
                dirty = false;
            }
        }
        // Null rather than an empty path when no point was valid.
        if (!points)
            return null;
        if (line || hasLine && dirty)
            gp.closePath();

        return gp;
    }

    /**
     * Each entry is one feature laid out as [2][n], x in row 0 and y in row 1; each starts its own
     * subpath and must have at least one point, since addFeatureElement reads index 0 without a
     * check.
     */
    public static Shape makeShapeFromMapCoordinates(float[][][] mapCoordinates, boolean closePolygon)
    {
        float[][][] points = mapCoordinates;
        GeneralPath generalpath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        for (int i = 0; i < points.length; i++)
        {
            float[][] feature = points[i];
            ShapeUtilities.addFeatureElement(generalpath, feature, closePolygon);
        }

        return generalpath;
    }

    private static void addFeatureElement(GeneralPath path, float[][] feature, boolean closePolygon)
    {
        path.moveTo(feature[0][0], feature[1][0]);
        for (int i = 1; i < feature[0].length; i++)
        {
            path.lineTo(feature[0][i], feature[1][i]);
        }
        if(closePolygon)
        {
            path.closePath();
        }
    }

    /**
     * Maps every point (x, y) to (offsetX + x*scaleX, offsetY + y*scaleY); lines, ellipses and
     * rectangles keep their type, for example rectangle (1,2,3,4) with offset (10,20) and scale 2
     * becomes (12,24,6,8).
     */
    static Shape transform(Shape shape, double offsetX, double offsetY, double scaleX, double scaleY)
    {
        if(shape == null)
            return null;
        if(shape instanceof Line2D)
        {
            Line2D l2d = (Line2D)shape;
            return new Line2D.Double(offsetX + l2d.getX1() * scaleX, offsetY + l2d.getY1() * scaleY,
                                        offsetX + l2d.getX2() * scaleX, offsetY + l2d.getY2() *scaleY);
        }
        if(shape instanceof Ellipse2D)
        {
            Ellipse2D e2d = (Ellipse2D)shape;
            return new Ellipse2D.Double(offsetX + e2d.getX() * scaleX, offsetY + e2d.getY() *scaleY,
                                        e2d.getWidth() * scaleX, e2d.getHeight()  * scaleY);
        }
        if(shape instanceof Rectangle2D)
        {
            Rectangle2D r2d = (Rectangle2D)shape;
            return new Rectangle2D.Double(offsetX + r2d.getX() * scaleX, offsetY + r2d.getY() *scaleY,
                                        r2d.getWidth() * scaleX, r2d.getHeight()  * scaleY);
        }
        // Translate then scale concatenates so that points are scaled first and then offset,
        // matching the three typed cases above.
        AffineTransform at = AffineTransform.getTranslateInstance(offsetX,offsetY);
        at.scale(scaleX, scaleY);
        return at.createTransformedShape(shape);
    }

    /**
     * gets the maximum projection of the shape onto the line
     * NOTE: assumes shape is not drawn outside of the visible area
     */
    public static double getExtentInDirection(Shape shape, Line2D line)
    {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();
        // Each segment's first coordinate pair is projected onto the direction from (x1,y1) to
        // (x2,y2) as a dot product divided by the line length; for line (0,0)-(2,0) and point
        // (3,5) this is 6/2 = 3.
        double d = Point2D.distance(x1, y1, x2, y2);
        // Starting at 0 means the result is never negative, even when every point lies behind
        // (x1,y1).
        double maxDistance = 0;
        double newDistance;
        float[] pts = new float[6];
        for(PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            it.currentSegment(pts);
            double dist = (x2 - x1) * (pts[0] - x1) + (y2 - y1) * (pts[1] - y1);

            newDistance = dist / d;
            maxDistance = Math.max(maxDistance, newDistance);
        }
        return maxDistance;
    }

    /**
     * gets the minimum projection of the shape onto the line
     * NOTE: assumes shape is not drawn outside of the visible area
     */
    public static double getMinExtentInDirection(Shape shape, Line2D line)
    {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();
        double d = Point2D.distance(x1, y1, x2, y2);
        // Starting at 10000 caps the result: a shape with no segments, or one whose points all
        // project beyond 10000, returns 10000.
        double minDistance = 10000;
        double newDistance;
        float[] pts = new float[6];
        for(PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            it.currentSegment(pts);
            double dist = (x2 - x1) * (pts[0] - x1) + (y2 - y1) * (pts[1] - y1);

            newDistance = dist / d;
            minDistance = Math.min(minDistance, newDistance);
        }
        return minDistance;
    }

     /**
     * gets the extent of the shape's projection onto the line (maximum minus minimum projection)
     */
    public static double getSizeInDirection(Shape shape, Line2D line)
    {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();
        double d = Point2D.distance(x1, y1, x2, y2);
        // For square (0,0)-(2,2) and line (0,0)-(1,1) the projections range from 0 to 4/√2, giving
        // about 2.83, the diagonal length.
        double maxDistance = Double.NEGATIVE_INFINITY;
        double minDistance = Double.POSITIVE_INFINITY;
        double newDistance;
        float[] pts = new float[6];
        for(PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            it.currentSegment(pts);
            double dist = (x2 - x1) * (pts[0] - x1) + (y2 - y1) * (pts[1] - y1);

            newDistance = dist / d;

            minDistance = Math.min(minDistance, newDistance);
            maxDistance = Math.max(maxDistance, newDistance);
        }
        return maxDistance - minDistance;
    }

    public static boolean isClosed(final Shape s)
    {
        // Rectangular shapes and Areas are reported closed without inspecting their segments.
        if (s instanceof RectangularShape)
        {
            return true;
        }
        if( s instanceof Area )
        {
            return true;
        }

        final float[] pt = new float[6];
        float close[] = null;
        for (final PathIterator p = s.getPathIterator(null); !p.isDone(); p.next())
        {
            final int type = p.currentSegment(pt);
            if( close == null )
            {
                // The first segment's coordinates are copied because pt is overwritten on every
                // step.
                close =pt.clone();
            }
            if( type == PathIterator.SEG_CLOSE )
            {
                return true;
            }
        }

        // A shape with no segments counts as closed.
        if( close == null )
        {
            return true;
        }

        // compare the last point read with the first one
        return Point2D.distance( pt[0], pt[1], close[0], close[1] ) < 0.5;
    }

    /**
     * returns an array of 2 arrays x[], y[]
     * @param s the shape
     * @param flatness flatness used to flatten curved segments
     * @return the x and y coordinates of the shape's points
     */
    public static float[][] getPoints(final Shape s, double flatness)
    {
        // The flattening iterator yields only move, line and close segments; each point gets its
        // own array because the list keeps them, and all subpaths are joined into one point list.
        final List<float[]> points = new LinkedList<float[]>();
        for (final PathIterator p = s.getPathIterator(null, flatness); !p.isDone(); p.next())
        {
            float[] pt = new float[6];
            int type = p.currentSegment(pt);
            if (type != PathIterator.SEG_CLOSE)
            {
                points.add(pt);
            }
        }

        float xy[][] = new float[2][points.size()];
        int i = 0;
        for (float[] pt : points)
        {
            xy[0][i] = pt[0];
            xy[1][i] = pt[1];
            i++;
        }

        return xy;
    }

    /**
     * returns the area in screen coordinate units of the shape
     */
    public static double getArea(Shape shape)
    {
        if(shape == null)
            return 0;
        // Curves are flattened to within 0.5 units, and all subpaths are treated as one polygon.
        float[][] xy = getPoints(shape, 0.5);
        return getArea(xy);
    }

    /**
     * returns the area in screen coordinate units of the polygon given as arrays x[], y[]
     */
    public static double getArea(float[][] xy)
    {
        // Shoelace formula; the square (0,0),(2,0),(2,2),(0,2) sums 0+4+4+0 = 8, giving area 4,
        // and the absolute value makes winding direction irrelevant; empty arrays give 0.
        double sum = 0;
        int n = xy[0].length;
        for (int i = 0; i < n; i++)
        {
            int next = (i + 1) % n;
            sum = sum
                + xy[0][i] * xy[1][next]
                + -xy[1][i] * xy[0][next];
        }
        return Math.abs(sum / 2);
    }

    /**
     * returns the area in screen coordinate units of the polygon
     */
    private static double getArea(Point2D[] p)
    {
        // Same shoelace sum as the float[][] overload, over the Point2D lists built by
        // getLargestInnerPolygon.
        double sum = 0;
        int n = p.length;
        for (int i = 0; i < n; i++)
        {
            int next = (i + 1) % n;
            sum = sum
                + p[i].getX() * p[next].getY()
                + -p[i].getY() * p[next].getX();
        }
        return Math.abs(sum / 2);
    }

    public static boolean equals(final Shape s1, final Shape s2)
    {
        if (s1 == s2) // handles if both null
            return true;

        if (s1 == null || s2 == null)
            return false;

        // Differing bounds reject the pair before any segment is compared.
        final Rectangle2D bounds1 = s1.getBounds2D();
        final Rectangle2D bounds2 = s2.getBounds2D();
        if (!bounds1.equals(bounds2))
            return false;

        final PathIterator i1 = s1.getPathIterator(null);
        final PathIterator i2 = s2.getPathIterator(null);

        float[] seg1 = new float[6];
        float[] seg2 = new float[6];
        while (!i1.isDone())
        {
            if (i2.isDone())
                return false;

            int type1 = i1.currentSegment(seg1);
            int type2 = i2.currentSegment(seg2);

            if (type1 != type2)
                return false;

            // All six slots are compared: currentSegment writes only the slots its type uses, and
            // the unused ones still hold values that matched on earlier steps, or zeros at the
            // start.
            if (!Arrays.equals(seg2, seg1))
                return false;

            i1.next();
            i2.next();
        }

        if (!i2.isDone())
            return false;

        // if all elements of paths are equal it is a match
        return true;
    }

    public static Shape getLargestInnerPolygon(final Shape shape, final double tolerance)
    {
        if (shape == null)
            return null;

        List<List<Point2D>> polygons = new LinkedList<List<Point2D>>();
        List<Point2D> polygon = null;
        float[] currentSegment = new float[6];
        // Flattening at half the tolerance keeps curve error below what reducePoints later
        // ignores; only SEG_CLOSE ends a polygon, so a moveTo after an unclosed subpath appends to
        // the same list.
        for (PathIterator it = shape.getPathIterator(null, tolerance/2); !it.isDone(); it.next())
        {
            int type = it.currentSegment(currentSegment);
            if (type == PathIterator.SEG_CLOSE)
            {
                polygon = null;
            }
            else
            {
                if (polygon == null)
                {
                    polygon = new LinkedList<Point2D>();
                    polygons.add(polygon);
                }
                polygon.add(new Point2D.Float(currentSegment[0], currentSegment[1]));
            }
        }

        List<Point2D> output = null;
        double totalArea = 0;
        for (List<Point2D> poly : polygons)
        {
            double area = getArea(poly.toArray(new Point2D[poly.size()]));
            // Strictly greater keeps the first polygon on equal areas.
            if (area > totalArea)
            {
                totalArea = area;
                output = poly;
            }
        }

        // Null when there are no points or every polygon has zero area.
        if (output == null || totalArea == 0)
        {
            return null;
        }

        // remove the vertices that don't contribute to the polygon
        Point2D.Float[] reduced = reducePoints(output.toArray(new Point2D.Float[output.size()]), tolerance);
        // Fewer than three remaining vertices cannot enclose an area, so null is returned.
        if (reduced.length < 3)
        {
            return null;
        }

        GeneralPath gp = new GeneralPath();
        gp.moveTo(reduced[0].x, reduced[0].y);
        for (int i = 1; i < reduced.length; i++)
        {
            gp.lineTo(reduced[i].x, reduced[i].y);
        }

        return gp;
    }

    /**
     * Passes repeat until one removes nothing or two points remain; neighbours wrap around, so the
     * polygon is treated as closed.
     */
    public static Point2D.Float[] reducePoints(Point2D.Float[] polygon, double tolerance)
    {
        boolean another = true;
        while (another && polygon.length > 2)
        {
            another = false;
            // check each point, consider it and its two neighbours
            // decide if the point contributes to the polygon position
            // a point is not useful if it is closer than tolerance to its successor
            // or if the triangle it forms with its neighbours is too small
            int i = 0;
            while (i < polygon.length)
            {
                // a is the previous point and b the next, both wrapping at the ends.
                Point2D.Float a = i == 0 ? polygon[polygon.length - 1] : polygon[i - 1];
                Point2D.Float b = i == polygon.length - 1 ? polygon[0] : polygon[i + 1];
                Point2D.Float c = polygon[i];
                if (!isUseful(a, b, c, tolerance))
                {
                    // c does not contribute
                    // find the next useful point following to replace all unuseful points and i
                    another = true;
                    // Scans forward for the first point j that is useful between a and its own
                    // successor; points i through j-1 are then removed together, and i is not
                    // advanced so the point moved into slot i is checked next.
                    int j = i + 1;
                    while (j < polygon.length - 1)
                    {
                        if (isUseful(a, polygon[j + 1], polygon[j], tolerance))
                        {
                            break;
                        }
                        j++;
                    }

                    // Example with tolerance 0.5 on (0,0),(1,0),(2,0),(2,2),(0,2): at i=1 the
                    // triangle area is 0, j=2 is useful with area 4, so difference is 1 and only
                    // (1,0) is removed.
                    int difference = j - i;
                    Point2D.Float[] reduced = new Point2D.Float[polygon.length - difference];
                    System.arraycopy(polygon, 0, reduced, 0, i);
                    System.arraycopy(polygon, i + difference, reduced, i, reduced.length - i);
                    polygon = reduced;
                }
                else
                {
                    i++;
                }
            }
        }

        return polygon;
    }

    /**
     * c is dropped if it lies within tolerance of b or if the cross product, twice the triangle
     * area, does not exceed tolerance.
     */
    private static boolean isUseful(Point2D.Float a, Point2D.Float b, Point2D.Float c, double tolerance)
    {
        if (c.distance(b) < tolerance) return false;

        double areaOfTriangle = (b.x - c.x) * (a.y - c.y)-(b.y-c.y) * (a.x - c.x);
        return Math.abs(areaOfTriangle) > tolerance;
    }
    /**
     *  returns the point in the shape that is closest to the given point
     * @param shape the shape
     * @param p the point
     * @return the closest point on the shape or null if shape is empty
     */
    public static Point2D getPointClosestTo(final Shape shape, final Point2D p)
    {
        // Only vertices of the path flattened to 0.5 are candidates, not points along a segment;
        // on equal distances the earlier vertex is kept.
        float[] seg = new float[6];
        Point2D.Float smallest = null;
        for (PathIterator it = shape.getPathIterator(null, .5); !it.isDone(); it.next())
        {
            int type = it.currentSegment(seg);
            if (type != PathIterator.SEG_CLOSE &&
                    (smallest == null || p.distanceSq(seg[0], seg[1])< p.distanceSq (smallest)))
            {
                smallest = new Point2D.Float( seg[0], seg[1]);
            }
        }

        return smallest;
    }

    /**
     * The minimum distance between the shape and the point (x, y)
     */
    public static double distance(final Shape shape, double x, double y)
    {
        double minDist = Double.POSITIVE_INFINITY;
        float[] first = null;
        float[] prev = null;
        float[] current = new float[6];
        // prev is not reset on moveTo, so the gap between one subpath's end and the next subpath's
        // start also counts as a segment.
        for (PathIterator it = shape.getPathIterator(null, .5); !it.isDone(); it.next())
        {
            int type = it.currentSegment(current);
            if (type != PathIterator.SEG_CLOSE)
            {
                if (prev != null)
                    minDist = Math.min(minDist, Line2D.ptSegDist(prev[0], prev[1], current[0], current[1], x, y));
                else
                    first = current.clone();
                prev = current.clone();
           }
        }

        // Adds the edge from the first point to the last one read; a close segment leaves current
        // unchanged, so it still holds the last point, and an empty shape leaves first null, which
        // throws NullPointerException here.
        return Math.min(minDist, Line2D.ptSegDist(first[0], first[1], current[0], current[1], x, y));
    }

    /**
     * check the shape can be filled
     */
    public static boolean canFill(final Shape s)
    {
        // moveTo holds the start of the current subpath and expect holds where the pen is now;
        // every subpath must end exactly on its start, either by a close segment or by a final
        // point equal to the moveTo point.
        final float[] pt = new float[6];

        // Infinite starting values make the two checks pass for the first moveTo, and a shape with
        // no segments returns true.
        float moveToX = Float.POSITIVE_INFINITY;
        float moveToY = Float.POSITIVE_INFINITY;

        float expectX = Float.POSITIVE_INFINITY;
        float expectY = Float.POSITIVE_INFINITY;

        AffineTransform af = new AffineTransform();
        for (PathIterator p = s.getPathIterator(af); !p.isDone(); p.next())
        {
            int type = p.currentSegment(pt);
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    // the previous subpath must end where it started
                    if (expectX != moveToX)
                        return false;
                    if (expectY != moveToY)
                        return false;

                    moveToX = pt[0];
                    moveToY = pt[1];
                    expectX = pt[0];
                    expectY = pt[1];
                    break;

                case PathIterator.SEG_CLOSE:
                    expectX = moveToX;
                    expectY = moveToY;
                    break;

                case PathIterator.SEG_CUBICTO:
                    expectX = pt[4];
                    expectY = pt[5];
                    break;

                case PathIterator.SEG_QUADTO:
                    expectX = pt[2];
                    expectY = pt[3];
                    break;

                case PathIterator.SEG_LINETO:
                    expectX = pt[0];
                    expectY = pt[1];
                    break;
            }
        }

        // The last subpath gets the same check: moveTo(0,0), lineTo(1,0), lineTo(0,0) passes,
        // while moveTo(0,0), lineTo(1,0) without a close fails.
        if (expectX != moveToX)
            return false;
        if (expectY != moveToY)
            return false;
        return true;
    }
}
