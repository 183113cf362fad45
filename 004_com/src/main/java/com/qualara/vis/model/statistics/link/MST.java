/*
 * Produces the edges of a minimum spanning tree over the subset's points, reusing Complete for the
 * candidate pairs and DistanceComparator to order them. findEdges returns as soon as n-1 edges are
 * accepted, which joins n points into one tree.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Geometric graph for creating minimum spanning trees.
 */
@Copyright("\r\n" +
          "\r\n" +
          "Licensed Materials - Property of Northwind\r\n" +
          "\r\n" +
          "Northwind Products: Visualization Platform\r\n" +
          "\r\n" +
          "(C) Copyright Northwind Corp. 2003, 2011\r\n" +
          "\r\n" +
          "US Government Users Restricted Rights - Use, duplication or\r\n" +
          "disclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n" +
          "\r\n")
class MST implements GeometricGraph {

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    public List findEdges(DataSubset subset) {
        // Kruskal's algorithm over all point pairs, shortest edges first;
        // connector[k] holds the component label of point k.
        double[][] data = subset.getData();
        int dataCount = subset.getRows().getLength();
        // With no point or a single point there is nothing to connect, so an empty list comes
        // back.
        if (dataCount < 2) {
            return new ArrayList<int[]>(0);
        }
        
        List<int[]> edges = new Complete().findEdges(subset);
		// Collections.sort is stable, so pairs of equal length keep Complete's {i, j} order.
		Collections.sort(edges, new DistanceComparator(data));

		int[] connector = new int[dataCount];
		for (int i = 0; i < connector.length; i++) {
			connector[i] = i;
		}

		List<int[]> mstEdge = new ArrayList<int[]>(dataCount - 1);

        for (int[] edge : edges) {
            int h = connector[edge[0]];
            int i = connector[edge[1]];
            // Equal labels mean both ends already share a component, so the edge would close a
            // cycle.
            if (h==i) {
                continue;
            }
            mstEdge.add(edge);
            // Checking before relabeling skips the final merge. Points 0, 1 and 3 on a line have
            // squared lengths 1, 4, 9; (0,1) is taken and labels become [1,1,2], then (1,2) is the
            // second edge and returns.
            if(mstEdge.size() == dataCount - 1) {
                return mstEdge;
            }
            // Every point labelled h moves to i, costing one pass over all points per accepted
            // edge.
            for (int k = 0; k < connector.length; k++) {
                if (connector[k] == h) {
                    connector[k] = i;
                }
            }
        }
        // Reached only if the pairs run out before n-1 edges are accepted.
        throw new IllegalStateException("MST algorithm should return after adding " + (dataCount - 1) +
                                    " links, but only added " + mstEdge.size());
    }

    private static final class DistanceComparator implements Comparator {
        private final double[][] locations;
        private DistanceComparator(double[][] locations) {
            this.locations = locations;
        }
        public int compare(Object o1, Object o2) {
            int[] edge1 = (int[])o1;
            int[] edge2 = (int[])o2;
            return Double.compare(lengthSquared(edge1), lengthSquared(edge2));
        }
        /**
         * The squared length sums over all dimensions and orders edges as the true length would,
         * without a square root.
         */
        private double lengthSquared(int[] edge) {
            double length2 = 0.0;
            for (int dim = 0; dim < locations.length; dim++) {
                double diff = (locations[dim][edge[0]]-locations[dim][edge[1]]);
                length2 += diff*diff;
            }
            return length2;
        }
    }
}
