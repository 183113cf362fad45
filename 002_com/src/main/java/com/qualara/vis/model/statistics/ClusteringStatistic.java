/*
 * Builds a bottom-up hierarchical clustering of the subset's rows and returns the tree as points.
 * Every row starts as its own cluster. compute then keeps asking getClosestPair for the pair whose
 * merge adds the least squared error, joins them with merge into a cluster with a size-weighted
 * centroid, and makes that cluster their parent, until one cluster remains. Each cluster, leaf or
 * merged, becomes one output point holding its own index, its parent's index and the base cases of
 * all its rows. Weighted input is rejected.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.IntList;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class ClusteringStatistic extends PositionStatistic {
    /**
     * Rebuilt by each compute call. addFirst makes the list run from the root back to the first
     * pair merged.
     */
    private LinkedList merged;

    public ClusteringStatistic() {
        super(INITIALIZE_BOTH, false, true);
    }

    public SubGraph compute(DataSubset subset,
            Scale[] scales,
            Double areaUnderCurve,
            Cases originalCases) throws VisualizationException {
        double[][] baseData = subset.getData();
        Cases baseCases = subset.getCases();

        if (subset.getWeights() != null) {
            throw new UnsupportedOperationException("Weights not yet supported in Clustering");
        }

        //  Place each point in a separate cluster.
        int index = 0;
        Set working = new LinkedHashSet();
        for (int i = 0; i < baseData[0].length; i++) {
            working.add(new Cluster(new int[]{i}, makeValues(baseData, i), baseData, index++));
        }

        merged = new LinkedList();

        // Each pass removes two clusters and adds one, so n rows take n - 1 merges; for example, 3
        // rows take 2 merges to reach the root.
        while (working.size() > 1) {
            Cluster[] toMerge = getClosestPair(working);
            working.remove(toMerge[0]);
            working.remove(toMerge[1]);
            merged.addFirst(toMerge[0]);
            merged.addFirst(toMerge[1]);
            Cluster mergeCluster = merge(toMerge[0], toMerge[1], index++);
            toMerge[0].setParent(mergeCluster);
            toMerge[1].setParent(mergeCluster);
            working.add(mergeCluster);
        }

        // The cluster left over is the root, and next() needs at least one input row to find it.
        merged.addFirst(working.iterator().next());
        double[][] data = new double[2][merged.size()];
        String[][] strings = new String[2][merged.size()];

        int[][] cases = new int[merged.size()][];
        int n = 0;
        for (Iterator iterator = merged.iterator(); iterator.hasNext();) {
            Cluster cluster = (Cluster)iterator.next();
            data[0][n] = cluster.index;
            strings[0][n] = cluster.toString();
            // The root has no parent, so its y value is NaN and its label null.
            data[1][n] = (cluster.parent == null ? Double.NaN : cluster.parent.index);
            strings[1][n] = (cluster.parent == null ? null : cluster.parent.toString());
            cases[n] = cluster.getCases(baseCases);
            ++n;
        }
        return new PointSubGraph(data, strings, null, Cases.makeOneToManyCases(cases));
    }

    /**
     * Scores every ordered pair, so each pair is tried twice. The strict < keeps the first
     * lowest-cost pair met in the set's insertion order.
     */
    private Cluster[] getClosestPair(Set all) {
        Cluster[] pair = new Cluster[2];
        double bestD = Double.POSITIVE_INFINITY;
        for (Iterator iterator = all.iterator(); iterator.hasNext();) {
            Cluster a = (Cluster)iterator.next();
            for (Iterator iterator2 = all.iterator(); iterator2.hasNext();) {
                Cluster b = (Cluster)iterator2.next();
                if (a == b) {
                    continue;
                }
                double d = a.mergeDifference(b);
                if (d < bestD) {
                    bestD= d;
                    pair[0] = a;
                    pair[1] = b;
                }
            }
        }
        return pair;
    }

    /**
     * Rows of a come before rows of b. The centroid weights each side by its size: 2 rows at 1 and
     * 1 row at 4 give (2 * 1 + 1 * 4) / 3 = 2.
     */
    private Cluster merge(Cluster a, Cluster b, int index) {
        int na = a.rows.length;
        int nb = b.rows.length;
        int[] rows = new int[na + nb];
        System.arraycopy(a.rows, 0, rows, 0, na);
        System.arraycopy(b.rows, 0, rows, na, nb);

        double[] values = new double[a.values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (na * a.values[i] + nb * b.values[i]) / (na + nb);
        }
        return new Cluster(rows, values, a.allData, index);
    }

    private double[] makeValues(double[][] baseData , int row) {
        double[] result = new double[baseData.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = baseData[i][row];
        }
        return result;
    }

    private final class Cluster {
        private final int[] rows;
        private final double[] values;
        private final double[][] allData;
        private final int index;
        private Cluster parent;

        private Cluster(int[] rows, double[] values, double[][] allData, int index) {
            this.rows = rows;
            this.values = values;
            this.allData = allData;
            this.index = index;
        }

        /**
         * Returns the summed squared error of both clusters about the centroid of their merge.
         */
        private double mergeDifference(Cluster other) {
            // This trial merge only supplies a centroid for scoring and never joins the tree. For
            // example, single points at 0 and 2 meet at 1, so the cost is 1 + 1 = 2.
            Cluster merge = merge(this, other, 0);
            return error(merge) + other.error(merge);
        }

        /**
         * Reads this cluster's rows from the original data, not from its centroid, and adds their
         * squared distance to the merge centroid in every dimension.
         */
        private double error(Cluster merge) {
            double t = 0;
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                for (int d = 0; d < values.length; d++) {
                    double v = allData[d][row] - merge.values[d];
                    t += (v * v);
                }
            }
            return t;
        }

        private void setParent(Cluster mergeCluster) {
            parent = mergeCluster;
        }

        public String toString() {
            return Integer.toString(index);
        }

        private int[] getCases(Cases baseCases) {
            IntList result = new IntList(rows.length);
            for (int i = 0; i < rows.length; i++) {
                result.add(baseCases.getCases(rows[i]));
            }
            return result.asArray();
        }
    }
}
