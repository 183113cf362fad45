package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.Point;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.NotThreadSafe;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A collection of x and y coordinates that represent one point on the line segment that is shared by
 * two {@link Region}s.  Connecting BoundaryPoints in order, they make up a {@link Boundary}.
 * Because of the share nature of <code>Region</code> boundaries, each <code>BoundaryPoint</code> can belong to multiple
 * <code>Boundary</code>s.
 * <p>
 * This class is not thread safe in any sane way.</p>
 */
@NotThreadSafe
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
final class BoundaryPoint implements Point
{
    /** Float value of the x coordinate (longitude) representing location of point */
    private final float x;

    /** Float value of the y coordinate (latitude) representing location of point */
    private final float y;

    /** The boundaries that contain this boundary point, initial size handle 4 shared boundaries before expanding */
    private final Set<Boundary> boundaries = new HashSet<Boundary>(4);

    /** Is true if this point is a corner shared by multiple regions */
    private boolean corner;

    /**
     * Create a <code>BoundaryPoint</code> which is the coincident place for multiple border segments at
     * the given <code>Point</code>.
     *
     * @param aX the x coordinate of the <code>BoundaryPoint</code> to create
     * @param aY the y coordinate of the <code>BoundaryPoint</code> to create
     */
    BoundaryPoint(double aX, double aY)
    {
        assert !Double.isInfinite(aX);
        assert !Double.isNaN(aX);
        assert !Double.isInfinite(aY);
        assert !Double.isNaN(aY);
        // Coordinates are stored as float, so doubles that differ only beyond float precision
        // become equal points.
        this.x = (float) aX;
        this.y = (float) aY;
    }

    /**
     * {@inheritdoc}
     */
    public float getX()
    {
        return x;
    }

    /**
     * {@inheritdoc}
     */
    public float getY()
    {
        return y;
    }

    /**
     * Add a {@link Boundary} segment as belonging to this <code>BoundaryPoint</code>
     *
     * @param aBoundary the <code>Boundary</code> to add
     */
    void addBoundary(Boundary aBoundary)
    {
        assert aBoundary != null;
        boundaries.add(aBoundary);
        // Membership in three or more boundaries marks a corner; removing boundaries never clears
        // the flag.
        if (boundaries.size() > 2) setCorner(true);
    }

    /**
     * Get the {@link Boundary}s that are incident to this <code>BoundaryPoint</code>.
     *
     * @return the boundaries that are incident to this <code>BoundaryPoint</code>
     */
    Set<Boundary> getBoundaries()
    {
        return Collections.unmodifiableSet(new HashSet<Boundary>(boundaries));
    }

    /**
     * Remove a <code>Boundary</code> segment from this <code>BoundaryPoint</code>.
     *
     * @param aBoundary the <code>Boundary</code> to remove
     */
    void removeBoundary(Boundary aBoundary)
    {
        assert aBoundary != null;
        boundaries.remove(aBoundary);
    }

    /**
     * This method is only valid if this <code>BoundaryPoint</code> is contained in exactly two (2)
     * <code>Boundary</code>s.  Otherwise, this will return null.  If, however, it is contained in two
     * <code>Boundary</code>s, then it will return the other <code>Boundary</code> (not the one passed in).
     *
     * @param aBoundary the <code>Boundary</code> to get the other one from
     * @return the other <code>Boundary</code> (not the one passed in), null if there are not two in this point
     */
    Boundary getOtherBoundary(Boundary aBoundary)
    {
        assert aBoundary != null;
        assert boundaries.contains(aBoundary);

        // The two-boundary answer relies on HashSet order being stable between the two next()
        // calls; with one or three-plus boundaries it returns null.
        if (boundaries.size() != 2) return null;

        Iterator<Boundary> iterator = boundaries.iterator();
        Boundary b1 = iterator.next();
        Boundary b2 = iterator.next();
        if (aBoundary == b1)
        {
            return b2;
        }
        else
        {
            return b1;
        }
    }

    /**
     * Set if this <code>BoundaryPoint</code> is a corner shared by multiple <code>Regions</code>.
     *
     * @param aCorner true if this is a shared corner
     */
    void setCorner(boolean aCorner)
    {
        corner = aCorner;
    }

    /**
     * Return if this <code>BoundaryPoint</code> is marked as a shared corner
     *
     * @return true if this is a shared corner
     */
    boolean isCorner()
    {
        return corner;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // getClass is used rather than instanceof, so only other BoundaryPoints can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        BoundaryPoint that = (BoundaryPoint) o;

        // Float.compare treats NaN as equal to itself and -0.0f as different from 0.0f, which
        // keeps equals in line with hashCode.
        if (Float.compare(that.x, x) != 0) return false;
        return Float.compare(that.y, y) == 0;
    }

    @Override
    public int hashCode()
    {
        // Zero hashes as 0; -0.0f is not equal to +0.0f under !=, so it hashes by its bits and
        // stays apart, matching equals.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "(" + x + ", " + y + ')';
    }

    /**
     * Return the distance between the two given {@link Point}s
     *
     * @param p0 the first <code>Point</code>
     * @param p1 the second <code>Point</code>
     * @return the distance between the two given <code>Point</code>s
     */
    public static double distance(Point p0, Point p1)
    {
        assert p0 != null;
        assert p1 != null;

        double dx = p1.getX() - p0.getX();
        double dy = p1.getY() - p0.getY();

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Return true if the three {@link Point}s lie in the same line.
     *
     * @param p0        the first <code>Point</code>
     * @param p1        the second <code>Point</code>
     * @param p2        the third <code>Point</code>
     * @param tolerance the maximum angle by which <code>Point</code>s can deviate and still be considered colinear
     * @return true if the three points lie in the same line.
     */
    public static boolean colinear(Point p0, Point p1, Point p2, double tolerance)
    {
        assert p0 != null;
        assert p1 != null;
        assert p2 != null;

        // get the distance between each pair of consecutive points
        double d01 = distance(p0, p1);
        double d12 = distance(p1, p2);

        // get normalized vectors from one point to the next
        double v01x = (p1.getX() - p0.getX()) / d01;
        double v01y = (p1.getY() - p0.getY()) / d01;
        double v12x = (p2.getX() - p1.getX()) / d12;
        double v12y = (p2.getY() - p1.getY()) / d12;

        // calculate the angle between the vectors
        double z = v01x * v12x + v01y * v12y;
        // acos of the dot product of unit vectors is the turning angle, e.g. (0,0),(1,0),(2,0)
        // gives z=1 and angle 0; rounding can push z just past 1, giving NaN.
        double angle = Math.acos(z);

        return angle <= tolerance;
    }

    /**
     * Returns the signed area of the triangle with the given {@link Point}s as vertices.  The order of the
     * <code>Point</code>s defines the direction of the winding.  The area will be negative if the points
     * are provided in clock-wise order.
     * <p>
     * This method does not verify the points lie outside of a straight line.  If they do, then the area will be
     * between points rather than in a face.
     *
     * @param a the first <code>Point</code>
     * @param b the second <code>Point</code>
     * @param c the third <code>Point</code>
     * @return the signed area of the triangle with the given <code>Point</code>s as vertices
     */
    public static double signedArea(Point a, Point b, Point c)
    {
        assert a != null;
        assert b != null;
        assert c != null;
        double x0 = a.getX();
        double x1 = b.getX();
        double x2 = c.getX();

        double y0 = a.getY();
        double y1 = b.getY();
        double y2 = c.getY();
        // This is the 2D cross product over 2, e.g. (0,0),(1,0),(0,1) gives 0.5, positive for
        // counter-clockwise order.
        return (-x1 * y0 + x2 * y0 + x0 * y1 - x2 * y1 - x0 * y2 + x1 * y2) / 2;
    }
}
