/*
 * Builds a minimum spanning tree by Kruskal's method. Complete's edges are sorted by squared
 * length, and an edge is kept only if its ends carry different component labels in nodeIndex,
 * after which the two components are merged.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class MST implements GeometricGraph {
    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        Cases baseCases = subset.getCases();
        // N comes from the case count, not the data arrays; link indices must stay below N, since
        // they index nodeIndex.
        int N = baseCases.getItemCount();
        if (N < 2)
            return new ArrayList(0);

        List list = new Complete().findEdges(subset);
        Collections.sort(list, new DistanceComparator(data));

        int[] nodeIndex = new int[N];
        for (int i = 0; i < nodeIndex.length; i++) {
            nodeIndex[i] = i;
        }

        List result = new ArrayList(N - 1);
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            int[] link = (int[]) iterator.next();
            int indexA = nodeIndex[link[0]];
            int indexB = nodeIndex[link[1]];
            if (indexA == indexB)
                continue;
            result.add(link);
            // A tree on N points has N - 1 edges, so the scan stops once that many are kept; if
            // the sorted list runs out first, the exception below is thrown.
            if (result.size() == N - 1)
                return result;

            // Relabels the whole component indexA as indexB; for example, labels {0,1,2} become
            // {0,0,2} after link (1,0).
            for (int i = 0; i < nodeIndex.length; i++) {
                if (nodeIndex[i] == indexA)
                    nodeIndex[i] = indexB;
            }
        }
        throw new IllegalStateException("MST algorithm should return after adding " + (N-1) +
                                        " links, but only added " + result.size());
    }

    public boolean createsSinglePolygon() {
        return false;
    }

    public boolean createsTriangleMesh() {
        return false;
    }

    private static final class DistanceComparator implements Comparator {
        private final double[][] locations;

        private DistanceComparator(double[][] locations) {
            this.locations = locations;
        }

        public int compare(Object o1, Object o2) {
            int[] a = (int[]) o1;
            int[] b = (int[]) o2;
            return Double.compare(lengthSquared(a), lengthSquared(b));
        }

        private double lengthSquared(int[] link) {
            double v = 0.0d;
            for (int i = 0; i < locations.length; i++) {
                double c = locations[i][link[0]] - locations[i][link[1]];
                v += c * c;
            }

            return v;
        }
    }

}
