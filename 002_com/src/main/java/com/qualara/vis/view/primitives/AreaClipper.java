package com.qualara.vis.view.primitives;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SMath;

import java.awt.Point;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Clips polygon boundaries to the four-sided cell.  Rows containing NaN coordinates delimit separate polygon
 * rings; each ring is clipped on its own.
 */
public final class AreaClipper extends Clipper {

    /**
     * Takes a PointArray containing one or more polygon boundaries and returns a Boundary containing all the clipped
     * boundaries.
     * @param points is a PointArray containing the original polygon boundaries, separated by rows containing NaN
     */
    public synchronized Boundary clip(PointArray points) {
        Boundary result = new Boundary();
        Boundary segmentedPolygons = new Boundary();
        // Split into nice clean polygons (no interior NaNs)
        for(int i = 0; i < points.length(); i++) {
            float x = points.get(0, i);
            float y = points.get(1, i);
            if (!Float.isNaN(x) && !Float.isNaN(y))
                segmentedPolygons.addToSegment( points.getRow(i) );
            else
                segmentedPolygons.endSegment();
        }
        segmentedPolygons.endSegment();
        // Clip each polygon separately
        for(int i = 0; i < segmentedPolygons.size(); i++) {
            // A NaN at the first row, at the last row or in two rows in a row may end an empty
            // segment, so every segment handed on here is assumed to hold points.
            PointArray input = (PointArray)segmentedPolygons.getPoints().get(i);
            Boundary clippedRing = clipSplit( input );
            result.addAll( clippedRing.getPoints() );
        }
        return result;
    }

    /*
     * Walks around the ring edge by edge, keeping the parts inside the cell and adding the points where edges cross
     * the cell bounds or turn around its corners.
     */
    private Boundary clipSplit(PointArray points) {
        int nPts = points.length();

        // Starts from the last point so that the first edge closes the ring from the last point
        // back to the first.
        float[] other = points.getRow(nPts-1);
        float maxX = (float)cellBounds.getMaxX();
        float minX = (float)cellBounds.getMinX();
        float maxY = (float)cellBounds.getMaxY();
        float minY = (float)cellBounds.getMinY();
        List myPoints = new LinkedList();

        // Go around boundary finding intersections/tangents and building boundary.
        for(int i = 0; i < nPts; i++) {
            float[] curr = points.getRow(i);
            float[] deltas = computeDeltas(other, curr);
            // In and out bounds depend on the direction of travel. When an edge has no extent on
            // an axis, its position beyond the max bound decides which way it is treated.
            float xIn = isPositive(deltas[0], other[0], maxX) ? minX : maxX;
            float xOut = isPositive(deltas[0], other[0], maxX) ? maxX : minX;
            float yIn = isPositive(deltas[1], other[1], maxY) ? minY : maxY;
            float yOut = isPositive(deltas[1], other[1], maxY) ? maxY : minY;
            // t values are fractions along the edge from other (t=0) to curr (t=1). tOut1 and
            // tOut2 are the first and last exits from the cell's x and y ranges.
            float tOutX = findTOut(other[0], deltas[0], xOut, minX, maxX);
            float tOutY = findTOut(other[1], deltas[1], yOut, minY, maxY);
            float tOut1 = Math.min(tOutX, tOutY);
            float tOut2 = Math.max(tOutX, tOutY);

            // Decide how to break the line
            if (tOut2 > 0) {
                float tInX = findTIn(deltas[0], xIn, other[0]);
                float tInY = findTIn(deltas[1], yIn, other[1]);
                float tIn2 = Math.max(tInX, tInY);
                // The edge leaves one range before it has entered the other, so it passes beside a
                // corner. The point added is pinned onto the cell bounds.
                if (tOut1 < tIn2) {  // Edge misses the cell interior
                    if (0 < tOut1 && tOut1 <= 1) {
                        if(tInX < tInY) {
                            float[] newRow = interpolateRow(other, tInX, deltas);
                            newRow[0] = xOut;
                            newRow[1] = yIn;
                            myPoints.add(newRow);
                        } else {
                            float[] newRow = interpolateRow(other, tInY, deltas);
                            newRow[0] = xIn;
                            newRow[1] = yOut;
                            myPoints.add(newRow);
                        }
                    }
                } else { // Edge passes through the cell interior
                    if (0 < tOut1 && tIn2 <= 1) {
                        if(0 < tIn2) {
                            // Edge starts outside: add the point where it enters the cell.
                            float[] crossIn = null;
                            if(tInX > tInY) {
                                crossIn = interpolateRow(other, tInX, deltas);
                            } else {
                                crossIn = interpolateRow(other, tInY, deltas);
                            }
                            myPoints.add(crossIn);
                        }
                        // An edge that stays inside past t=1 ends inside, so its end point is kept
                        // as it is.
                        if(1 > tOut1) { // boundary ends outside cell
                            float[] crossOut = null;
                            if(tOutX < tOutY) {
                                crossOut = interpolateRow(other, tOutX, deltas);
                            } else {
                                crossOut = interpolateRow(other, tOutY, deltas);
                            }
                            myPoints.add(crossOut);
                        } else {
                            myPoints.add(curr);
                        }
                    }
                }
                // The edge ends past the far corner, so that corner is added to keep the ring
                // closed around the outside of the cell.
                if (0 < tOut2 && tOut2 <= 1) { // Terminated outside cell: add the corner point
                    float[] crossAt = interpolateRow(other, tOut2, deltas);
                    crossAt[0] = xOut;
                    crossAt[1] = yOut;
                    myPoints.add(crossAt);
                }
            }

            other = curr;
        }
        // Clipped parts of the ring that fold back along a bound would leave zero-area spikes, so
        // these are removed before points are inserted and edges are chained.
        removeDegenerateEdges(myPoints);
        myPoints = insertPointsForCoincidingEdges(myPoints);

        return copyIntoBoundary(myPoints);
    }

    /**
     * Adds extra points where edges lying along the same cell bound overlap, so that every edge along a cell bound
     * passes through all the points on that bound lying between its ends.
     */
    private List insertPointsForCoincidingEdges(List edges) {
        // With fewer than two points there are no edges to compare.
        if (edges.size() < 2)
            return edges;
        Comparator comparator = new RowComparator();

        // For each cell bound, a TreeSet of the end points of the edges lying along it.
        Set[] pointSets = { new TreeSet(comparator),
                            new TreeSet(comparator),
                            new TreeSet(comparator),
                            new TreeSet(comparator), };
        float[] curr = (float[])edges.get(edges.size()-1);
        for(Iterator edgeIter = edges.iterator(); edgeIter.hasNext();) {
            float[] newRow = (float[])edgeIter.next();
            // getDirection returns plus or minus 1..4 along a bound and 5 otherwise, so after abs
            // and -1 only indices 0..3 reach the sets.
            int direction = Math.abs(getDirection(curr, newRow)) - 1;
            if (direction < 4) { // indeed, coinciding along a cell edge.
                pointSets[direction].add(curr);
                pointSets[direction].add(newRow);
            }
            curr = newRow;
        }

        // Copy the points, inserting all points lying on the same cell bound between each edge's ends.
        List madePointSets = new LinkedList();
        curr = (float[])edges.get(edges.size()-1);
        for(Iterator edgeIter = edges.iterator(); edgeIter.hasNext();) {
            float[] newRow = (float[])edgeIter.next();
            int direction = getDirection(curr, newRow);
            int set = Math.abs(direction) - 1;
            if (set < 4) { // indeed, coinciding along a cell edge.
                Set pointSet = pointSets[set];
                LinkedList intermediate = new LinkedList();

                // Insert all coinciding points along this edge, in proper order.
                for(Iterator pointIter = pointSet.iterator(); pointIter.hasNext();) {
                    float[] ptRow = (float[])pointIter.next();
                    int beforeCurr = comparator.compare(ptRow, curr);
                    int beforeNext = comparator.compare(ptRow, newRow);
                    // A product at or below zero means the point lies between the edge's ends by
                    // x-then-y order, or is one of them.
                    if (beforeCurr*beforeNext <= 0)
                        intermediate.add(ptRow);
                }
                // The set is in ascending order, so an edge with a positive direction, which runs
                // the other way, needs the points reversed.
                if (direction > 0)
                    Collections.reverse(intermediate);
                intermediate.removeFirst(); // drop the start point, which is already in the list
                madePointSets.addAll(intermediate);
            } else
                madePointSets.add(newRow);
            curr = newRow;
        }

        return madePointSets;
    }

    /**
     * Copies the list of rows computed above into a Boundary.  Pairs of edges along a cell bound that run over the
     * same points in opposite directions cancel out, and the remaining edges are chained together into rings.
     */
    private Boundary copyIntoBoundary(List edges) {
        Boundary result = new Boundary();

        // Two or fewer points cannot make a ring, so only an empty segment is recorded.
        if (edges.size() <= 2) {
            result.endSegment();
        } else {
            List edgeList = new LinkedList();
            Comparator comparator = new RowComparator();

            // Each Point holds the indices of an edge's start and end rows. The first edge closes
            // the ring from the last row back to row 0.
            edgeList.add( new Point(edges.size()-1,0) );
            for(int i = 0; i < edges.size()-1; i++)
                edgeList.add( new Point(i, i+1) );

            {
                // remove any edge lying along a cell boundary that is cancelled by an edge running the other way
                List coincidingEdges = new LinkedList();
                for (Iterator indexIter = edgeList.iterator(); indexIter.hasNext();) {
                    Point indices = (Point)indexIter.next();
                    float[] start = (float[]) edges.get(indices.x);
                    float[] end = (float[]) edges.get(indices.y);
                    if (getDirection(start, end) != 5) { // along the boundary
                        for (Iterator startIndexIter = edgeList.iterator(); startIndexIter.hasNext();) {
                            Point startIndexName = (Point) startIndexIter.next();
                            float[] currStart = (float[]) edges.get(startIndexName.x);
                            float[] currEnd = (float[]) edges.get(startIndexName.y);
                            // The matching edge runs the same points in reverse, so the pair is
                            // removed together.
                            if (comparator.compare(start, currEnd) == 0 &&
                                    comparator.compare(end, currStart) == 0) {
                                coincidingEdges.add(startIndexName);
                                coincidingEdges.add(indices);
                                break;
                            }
                        }

                    }
                }
                edgeList.removeAll(coincidingEdges);
            }

            // Chain the remaining edges into rings, each edge starting where the previous one ended.
            {
                while(edgeList.size() > 0) {
                    float[] lastStart = null;
                    for (Iterator thisIter = edgeList.iterator(); thisIter.hasNext();) {
                        Point indices = (Point)thisIter.next();
                        // Skips ahead to an edge that starts where the last one ended. If none
                        // remains in this pass, the condition below fails and the edge is left for
                        // a later pass.
                        while(lastStart != null &&
                                comparator.compare(lastStart, edges.get(indices.x)) != 0 &&
                                thisIter.hasNext()) {
                            indices = (Point)thisIter.next();
                        }
                        if (lastStart == null ||
                                comparator.compare(lastStart, edges.get(indices.x)) == 0) {
                            thisIter.remove();
                            result.addToSegment( (float[])edges.get(indices.x) );
                            lastStart = (float[])edges.get(indices.y);
                            result.addToSegment( lastStart );
                        }
                    }
                    // Each pass of the outer loop ends one ring.
                    result.endSegment();
                }
            }
        }
        return result;
    }

    // remove any adjacent edges lying along a cell boundary that cancel each other out.
    private void removeDegenerateEdges(List edges) {
        int index = findEdgeToCancel(edges);
        while (index >= 0) {
            edges.remove(index);
            index = findEdgeToCancel(edges);
        }
    }

    /**
     * Looks for two edges in a row whose directions are opposite along the same bound, wrapping
     * round from the end of the list to the start.
     */
    private int findEdgeToCancel(List edges) {
        if (edges.size() > 1) {
            float[] nextCurr = (float[]) edges.get(edges.size() - 1);
            float[] curr = (float[]) edges.get(edges.size() - 2);
            int nextDirection = getDirection(curr, nextCurr);
            for (int i = 0; i < edges.size(); i++) {
                float[] next = (float[]) edges.get(i);
                int direction = getDirection(nextCurr, next);
                if (direction + nextDirection == 0)
                    return (edges.size() + i - 1) % edges.size(); // move back to find edge to delete
                curr = nextCurr;
                nextCurr = next;
                nextDirection = direction;
            }
        }
        return -1;
    }

    // Returns which cell bound the line from curr to next lies along:
    //      1 for minX, 2 for maxX, 3 for minY, 4 for maxY,
    // negated when the line goes towards increasing y (for the x bounds) or increasing x (for the y bounds).
    // If the line is not along a boundary at all, it returns 5.
    private int getDirection(float[] curr, float[] next) {
        if (SMath.equals(next[0], curr[0])) { // vertical
            if (SMath.lessThanEqual(next[0], cellBounds.getMinX())) {
                if (next[1] > curr[1])
                    return -1;
                else
                    return 1;
            } else if (SMath.greaterThanEqual(next[0], cellBounds.getMaxX())) {
                if (next[1] > curr[1])
                    return -2;
                else
                    return 2;
            }
        } else if (SMath.equals(next[1], curr[1])) { // horizontal
            if (SMath.lessThanEqual(next[1], cellBounds.getMinY())) {
                if (next[0] > curr[0])
                    return -3;
                else
                    return 3;
            } else if (SMath.greaterThanEqual(next[1], cellBounds.getMaxY())) {
                if (next[0] > curr[0])
                    return -4;
                else
                    return 4;
            }
        }
        return 5;   // if not "along a boundary"
    }

    private float[] interpolateRow(float[] a, float t, float[] deltas) {
        float[] row = new float[a.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = a[i] + t*deltas[i];
        }
        return row;
    }

    private float[] computeDeltas(float[] p0, float[] p1) {
        float[] deltas = new float[p1.length];
        for (int i = 0; i < p1.length; i++) {
            deltas[i] = p1[i] - p0[i];
        }
        return deltas;
    }

    private float findTIn(float dv, float vIn, float v) {
        if (dv != 0) {
            return (vIn - v)/dv;
        }
        return Float.NEGATIVE_INFINITY;
    }

    private float findTOut(float v, float dv, float vOut, float min, float max) {
        if (dv != 0) {
            return (vOut - v)/dv;
        }
        if (v <= max && min <= v) { // inside
            return Float.POSITIVE_INFINITY;
        }
        return Float.NEGATIVE_INFINITY;
    }

    private boolean isPositive(float dv, float v, float limit) {
        // Counts as positive when moving towards larger values, or when an edge with no extent on
        // this axis lies beyond the limit.
        return dv > 0 || (dv==0 && v > limit);
    }

    // Orders rows by x, then by y
    private static class RowComparator implements Comparator {
        public int compare(Object o1, Object o2) {

            float[] first = (float[]) o1;
            float[] second = (float[]) o2;

            int xCompare = Float.compare(first[0], second[0]);
            if (xCompare != 0)
                return xCompare;
            return Float.compare(first[1], second[1]);
        }
    }
}
