package com.qualara.vis.processors.table;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances of this class represent the span of a row or column in a table.
 */
class CellSpan implements Comparable {

    private static float EPSILON = 3f;

    /**
     * Sorts the list in place, then clips each span's start to the previous span's end and removes
     * spans left with no size.
     */
    static void trimOverlappingSpans(List<CellSpan> spans) {
        if (spans == null || spans.size() < 2) {
            return; // nothing to do
        }
        Collections.sort(spans);
        int n = spans.size();
        CellSpan cs0 = spans.get(0);
        for (int i = 1; i < n; i++) {
            CellSpan cs1 = spans.get(i);
            if (cs0.end > cs1.start) {
                // the spans overlap...
                if (cs1.end <= cs0.end) {
                    // Removing shifts later elements down, so i and n are stepped back to revisit
                    // this index with the shorter list.
                    spans.remove(i); // this CellSpan has no size left!
                    i--;
                    n--;
                    continue;
                } else {
                    cs1.start = cs0.end;
                }
            }
            // cs1 becomes the reference only when it was kept; after a removal cs0 stays.
            cs0 = cs1;
        }
    }

    float start;
    float end;

    CellSpan() {

    }

    CellSpan(double start, double end) {
        this.start = (float) start;
        this.end = (float) end;
    }

    float getSpan() {
        return end - start;
    }

    /**
     * Touching spans, where one end equals the other start, do not intersect; for example 0..5 and
     * 5..9 give false.
     */
    public boolean intersects(CellSpan o) {
        if (o == null) {
            return false;
        }
        boolean intersect = false;
        if (start <= o.start) {
            intersect = end > o.start;
        } else {
            intersect = o.end > start;
        }
        return intersect;
    }

    public int compareTo(Object arg0) {
        // starts closer than one unit are ordered by their ends instead
        if (arg0 instanceof CellSpan) { // note null returns -1...
            float delta = start - ((CellSpan) arg0).start;
            // The difference is rounded up to an int, so a delta of -0.4 becomes 0 and the two
            // spans compare as equal.
            return (Math.abs(delta) < 1) ? (int) Math.ceil(end - ((CellSpan) arg0).end) : (int) Math.ceil(delta);
        }
        // A non-CellSpan argument, null included, always sorts this span first.
        return -1;
    }

    /**
     * Returns the index in the sorted order of the given list of Cell Spans at which
     * this CellSpan could be added without coming within EPSILON of its neighbours.
     * If the list is empty the return value is 0.
     * @return the insertion index, or null if this CellSpan overlaps a neighbour
     */
    public Integer getIndexIfMissing(List<CellSpan> spans) {
        if (spans.isEmpty()) {
            return new Integer(0);
        }
        // A sorted copy locates the position without changing the caller's list.
        List<CellSpan> l = new ArrayList<CellSpan>(spans);
        l.add(this);
        Collections.sort(l);
        int n = l.size();
        for (int i = 0; i < n; i++) {
            if (l.get(i) == this) {
                if (i == 0) {
                    // With this span first, it needs a gap only before the second span; for
                    // example end 10 against next start 12 gives 7 < 12, so index 0.
                    return (end - EPSILON) < l.get(1).start ? new Integer(0) : null;
                } else if (i == n - 1) {
                    // The last position is reported as n - 1, the caller's list size.
                    return (l.get(i - 1).end - EPSILON) < start ? new Integer(n - 1) : null;
                } else {
                    return (start + EPSILON) > l.get(i - 1).end && (end - EPSILON) < l.get(i + 1).start ? new Integer(i) : null;
                }
            }
        }
        // Reached only if identity lookup fails, which cannot happen because this span was just
        // added.
        return null;
    }

    /**
     * Returns a list of CellSpan objects, in the order of the given bounds, for those
     * rectangles whose span (shrunk by EPSILON at both ends) does not intersect any
     * of the given Cell Spans.
     * @param rows is a list of row or column spans
     * @param bounds is a list of rectangles that represent parts of cells that are not wrapped by an horizontal or vertical rule
     * @param isY is true if the vertical extent of the bounds is used, false for the horizontal extent.
     * @return the uncovered spans, or null if there are none
     */
    static List<CellSpan> findUncoveredSpans(List<CellSpan> rows, List<Rectangle2D> bounds, boolean isY) {
        List<CellSpan> uncovered = new ArrayList<CellSpan>();
        for (Rectangle2D r : bounds) {
            double min, max;
            if (isY) {
                min = r.getMinY();
                max = r.getMaxY();
            } else {
                min = r.getMinX();
                max = r.getMaxX();
            }
            // The span is shrunk by EPSILON at each end so that small overlaps with row spans do
            // not count; a bound 10..20 is tested as 13..17.
            if (!intersects(rows, new CellSpan(min + EPSILON, max - EPSILON))) {
                uncovered.add(new CellSpan(min, max));
            }
        }
        return uncovered.isEmpty() ? null : uncovered;
    }

    private static boolean intersects(List<CellSpan> rows, CellSpan span) {
        for (CellSpan cellSpan : rows) {
            if (cellSpan.intersects(span)) {
                return true;
            }
        }
        return false;
    }
}
