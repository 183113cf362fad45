/*
 * Pairs a PointArray with the Cases that map its items to case indices. Value reads and the
 * dimension count go to the points, and the item count goes to the cases. Both equality checks
 * require equal Cases: one compares the points exactly, and the other passes a tolerance to the
 * points' own comparison. clone clones the points but passes the same Cases instance to the copy.
 */
package com.qualara.vis.model;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.TolerantlyComparable;

/**
 * This class represents the points within an Item and their associated item indices. Since points may be plotted at
 * orthogonal locations to their index, it is necessary to specify the item indices corresponding to each point. 
 */
public class CasedPointArray implements Cloneable, TolerantlyComparable {

    private final PointArray points;
    private final Cases cases;

    public CasedPointArray(PointArray points, Cases cases) {
        this.points = points;
        this.cases = cases;
    }

    public Object clone() {
        // Only the points are cloned; the copy reuses this Cases object.
        return new CasedPointArray((PointArray) points.clone(), cases);
    }

    public PointArray getPoints() {
        return points;
    }

    public Cases getCases() {
        return cases;
    }

    public int getItemCount() {
        // The item count comes from the cases rather than from the points.
        return cases.getItemCount();
    }

    /**
     * Delegates straight to the points.
     */
    public float get(int c, int r) {
        return points.get(c, r);
    }

    public int dimensionCount() {
        return points.dimensionCount();
    }

    /**
     * Cases are still compared exactly, and only the points comparison receives the tolerance.
     * Either field may be null, and two nulls count as equal.
     */
    public boolean equals(Object o, double tolerance) {
        if ( this == o ) return true;
        if (!(o instanceof CasedPointArray)) return false;

        final CasedPointArray casedPointArray = (CasedPointArray) o;

        if (cases != null ? !cases.equals(casedPointArray.cases) : casedPointArray.cases != null) return false;
        if (points != null ? !points.equals(casedPointArray.points, tolerance) : casedPointArray.points != null)
            return false;

        return true;
    }

    /**
     * Any CasedPointArray is accepted, so a CasedMultiPointArray compares equal to a plain
     * instance that holds the same first points and cases.
     */
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if (!(o instanceof CasedPointArray)) return false;

        final CasedPointArray casedPointArray = (CasedPointArray) o;

        if (cases != null ? !cases.equals(casedPointArray.cases) : casedPointArray.cases != null) return false;
        if (points != null ? !points.equals(casedPointArray.points) : casedPointArray.points != null) return false;

        return true;
    }

    /**
     * Computes 29 times the points hash plus the cases hash, using 0 for a null field, which keeps
     * it consistent with equals. For example, hashes 2 and 5 give 63.
     */
    public int hashCode() {
        int result;
        result = (points != null ? points.hashCode() : 0);
        result = 29 * result + (cases != null ? cases.hashCode() : 0);
        return result;
    }

    /**
     * Produces text of the form << cases || points >>, writing "null cases" or "null points" for a
     * missing field.
     */
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("<< ");
        if ( cases == null)
            builder.append("null cases");
        else
            builder.append(cases.toString());
        builder.append(" || ");
        if ( points == null)
            builder.append("null points");
        else
            builder.append(points.toString());
        builder.append(" >>").toString();
        return builder.toString();
    }
}
