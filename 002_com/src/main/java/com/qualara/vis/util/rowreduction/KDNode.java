/*
 * Provides the nodes of a k-d tree over numeric rows, used to find the row nearest to a query row.
 * An Interior node splits on one numeric dimension at a pivot, and the dimension cycles with
 * depth; a Leaf holds a single row. closest searches the side that holds the query first, then
 * visits the other side only when the range-scaled gap to the pivot is below the best distance
 * found so far. The parameter d is a bound: only strictly closer matches come back, and null means
 * nothing beat it.
 */
package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of IBM\r\n\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
abstract class KDNode {

    /**
     * Set by the Interior constructor on each non-null child.
     */
    private KDNode parent;

    static class Interior extends KDNode {
        private final double pivot;
        private final KDNode lower;
        private final KDNode upper;

        Interior(double pivot, KDNode lower, KDNode upper) {
            this.pivot = pivot;
            this.lower = lower;
            this.upper = upper;
            if (lower != null) {
                lower.parent = this;
            }
            if (upper != null) {
                upper.parent = this;
            }
        }

        @Override
        NNTarget closest(RRNumericRow query, NNMetric info, double d, int dimIndex) {
            // Wraps depth to a column index, the same way KDTree.build does, so the pivot is
            // compared on the column it was taken from; with 3 columns, depth 4 gives column 1.
            dimIndex = dimIndex % query.values.length;
            double queryVal = query.values[dimIndex];
            // A node with only one child just descends into it.
            if (null == lower) {
                return upper.closest(query, info, d, dimIndex + 1);
            } else if (null == upper) {
                return lower.closest(query, info, d, dimIndex + 1);
            } else if (queryVal <= pivot) {
                KDNode first = lower;
                KDNode second = upper;
                NNTarget best = first.closest(query, info, d, dimIndex + 1);
                if (null != best) {
                    // Tightens the bound, so the second subtree can only return something strictly
                    // closer.
                    d = best.d;
                }
                if (null != second) {
                    // The gap from the query to the pivot is divided by the column range, which
                    // puts it in the same units as NNMetric's per-column term; the tiny
                    // subtraction makes the test slightly more willing to search. Example: pivot
                    // 5, query 3, range 10 gives about 0.2, so with a best distance of 0.3 the
                    // upper side is searched.
                    if ((pivot - queryVal - 0.000001) / info.getRange(dimIndex) < d) {
                        NNTarget other = second.closest(query, info, d, dimIndex + 1);
                        if (null != other) {
                            // A non-null result already beat d, which was the best distance so
                            // far, so it replaces best.
                            best = other;
                        }
                    }
                }
                return best;
            } else {
                // Mirror case: the query lies above the pivot, so the upper side is searched
                // first.
                KDNode first = upper;
                KDNode second = lower;
                NNTarget best = first.closest(query, info, d, dimIndex + 1);
                if (null != best) {
                    d = best.d;
                }
                if (null != second) {
                    if ((queryVal - pivot - 0.000001) / info.getRange(dimIndex) < d) {
                        NNTarget other = second.closest(query, info, d, dimIndex + 1);
                        if (null != other) {
                            best = other;
                        }
                    }
                }
                return best;
            }
        }
    }

    static class Leaf extends KDNode {
        private final RRNumericRow row;

        public Leaf(RRNumericRow row) {
            this.row = row;
        }

        public RRNumericRow getRow() {
            return row;
        }

        @Override
        NNTarget closest(RRNumericRow query, NNMetric info, double d, int dimIndex) {
            // Compares by identity, so a query row stored in the tree never matches itself, while
            // a different row with equal values can still match at distance 0.
            if (query == row) {
                return null;
            } else {
                double leafDist = info.distance(query.values, row.values, query.weight, row.weight);
                // Strict comparison, so a row tied with the current bound is rejected.
                if (leafDist < d) {
                    return new NNTarget(row, leafDist);
                } else {
                    return null;
                }
            }
        }
    }

    abstract NNTarget closest(RRNumericRow query, NNMetric info, double d, int dimIndex);

}
