/*
 * Compares values by natural ordering, placing nulls after all non-null values; two nulls compare
 * equal.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.util.Copyright;

import java.util.Comparator;

@Copyright("(C) Example Vendor")
class NullsOKComparator implements Comparator {

    static final Comparator nullsOKComparator = new NullsOKComparator();

    public int compare(Object a, Object b) {
        if (a == null) {
            return b == null ? 0 : 1;
        } else if (b == null) {
            return -1;
        } else {
            // Non-null arguments must implement Comparable, else the cast throws
            // ClassCastException.
            return ((Comparable) a).compareTo(b);
        }
    }
}
