package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NotThreadSafe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * A representation of a boundary is the line between two regions or a border around one region.
 * This should be a single continuous line segment that does not double back on itself.
 * If a region has two separate boundary lines, they will be stored in separate <code>Boundary</code> objects.
 * <p>
 * The Boundary equals method is not overridden because it is important to distinguish if two <code>Boundary<code>s are
 * actually the same object or one object going "backwards". There is a mathematical equivalent method, which returns
 * true if the two <code>Boundary</code>s define the same continuous line, regardless of the direction.
 */
@NotThreadSafe
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
final class Boundary
{
    /** The smallest angle, in radians, to consider BoundaryPoints coincident */
    private static final double MINIMUM_TOLERANCE = 1e-6;

    /** The points that make up this boundary, in order */
    private final List<BoundaryPoint> points = new ArrayList<BoundaryPoint>();

    /** The <code>Region</code> on one or both sides of this boundary */
    private final Set<Region> neighbors = new HashSet<Region>();

    /**
     * Remove this <code>Region</code> neighbor from this <code>Boundary</code>'s neighbors set.  If this
     * <code>Region</code> is the only one on this <code>Boundary</code>, the boundary will be deleted.
     */
    void removeNeighbor(Region region)
    {
        neighbors.remove(region);
        // When the last neighbor is gone the boundary detaches from its points, so points do not
        // keep dead boundaries.
        if (neighbors.size() == 0) 
        {
            delete();
        }
    }

    /**
     * Cleanup relationships to this <code>Boundary</code>.  This includes removing this <code>Boundary</code> from all
     * of its points.
     */
    void delete()
    {
        for (BoundaryPoint point : points)
        {
            point.removeBoundary(this);
        }
        // After delete the list is empty, so getFirstPoint, getLastPoint and toString throw
        // IndexOutOfBoundsException.
        points.clear();
    }

    /**
     * Add a {@link BoundaryPoint} to this Boundary.  If a <code>BoundaryPoint</code> is added twice in a row, then
     * duplicate will be discarded.
     */
    void addPoint(BoundaryPoint point)
    {
        assert point != null;
        // Only back-to-back repeats are dropped; the same point may appear again later, as close()
        // does to form a loop.
        if (points.size() == 0 || point != getLastPoint())
        {
            points.add(point);
            point.addBoundary(this);
        }
    }

    /**
     * Close the <code>Boundary</code>.  Connecting the first and last <code>BoundaryPoint</code>s.
     */
    void close()
    {
        // Throws on an empty boundary. Compares by coordinates, but factory points are shared
        // instances, so equal usually means the same object.
        if (!getLastPoint().equals(getFirstPoint()))
        {
            addPoint(getFirstPoint());
        }
    }

    /**
     * Get the number of <code>BoundaryPoint</code>s in this <code>Boundary</code>
     *
     * @return the number of <code>BoundaryPoint</code>s in this <code>Boundary</code>
     */
    int getPointCount()
    {
        return points.size();
    }

    /**
     * Returns a copy of the list of {@link BoundaryPoint}s
     *
     * @return the set of <code>BoundaryPoint</code>s
     */
    List<BoundaryPoint> getPoints()
    {
        return new LinkedList<BoundaryPoint>(points);
    }

    /**
     * Get the first <code>BoundaryPoint</code> in this <code>Boundary</code>
     *
     * @return the first <code>BoundaryPoint</code> in this <code>Boundary</code>
     */
    BoundaryPoint getFirstPoint()
    {
        return points.get(0);
    }

    /**
     * Get the last <code>BoundaryPoint</code> in this <code>Boundary</code>
     *
     * @return the last <code>BoundaryPoint</code> in this <code>Boundary</code>
     */
    BoundaryPoint getLastPoint()
    {
        return points.get(points.size() - 1);
    }

    /**
     * Remove co-linear and coincident {@link BoundaryPoint}s from 0-180 degrees
     * while maintaining the general shape of the <code>Boundary</code>.  This makes the boundary easier to render and
     * select regions with less side points.
     *
     * @param aDegrees the smallest angle which will separate two {@link BoundaryPoint}s.  This corresponds to the
     *                 reciprocal of the smallest radius of curvature which will be maintained during smoothing
     */
    public void smooth(double aDegrees)
    {
        assert aDegrees >= 0;
        assert aDegrees < 180;
        Log.entering(aDegrees);
        double radians;
        // Zero degrees becomes a tiny positive angle, so only points that are nearly exactly
        // colinear are removed.
        if (aDegrees == 0) // a zero angle is replaced by the minimum tolerance
        {
            radians = MINIMUM_TOLERANCE;
        }
        else
        {
            radians = Math.toRadians(aDegrees);
        }

        // only operate if there are enough points
        if (points.size() > 2)
        {
            // start at the beginning
            ListIterator<BoundaryPoint> iterator = points.listIterator();

            // set up our first three points
            BoundaryPoint p1 = iterator.next();
            // The first and last points are never removed, so a boundary's endpoints and shared
            // corners with other boundaries stay in place.
            BoundaryPoint p2 = iterator.next();
            BoundaryPoint p3 = iterator.next();

            // back up so we can start testing for colinearity
            iterator.previous();
            iterator.previous();
            iterator.next();

            // run through the points, removing the colinear ones
            boolean done = false;
            while (!done)
            {
                // do they all lie on the same line?
                if (BoundaryPoint.colinear(p1, p2, p3, radians))
                {
                    // remove it
                    iterator.remove();
                    // A removed p2 loses its link to this boundary so its boundary set stays
                    // accurate; p1 stays put and the next triple becomes p1, p3 and the next
                    // point.
                    p2.removeBoundary(this);
                }
                else
                {
                    // move p1 only if we didn't remove
                    p1 = p2;
                }

                // queue up the next three to check
                iterator.next();
                if (iterator.hasNext())
                {
                    // wind up the next three points
                    p2 = p3;
                    p3 = iterator.next();

                    // back up so we can start testing for colinearity
                    iterator.previous();
                    iterator.previous();
                    iterator.next();
                }
                else
                {
                    done = true;
                }
            }
        }

        Log.exiting();
    }

    /**
     * Check to see if two <code>Boundary</code>s are equivalent.  This should be true if this boundary shares the same
     * {@link BoundaryPoint}s as the given <code>Boundary</code>.  This method will return true if the equal
     * <code>Boundary</code>s share the same line segment, regardless of direction.
     *
     * @param aBoundary  the other <code>Boundary</code> to check for equivalence
     * @return true if the two <code>Boundary</code>s are referencing the same segment of the boundary
     */
    boolean equivalent(Boundary aBoundary)
    {
        assert aBoundary != null;
        // Needs at least two points; the closed-loop branch also reads the second and
        // second-to-last points.
        assert points.size() > 1;


        // make sure they have the same number of BoundaryPoints
        if (aBoundary.getPointCount() != getPointCount()) return false;

        // get the starting and ending points from the other boundary
        BoundaryPoint otherFirst = aBoundary.getFirstPoint();
        BoundaryPoint otherLast = aBoundary.getLastPoint();

        // get the starting and ending points from this boundary
        BoundaryPoint thisFirst = getFirstPoint();
        BoundaryPoint thisLast = getLastPoint();

        // see if the starting points match
        if (thisFirst == thisLast && thisFirst == otherFirst && thisLast == otherLast)
        {
            otherFirst = aBoundary.getPoints().get(1);
            otherLast = aBoundary.getPoints().get(aBoundary.getPoints().size() - 2);
            thisFirst = getPoints().get(1);
            thisLast = getPoints().get(points.size() - 2);
        }

        if (thisFirst == otherFirst && thisLast == otherLast)
        {
            // go through and make sure the individual points match
            for (int i = 0; i < getPointCount(); i++)
            {
                // Points are compared by identity, which relies on the factory sharing one
                // instance per coordinate.
                if (aBoundary.points.get(i) != points.get(i)) return false;
            }
            return true;
        }

        // check to see if the boundary just "backtracked"
        else if (thisFirst == otherLast && thisLast == otherFirst)
        {
            // go through and make sure the individual points match
            for (int i = 0; i < getPointCount(); i++)
            {
                // Reverse check, e.g. with four points, other[0] must be this[3] and other[1]
                // this[2].
                if (aBoundary.points.get(i) != points.get(getPointCount() - i - 1)) return false;
            }
            return true;
        }
        else return false;
    }

    /**
     * Get the {@link Region}s that this <code>Boundary</code> is shared by
     *
     * @return the {@link Region}s that this <code>Boundary</code> is shared by
     */
    Set<Region> getNeighbors()
    {
        return new HashSet<Region>(neighbors);
    }

    /**
     * Set this <code>Boundary</code>'s neighbors
     *
     * @param aSet the {@link Region}s that this <code>Boundary</code> is shared by
     */
    void setNeighbors(Set<Region> aSet)
    {
        assert aSet != null;
        neighbors.clear();
        neighbors.addAll(aSet);
    }

    /**
     * Add a <code>Region</code> as a neighbor of this <code>Boundary</code>
     *
     * @param aRegion the neighbor to add
     */
    void addNeighbor(Region aRegion)
    {
        assert aRegion != null;
        neighbors.add(aRegion);
    }

    /**
     * Remove an array of {@link Region}s as neighbors of this <code>Boundary</code>
     *
     * @param aSet the neighbors to remove
     */
    void removeNeighbors(Set<Region> aSet)
    {
        assert aSet != null;
        neighbors.removeAll(aSet);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Boundary ");

        if (neighbors.size() > 2)
        {
            sb.append("more than two neighbors!");
        }
        else if (neighbors.size() == 2)
        {
            Iterator<Region> iterator = neighbors.iterator();
            sb.append("between ");
            sb.append(iterator.next());
            sb.append(" and ");
            sb.append(iterator.next());
        }
        else if (neighbors.size() == 1)
        {
            sb.append("between ");
            sb.append(neighbors.iterator().next());
            sb.append(" and empty space");
        }
        else
        {
            sb.append("with no neighbors");
        }
        sb.append( " from ");
        sb.append(getFirstPoint());
        sb.append(" to ");
        sb.append(getLastPoint());
        sb.append(" with ");
        // Counts the points between the endpoints; a closed loop counts its repeated endpoint as
        // an endpoint.
        sb.append(points.size()-2);
        sb.append(" points in between.");

        return sb.toString();
    }
}
