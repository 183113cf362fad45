package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.map.swing.Point;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class represents an area in the map.
 * 
 * It is a polygon with one or more {@link Boundary} objects as sides.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class Region implements MapShape {

    // A list of {@link Boundary} objects that make up this region - the order matters.
    private final List<Boundary> boundaries = new LinkedList<Boundary>();
    private Feature              owner;
    private Double               area;
    private Rectangle2D          bounds;

    /**
     * Create a region with the owning Feature
     *
     * @param owner the feature
     */
    public Region(Feature owner) {
        assert (owner != null);
        this.owner = owner;
    }

    /**
     * Get the geometrical feature this object represents
     * 
     * @return the owner
     */
    public Feature getOwner() {
        return owner;
    }

    /**
     * Delete this region from all of its boundaries' neighbor lists
     */
    public void delete() {
        // After delete, the owner is null and the boundaries stay listed on this region. Only the
        // boundaries stop pointing back to it.
        owner = null;
        for (Boundary b : boundaries) {
            b.removeNeighbor(this);
        }
    }

    /**
     * Set the feature that owns this region.
     * 
     * @param owner The owner to set.
     */
    public void setOwner(Feature owner) {
        this.owner = owner;
    }

    /**
     * Get the number of points in this shape.
     * 
     * @return an integer >= 0.
     */
    @Override
    public int getPointCount() {
        int total = 0;
        for (Boundary b : boundaries) {
            total += b.getPointCount();
        }
        return total;
    }

    /**
     * Get the point used to position textual information associated with this shape in the map.
     * 
     * @return the first point of the polygon.
     */
    @Override
    public Point getPosition() {
        // This throws when the region has no boundaries, because the point list is then empty.
        return getPoints().get(0);
    }

    /**
     * Get the bounding rectangle that contains this shape.
     * 
     * @return a two dimensional rectangle.
     */
    @Override
    public Rectangle2D getBounds() {
        if (bounds == null) {
            for (BoundaryPoint pt : getPoints()) {
                if (bounds == null) {
                    bounds = new Rectangle2D.Float(pt.getX(), pt.getY(), 0, 0);
                } else {
                    bounds.add(pt.getX(), pt.getY());
                }
            }
        }
        return bounds;
    }

    @Override
    public MapType getType() {
        return MapType.polygon;
    }

    /**
     * Assemble the list of boundary points into an ordered list of points.
     * 
     * @return a list of points that make up the region boundary.
     */
    @Override
    public List<BoundaryPoint> getPoints() {
        Log.entering();

        List<BoundaryPoint> allPoints = new ArrayList<BoundaryPoint>();

        // handle simple cases first.
        if (boundaries.size() == 0) {
            return Collections.emptyList();
        }

        if (boundaries.size() == 1) {
            // A single boundary is returned as is, so it is expected to be closed already.
            // setCorners checks this by asserting that its last point is its first.
            return boundaries.get(0).getPoints();
        }

        Iterator<Boundary> iter = boundaries.iterator();
        BoundaryPoint pt0 = boundaries.get(0).getFirstPoint();
        BoundaryPoint pt1 = boundaries.get(0).getLastPoint();
        BoundaryPoint pt2 = boundaries.get(1).getFirstPoint();
        BoundaryPoint pt3 = boundaries.get(1).getLastPoint();
        BoundaryPoint lastPoint = null;

        // get the starting point that's not shared with another boundary
        if ((pt0 == pt3) || (pt0 == pt2)) {
            lastPoint = pt1;
        } else if ((pt1 == pt3) || (pt1 == pt2)) {
            lastPoint = pt0;
        } else { // with two boundaries there must be at least one shared point.
            assert (false) : "boundaries not connected in region!";
        }
        BoundaryPoint startPoint = lastPoint;

        // make sure boundary points are in order, reverse as necessary
        for (Boundary b : boundaries) {
            // The outer loop only counts the boundaries. The real work uses b2 from the separate
            // iterator, which walks the list in the same order.
            Boundary b2 = iter.next();
            // A boundary stored in the opposite direction is walked backwards. The shared point is
            // added by only one of the two boundaries, so it never appears twice. For example,
            // boundaries of 3 and 4 points give 2 + 3 = 5 distinct points before the list is
            // closed.
            if (b2.getFirstPoint() == lastPoint) {
                List<BoundaryPoint> boundPoints = b2.getPoints();
                for (int i = 0; i < boundPoints.size() - 1; i++) {
                    allPoints.add(boundPoints.get(i));
                }
                lastPoint = b2.getLastPoint();
            } else if (b2.getLastPoint() == lastPoint) {
                List<BoundaryPoint> boundPoints = b2.getPoints();
                for (int i = boundPoints.size() - 1; i >= 1; i--) {
                    allPoints.add(boundPoints.get(i));
                }

                lastPoint = b2.getFirstPoint();
            } else {
                assert (false) : "boundaries not connected in region!";
            }
        }

        // make sure points are connected
        allPoints.add(allPoints.get(0));
        assert (startPoint.equals(lastPoint));
        assert (allPoints.get(0).equals(allPoints.get(allPoints.size() - 1)));
        Log.exiting(allPoints);
        return allPoints;
    }

    /**
     * Mark the points of this single-boundary region as corners where the neighboring boundary changes.
     * If no corner is found, the first point is marked as a corner.
     */
    void setCorners() {
        assert (boundaries.size() == 1);
        Log.entering();
        List<BoundaryPoint> allPoints = getPoints();
        boolean foundCorner = false;
        Boundary boundary = boundaries.get(0);
        assert (allPoints.get(allPoints.size() - 1) == allPoints.get(0));
        // the list is closed, so the point before the first one is the second to last
        BoundaryPoint prev = allPoints.get(allPoints.size() - 2);
        for (int i = 0; i < allPoints.size() - 1; i++) {
            BoundaryPoint current = allPoints.get(i);
            BoundaryPoint next = allPoints.get(i + 1);
            boolean prevCorner = prev.isCorner();
            boolean currentCorner = current.isCorner();
            boolean nextCorner = next.isCorner();
            if (!currentCorner) {
                Boundary prevOther = prev.getOtherBoundary(boundary);
                Boundary currentOther = current.getOtherBoundary(boundary);
                Boundary nextOther = next.getOtherBoundary(boundary);
                // a change of the neighboring boundary around this point
                if (currentOther != null && (prevOther != currentOther || currentOther != nextOther)) {
                    if (prevCorner && currentOther == nextOther) {
                        if (!prev.getBoundaries().contains(currentOther)) {
                            current.setCorner(true);
                        }
                        foundCorner = true;
                    } else if (nextCorner && currentOther == prevOther) {
                        if (!next.getBoundaries().contains(currentOther)) {
                            current.setCorner(true);
                        }
                        foundCorner = true;
                    } else if (prevCorner && nextCorner) {
                        if (!next.getBoundaries().contains(currentOther)
                                || !prev.getBoundaries().contains(currentOther)) {
                            current.setCorner(true);
                        }
                        foundCorner = true;
                    } else {
                        foundCorner = true;
                        current.setCorner(true);
                    }
                }
            } else {
                foundCorner = true;
            }
            prev = current;
        }
        // With no corner at all, for example an island with one neighbour all round, the first
        // point is forced to be a corner. Without it, splitOnCorners would have no place to cut
        // the ring.
        if (!foundCorner) {
            allPoints.get(0).setCorner(true);
        }
        Log.exiting();
    }

    /**
     * The boundaries of 'this' region are replaced by new boundaries split at the corner points.
     * 
     * N.B. Assumes there is more than one boundary point in the region. The current boundaries
     * of this region are cleared and replaced by the new ones.
     * 
     * @throws InterruptedException if the current thread is interrupted
     */
    void splitOnCorners() throws InterruptedException {

        Log.entering();
        List<BoundaryPoint> allPoints = getPoints();
        int firstCorner = findFirstCorner();

        // The allPoints list has been appended to by adding a copy of the first point at the end
        //      this is why the end of the list == allPoints.get(0)
        if (firstCorner != 0) {
            List<BoundaryPoint> tmp = new ArrayList<BoundaryPoint>(allPoints.size());
            tmp.addAll(allPoints.subList(firstCorner, allPoints.size() - 1));
            tmp.addAll(allPoints.subList(0, firstCorner));
            tmp.add(allPoints.get(firstCorner));
            assert (tmp.size() == allPoints.size());
            assert (tmp.get(0).isCorner());
            assert (tmp.get(allPoints.size() - 1).isCorner());
            allPoints = tmp;
        }

        // first remove the current region from each of it's boundaries
        // region will be reassigned to the pieces we're going to create
        for (Boundary boundsToRemove : boundaries) {
            // Interruption is checked before each step. If it triggers after the clear, the region
            // is left with only part of its new boundaries.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            boundsToRemove.removeNeighbor(this);
        }
        boundaries.clear();

        // split the current region along it's corners into new boundaries, adding them to this region.
        Boundary currentBoundary = new Boundary();
        currentBoundary.addPoint(allPoints.get(0));
        // A new boundary is cut at every corner, and the corner point is shared by the piece that
        // ends there and the piece that starts there. The loop stops before the closing entry,
        // which is added after it.
        for (int i = 1; i < allPoints.size() - 1; i++) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            BoundaryPoint p = allPoints.get(i);
            currentBoundary.addPoint(p);
            if (p.isCorner()) {
                // addBoundary may swap this piece for an equivalent boundary that already starts
                // at the same point. It also deletes the piece it was given, so the pieces it
                // keeps are the ones that get neighbours set below.
                addBoundary(currentBoundary);
                currentBoundary = new Boundary();
                currentBoundary.addPoint(p);
            }
        }
        currentBoundary.addPoint(allPoints.get(allPoints.size() - 1));

        addBoundary(currentBoundary);

        // and set the neighboring regions of the boundaries we created
        for (Boundary newBound : boundaries) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            BoundaryPoint startPoint = newBound.getFirstPoint();
            BoundaryPoint endPoint = newBound.getLastPoint();
            // if there are more than two points then we can just inspect the neighboring point of the idx == 1
            if (newBound.getPointCount() > 2) {
                newBound.setNeighbors(getBoundaryRegionSet((newBound.getPoints().get(1)).getBoundaries()));
            } else { // there are only two points
                if (startPoint.equals(endPoint)) {
                    assert (false) : "Only two points and they are the same - can this happen?";
                    //TODO this is temp, and probably wrong.
                    Set<Region> tmp = new HashSet<Region>();
                    tmp.add(this);
                    newBound.setNeighbors(tmp);
                } else { // need to find the shared region, which is different
                    Set<Boundary> bounds1 = startPoint.getBoundaries();
                    Set<Boundary> bounds2 = endPoint.getBoundaries();
                    // For a two point piece, the only boundaries that can border it are those
                    // holding both end points.
                    Set<Boundary> boundSet = new HashSet<Boundary>(bounds1);
                    boundSet.retainAll(bounds2);

                    newBound.setNeighbors(getBoundaryRegionSet(boundSet));
                }
            }
        }
        Log.exiting();
    }
    /**
     * Build a set of regions that are neighbors based on a set of boundaries.
     * 
     * N.B. that the neighborset (frompoint.getBoundaries()) is limited by the fact that the regions and their neighbors are initially 
     * created based on the shapefile. It doesn't have a chance to reflect the class demarcations. Therefore if one starts a long boundary with that set there is the 
     * chance that one can jump the boundary to another region and get it back again (like these neighbors are the same region on the other side of the boundary) .
     * If the set just has one boundary, then the two points must be in the same region. Its neighbors will not have the issue described above.
     * 
     * @param boundSet a non-empty set of boundaries
     * @return the regions neighboring any of the boundaries
     */
    private HashSet<Region> getBoundaryRegionSet(Set<Boundary> boundSet) {
        assert (boundSet != null);
        assert (boundSet.size() > 0);

        Log.entering(boundSet);
        HashSet<Region> regionSet = new HashSet<Region>();
        for (Boundary b : boundSet) {
            regionSet.addAll(b.getNeighbors());
        }
        assert (regionSet.size() > 0);
        Log.exiting(regionSet);
        return regionSet;
    }

    /**
     * Look through the points for the first one that is a corner and return it index.
     * 
     * 
     * @return an index >=0, zero if there is no corner.
     * 
     */
    private int findFirstCorner() {
        Log.entering();
        List<BoundaryPoint> allPoints = getPoints();
        for (int i = 0; i < allPoints.size(); i++) {
            if (allPoints.get(i).isCorner()) {
                Log.exiting(i);
                return i;
            }
        }
        Log.exiting(0);
        return 0;
    }

    /**
     * Add a boundary to the end of this region, reusing an equivalent existing boundary if there is one.
     * 
     * @param b the boundary to add
     */
    void addBoundary(Boundary b) {
        Log.entering(b);
        assert (b != null);
        assert (b.getPointCount() > 0);
        assert (connected(b));

        Boundary boundary = b; // rename arg for doc clarity

        // Match any boundaries that start from the first point, as those should share neighbors.
        BoundaryPoint start = boundary.getFirstPoint();
        // An equivalent boundary that already starts at the same point is reused, and the new copy
        // is deleted. This lets adjacent regions share one Boundary object and so share its
        // neighbour set.
        for (Boundary toCheck : start.getBoundaries()) {
            if (toCheck != b && toCheck.equivalent(boundary)) {
                boundary = toCheck;
                b.delete();
                break;
            }
        }

        // A boundary that comes straight after itself is removed rather than added twice, because
        // going along an edge and then back encloses nothing.
        if (boundaries.size() > 0 && boundaries.get(boundaries.size() - 1) == boundary) {
            boundaries.remove(boundary); // the same boundary twice in a row cancels out
        } else {
            boundaries.add(boundary);
        }
        boundary.addNeighbor(this);
        Log.exiting();
    }

    /**
     * Check to see if the boundary is connected to the end of the chain of boundaries in the list
     * 
     * @param boundary the boundary to check
     * @return true if the boundary can be appended
     */
    private boolean connected(Boundary boundary) {
        if (boundaries.size() == 0) { // nothing added yet so there isn't any problem
            return true;
        }

        // find the current starting and ending points
        BoundaryPoint pt0 = boundaries.get(0).getFirstPoint();
        BoundaryPoint pt1 = boundaries.get(0).getLastPoint();
        BoundaryPoint pt2 = null;
        BoundaryPoint pt3 = null;
        if (boundaries.size() == 1) { // if there is only one set, then compare the start point with the end point of the new one.
            pt2 = boundary.getFirstPoint();
            pt3 = boundary.getLastPoint();
        } else {
            pt2 = boundaries.get(1).getFirstPoint();
            pt3 = boundaries.get(1).getLastPoint();
        }

        BoundaryPoint start = null;

        // get the starting point of the chain - the point of the first boundary that is not shared with the second
        if ((pt0 == pt3) || (pt0 == pt2)) {
            start = pt1;
        } else if ((pt1 == pt3) || (pt1 == pt2)) {
            start = pt0;
        } else { // with new boundaries there needs to be at least one shared point
            return false;
        }

        // trace the boundaries to find the final one in the list that does not match the start at the beginning...
        for (Boundary p : boundaries) {
            if (start == p.getFirstPoint()) {
                start = p.getLastPoint();
            } else if (start == p.getLastPoint()) {
                start = p.getFirstPoint();
            } else { // the chain is broken somewhere
                return false;
            }
        }

        // see if the new boundary is connected to the last point - cannot move on if its not.        
        return boundary.getFirstPoint() == start || boundary.getLastPoint() == start;
    }

    /**
     * Get the area of the region.
     * 
     * @return a non-negative double.
     */
    double getArea() {

        Log.entering();
        if (area == null) {
            List<BoundaryPoint> points = getPoints();
            // Fewer than three entries cannot enclose any area. This also covers the empty list
            // returned when there are no boundaries.
            if (points.size() < 3) {
                area = 0.0;
            } else {
                // sum the signed areas of the triangles fanning out from the first point
                double sum = 0;
                BoundaryPoint p1 = points.get(0);
                BoundaryPoint p2 = points.get(1);
                // Triangles fan out from point 0. The loop stops before the closing duplicate,
                // which would only add a zero area triangle. The absolute value is taken, so ring
                // direction does not matter. The result is cached and not cleared when the
                // boundaries change, and the same is true of bounds.
                for (int j = 2; j < points.size() - 1; j++) {
                    BoundaryPoint p3 = points.get(j);
                    sum += BoundaryPoint.signedArea(p1, p2, p3);
                    p2 = p3;
                }
                area = Math.abs(sum);
            }
        }
        Log.exiting(area);
        return area;
    }

    /**
     * Does this region have neighbors?
     * 
     * @return true if it has touches other regions, false otherwise.
     */
    public boolean hasNeighbors() {
        boolean hasNeighbors = false;
        for (Boundary b : boundaries) {
            // Every boundary of this region lists the region itself, so only a count above one
            // shows another region.
            if (b.getNeighbors().size() > 1) { // there is always always going to be one for this region
                hasNeighbors = true;
            }
        }
        return hasNeighbors;
    }

    /**
     * Get the list of boundaries that make up this region.
     * 
     * @return a list of boundaries.
     */
    public List<Boundary> getBoundaries() {
        return boundaries;
    }

    /**
     * Merge a set of regions using a common boundary.
     * 
     * @param feature the feature owning the new regions
     * 
     * @param regionsToMerge the regions to merge; they are deleted afterwards
     * 
     * @return a list of newly created regions.
     */
    public static List<Region> merge(Feature feature, Set<Region> regionsToMerge) {
        List<Region> regions = new LinkedList<Region>();
        Set<Boundary> allboundaries = new HashSet<Boundary>();
        // first, collect all the boundaries for all the specified regions
        for (Region region : regionsToMerge) {
            allboundaries.addAll(region.getBoundaries());
        }
        // then figure out which ones are shared - these cannot be part of the new regions.
        Set<Boundary> sharedBoundaries = new HashSet<Boundary>();
        Set<Boundary> seenBoundaries = new HashSet<Boundary>();
        // A shared boundary here is one that belongs to two or more of the regions being merged.
        // Only those are removed. With a single region, none are removed and the region is rebuilt.
        for (Region region : regionsToMerge) {
            for (Boundary rb : new HashSet<Boundary>(region.getBoundaries())) {
                if (!seenBoundaries.add(rb)) {
                    sharedBoundaries.add(rb);
                }
            }
        }
        // then remove them from the working set
        allboundaries.removeAll(sharedBoundaries);
        // finally, do the merge.
        while (!allboundaries.isEmpty()) { // each iteration creates a separate region until done
            Boundary b = allboundaries.iterator().next(); // get an arbitrary boundary
            allboundaries.remove(b);
            Region r = new Region(feature);
            r.addBoundary(b); // add it to the region
            regions.add(r); // store it so it can be returned later.

            // now trace end-to-end line to add to this pending region
            BoundaryPoint orig = b.getFirstPoint();
            BoundaryPoint current = b.getLastPoint(); // start the inspection with this point. update it each iteration.
            // Follow the remaining boundaries end to end until the ring comes back to where it
            // started. Each boundary found is taken out of the working set, so every boundary is
            // used at most once.
            while (current != orig) {
                Set<Boundary> currentBoundaries = current.getBoundaries();
                boolean found = false;
                Iterator<Boundary> iter = currentBoundaries.iterator();
                while (!found && iter.hasNext()) {
                    b = iter.next();
                    if (allboundaries.contains(b)) {
                        found = true;
                        allboundaries.remove(b); // its a new boundary, remove it from tracking
                        r.addBoundary(b); // add it to the region
                        // now reset the current point to the other boundary, keep moving
                        BoundaryPoint first = b.getFirstPoint();
                        BoundaryPoint last = b.getLastPoint();
                        if (first == current) {
                            current = last;
                        } else {
                            current = first;
                        }
                    }
                }
                // A dead end means the remaining boundaries do not form closed rings. The partial
                // region stays in the result.
                if (!found) {
                    assert (false); // error, there is garbage - something is wrong with the topology
                    break;
                }
            }
        }

        // finally, delete the old regions
        for (Region region : regionsToMerge) {
            region.delete();
        }
        return regions;
    }
}
