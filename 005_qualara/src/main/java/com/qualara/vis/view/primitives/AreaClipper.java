/*
 * Clips polygon outlines, given as rows holding x, y and any further values, to the rectangle in
 * cellBounds. clip splits the input at rows with a NaN x or y and clips each piece as a closed
 * ring with a Liang-Barsky pass in clipSplit. Each clipped ring then goes through three steps in
 * order: back-and-forth turns along a cell side are removed, side edges are split so that
 * overlapping ones share endpoints, and exactly reversed side edges are dropped before the
 * remaining edges are chained into segments. All segments from all pieces end up in one Boundary.
 */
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

final public class AreaClipper extends Clipper {

    /**
     * Rows with a NaN x or y end the current piece and are not kept, so each run of valid rows
     * becomes its own ring; the final endSegment closes the last run before every piece is clipped
     * and its segments appended to the result.
     */
    @Override
    public synchronized Boundary clip(PointArray data) {
        Boundary result = new Boundary();
        Boundary split = new Boundary();
        for (int i = 0; i < data.length(); i++) {
            float x = data.get(0, i);
            float y = data.get(1, i);

            if (Float.isNaN(x) || Float.isNaN(y)) {
                split.endSegment();
            } else
                split.addToSegment(data.getRow(i));

        }
        split.endSegment();
        for (int i = 0; i < split.size(); i++)
            result.addAll(clipSplit((PointArray)split.getPoints().get(i)).getPoints());

        return result;
    }

    // Liang-Barsky Parametric Area Clipping

    private Boundary clipSplit(PointArray data) {
        int length = data.length();
        // Starting currentRow at the last row makes the first edge the closing edge from the last
        // row back to the first, so the piece is treated as a closed ring.
        float[] currentRow = data.getRow(length - 1);
        float left, right, top, bottom;
        float tInX, tInY, tOutX, tOutY, tIn, tOut, tMaxOut;

        // left and right hold the maximum and minimum x, and top and bottom the maximum and
        // minimum y; the entry and exit choices below depend on that pairing.
        left = (float)(cellBounds.getMaxX());
        right = (float)(cellBounds.getMinX());
        top = (float)(cellBounds.getMaxY());
        bottom = (float)(cellBounds.getMinY());

        List resultSeq = new LinkedList();

        for (int i=0; i<length; i++) {
            float[] newRow = data.getRow(i);
            float[] deltas = computeDeltas(currentRow, newRow);

            float x0 = currentRow[0];
            float y0 = currentRow[1];
            float dx = deltas[0];
            float dy = deltas[1];

            // Pick the entering and leaving boundaries of the cell for this edge.
            float xIn = isPositive(dx, x0, left) ? right : left;
            float xOut = isPositive(dx, x0, left) ? left : right;
            float yIn = isPositive(dy, y0, top ) ? bottom : top;
            float yOut = isPositive(dy, y0, top) ? top : bottom;

            // tOutX and tOutY are where the edge reaches the exit line on each axis; the smaller,
            // tOut, is where it leaves the cell and the larger, tMaxOut, is where it passes the
            // far corner, and a tMaxOut that is not positive means the edge adds nothing.
            tOutX = tOutF(x0, dx, xOut, right, left);
            tOutY = tOutF(y0, dy, yOut, bottom, top);
            tOut = Math.min(tOutX, tOutY);
            tMaxOut = Math.max(tOutX, tOutY);

            if (tMaxOut > 0) {
                tInX = tInF(x0, dx, xIn);
                tInY = tInF(y0, dy, yIn);
                tIn = Math.max(tInX, tInY);

                if (tOut < tIn) {
                    // The edge misses the cell; keep the corner it passes.
                    if (tOut > 0 && tOut <= 1) {
                        // The corner takes the exit value of the axis entered first and the entry
                        // value of the other; its remaining values come from the point where the
                        // edge crosses that entry line.
                        if (tInX < tInY) {
                            float[] newXInOutRow = interpolateRow(currentRow, tInX, deltas);
                            newXInOutRow[0] = xOut;
                            newXInOutRow[1] = yIn;
                            resultSeq.add(newXInOutRow);

                        } else {
                            float[] newYInOutRow = interpolateRow(currentRow, tInY, deltas);
                            newYInOutRow[0] = xIn;
                            newYInOutRow[1] = yOut;
                            resultSeq.add(newYInOutRow);
                        }
                    }
                } else if (tOut > 0 && tIn <= 1) {
                    // Part of the edge lies inside the cell; add its entry and exit points.

                    if (tIn > 0) {
                        // With x and y in 0..10, the edge from (-5,5) to (5,5) gives tInX 0.5,
                        // tInY negative infinity and tOutX 1.5, so the entry point (0,5) is added
                        // here and, since tOut is not below 1, the end row (5,5) follows.
                        if (tInX > tInY)
                            resultSeq.add(interpolateRow(currentRow, tInX, deltas));
                        else
                            resultSeq.add(interpolateRow(currentRow, tInY, deltas));
                    }

                    if (1 > tOut) {
                        if (tOutX < tOutY)
                            resultSeq.add(interpolateRow(currentRow, tOutX, deltas));
                        else
                            resultSeq.add(interpolateRow(currentRow, tOutY, deltas));
                    } else {
                        resultSeq.add(newRow);
                    }
                }

                if (tMaxOut > 0 && tMaxOut <= 1) {
                    // The edge leaves through the far corner region; add that corner.

                    float[] newXYOutRow = interpolateRow(currentRow, tMaxOut, deltas);
                    newXYOutRow[0] = xOut;
                    newXYOutRow[1] = yOut;
                    resultSeq.add(newXYOutRow);
                }
            }

            currentRow = newRow;
        }

        // Removes the turning point wherever two consecutive edges run opposite ways along the
        // same cell side.
        removeDegenerateEdges(resultSeq);

        // Splitting side edges at every point known on that side lets copyIntoBoundary cancel
        // overlapping opposite edges, which it matches only by identical endpoints.
        resultSeq = insertPointsForCoincidingEdges(resultSeq);

        return copyIntoBoundary(resultSeq);
    }

    private List insertPointsForCoincidingEdges(List seq) {
        if (seq.size() < 2) return seq;

        // Index the points in the result polygon by the cell side they lie along.

        Comparator ptComparator = new RowComparator();
        // One set per side, indexed by the absolute direction code minus one; RowComparator sorts
        // by x then y, so a point repeated along a side is stored once.
        Set[] sides = {new TreeSet(ptComparator), new TreeSet(ptComparator),
                      new TreeSet(ptComparator), new TreeSet(ptComparator)};

        float[] previous = (float[]) seq.get(seq.size() - 1);
        Iterator seqIter = seq.iterator();
        while (seqIter.hasNext()) {
            float[] current = (float[]) seqIter.next();
            // Code 5 gives index 4, so edges that are not on a cell side are not indexed.
            int index = Math.abs(getDirection(previous, current)) - 1;
            if (index < 4) {
                sides[index].add(previous);
                sides[index].add(current);
            }
            previous = current;
        }

        // Add new points between adjacent points that lie on the same side of the
        // cell, but are not themselves adjacent points on the raw series.

        List result = new LinkedList();

        previous = (float[]) seq.get(seq.size() - 1);
        seqIter = seq.iterator();
        while (seqIter.hasNext()) {
            float[] current = (float[]) seqIter.next();
            int direction = getDirection(previous, current);
            int index = Math.abs(direction) - 1;
            if (index < 4) {
                Set set = sides[index];
                LinkedList list = new LinkedList();
                Iterator iter = set.iterator();
                while (iter.hasNext()) {
                    float[] row = (float[]) iter.next();
                    // A row is kept when it sorts between previous and current, both included, so
                    // the list holds the edge's endpoints and every other point on that side
                    // between them, in ascending order.
                    if (ptComparator.compare(row, previous) * ptComparator.compare(row, current) <= 0)
                        list.add(row);
                }
                // A positive code means the edge runs toward smaller y on sides 1 and 2 or smaller
                // x on sides 3 and 4, so the ascending list is reversed to begin at previous.
                if (direction > 0)
                    // Make sure the points run in the proper direction.
                    Collections.reverse(list);
                // The first point is the previous one, which is already in the result.
                list.removeFirst();
                // For a zero-length edge on a side the list holds only previous, so nothing is
                // added and the repeated point is dropped.
                result.addAll(list);
            } else {
                result.add(current);
            }
            previous = current;
        }
        return result;
    }

    // The sequence passed in can be made up of several distinct shapes with holes
    // and zero-width channels.
    // This method lumps them all together as separate line segments.

    private Boundary copyIntoBoundary(List seq) {
        Boundary newBoundary = new Boundary();

        // Two or fewer points enclose no area, so only an ended, empty segment is returned.
        if (seq.size() <= 2) {
            newBoundary.endSegment();
            return newBoundary;
        }

        List unmergedSeq = new LinkedList();
        Comparator ptComparator = new RowComparator();
        // Edges are index pairs into seq, beginning with the closing edge from the last point back
        // to the first.
        unmergedSeq.add(new Point(seq.size() - 1, 0));
        for (int i = 0; i < seq.size() - 1; i++)
            unmergedSeq.add(new Point(i, i + 1));

        // Drop pairs of edges along the cell sides that run over each other in
        // opposite directions.

        List cancelled = new LinkedList();
        Iterator edgeIter = unmergedSeq.iterator();
        while (edgeIter.hasNext()) {
            Point edge = (Point) edgeIter.next();
            float[] from = (float[]) seq.get(edge.x);
            float[] to = (float[]) seq.get(edge.y);
            // Only edges along a cell side are matched; an edge running between the same points in
            // reverse marks both, and removeAll then drops every marked pair.
            if (getDirection(from, to) != 5) {
                Iterator otherIter = unmergedSeq.iterator();
                while (otherIter.hasNext()) {
                    Point other = (Point) otherIter.next();
                    float[] otherFrom = (float[]) seq.get(other.x);
                    if (ptComparator.compare(from, (float[]) seq.get(other.y)) == 0
                            && ptComparator.compare(to, otherFrom) == 0) {
                        cancelled.add(other);
                        cancelled.add(edge);
                        break;
                    }
                }
            }
        }
        unmergedSeq.removeAll(cancelled);

        // Build a sequence of unconnected polygons by following the vector:
        // point1 -> point2.

        while (unmergedSeq.size() > 0) {
            // Each pass starts a chain with the first remaining edge and then moves forward
            // through the list, taking any edge whose start equals the current end and adding both
            // its endpoints; earlier edges wait for later passes, and each pass removes at least
            // one edge, so the loop ends.
            float[] last = null;
            Iterator iter = unmergedSeq.iterator();
            while (iter.hasNext()) {
                Point nextPt = (Point) iter.next();
                while (last != null
                        && ptComparator.compare(last, (float[]) seq.get(nextPt.x)) != 0 && iter.hasNext()) {
                    nextPt = (Point) iter.next();
                }
                if (last == null || ptComparator.compare(last, (float[]) seq.get(nextPt.x)) == 0) {
                    iter.remove();
                    newBoundary.addToSegment((float[])seq.get(nextPt.x));
                    last =  (float[]) seq.get(nextPt.y);
                    newBoundary.addToSegment(last);
                }
            }
            newBoundary.endSegment();
        }

        return newBoundary;
    }

    private void removeDegenerateEdges(List seq) {
        // The search restarts after each removal, because removing a point joins two edges into
        // one that may now cancel with its neighbour.
        for (int i = findEdgeToCancel(seq); i >= 0; i = findEdgeToCancel(seq)) {
            seq.remove(i);
        }
    }

    /**
     * Compares each edge with the one before it, beginning with the ring's last edge. With minX 0,
     * an edge from (0,0) up to (0,5) has code -1 and one continuing down to (0,2) has code 1; they
     * sum to 0, so the index of (0,5), between them, is returned.
     */
    private int findEdgeToCancel(List seq) {
        //cancel out segments that would cause self-overlapping
        if (seq.size() > 1) {
            float[] row1 = (float[]) seq.get(seq.size() - 1);
            float[] row2 = (float[]) seq.get(seq.size() - 2);
            int direction = getDirection(row2, row1);
            for (int i = 0; i < seq.size(); i++) {
                row2 = (float[]) seq.get(i);
                int nextDirection = getDirection(row1, row2);
                if (nextDirection + direction == 0)
                    return (seq.size() + i - 1) % seq.size();
                row1 = row2;
                direction = nextDirection;
            }
        }
        return -1;
    }

    /**
     * Codes 1 and 2 mark vertical edges at or beyond minX and maxX, and 3 and 4 horizontal edges
     * at or beyond minY and maxY; the sign is negative when the edge moves toward larger y or x, a
     * zero-length edge on a side gets a positive code, and 5 covers everything else.
     */
    private int getDirection(float[] origin, float[] destination) {
        if (SMath.equals(destination[0], origin[0])) {
            if (SMath.lessThanEqual(destination[0], cellBounds.getMinX()))
                if (destination[1] > origin[1])
                    return -1;
                else
                    return 1;
            else if (SMath.greaterThanEqual(destination[0], cellBounds.getMaxX()))
                if (destination[1] > origin[1])
                    return -2;
                else
                    return 2;
        } else if (SMath.equals(destination[1], origin[1])) {
            if (SMath.lessThanEqual(destination[1], cellBounds.getMinY()))
                if (destination[0] > origin[0])
                    return -3;
                else
                    return 3;
            else if (SMath.greaterThanEqual(destination[1], cellBounds.getMaxY()))
                if (destination[0] > origin[0])
                    return -4;
                else
                    return 4;
        }
        return 5;
    }

    /**
     * Every dimension is interpolated, so any extra values move with x and y; t 0.5 between x -5
     * and 5 gives x 0.
     */
    private float[] interpolateRow(float[] firstRow, float scalarMult, float[] deltas) {
        float[] newRow = new float[firstRow.length];

        for (int i=0; i<newRow.length; i++) {
            newRow[i] = firstRow[i] + scalarMult * deltas[i];
        }

        return newRow;
    }

    private float[] computeDeltas(float[] row1, float[] row2) {
        float[] deltas = new float[row2.length];

        for (int i=0; i<row2.length; i++)
            deltas[i] = row2[i] - row1[i];

        return deltas;
    }


    /**
     * Negative infinity stops an axis with no movement from deciding the entry, since the caller
     * takes the larger entry value.
     */
    private float tInF(float x0, float dx, float xt) {
        float result;

        if (dx != 0)
            result = (xt-x0)/dx;
        else
            // Create negative infinity.
            result = Float.NEGATIVE_INFINITY;

        return result;
    }

    /**
     * With zero movement the edge is parallel to this axis: inside the slab it never exits on it,
     * giving positive infinity, and outside it counts as already gone, giving negative infinity,
     * which makes tOut negative.
     */
    private float tOutF(float x0, float dx, float xt, float right, float left) {
        float result;

        if (dx != 0)
            result = (xt-x0)/dx;
        else if (x0 <= left && right <= x0)
            result = Float.POSITIVE_INFINITY;
        else
            result = Float.NEGATIVE_INFINITY;

        return result;
    }

    /**
     * An edge with no movement counts as positive only when it lies past left, the maximum, so its
     * exit side is the side it lies beyond; with x0 12 and a maximum of 10, xOut becomes 10.
     */
    private boolean isPositive(float dx, float x0, float left) {
        return dx > 0 || (dx == 0 && x0 > left);
    }

    // Compare two rows by their x & y coordinates, ignoring all the other elements.
    private static class RowComparator implements Comparator {

        /**
         * Only x and y are compared, so rows that differ only in other values count as equal and
         * share one TreeSet entry.
         */
        public int compare(Object o1, Object o2) {
            float[] row1 = (float[])o1;
            float[] row2 = (float[])o2;
            int result = Float.compare(row1[0], row2[0]);
            if (result != 0) return result;
            return Float.compare(row1[1], row2[1]);
        }
    }
}
