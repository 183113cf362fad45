package com.qualara.vis.model.statistics.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the minimum spanning tree by Prim's algorithm.
 */
public class MST implements GeometricGraph {

    /**
     * Find the minimum spanning tree ignoring dimension and returning a list of integer 
     * pairs that give case numbers corresponding the edge of the spanning tree.
     */
    @SuppressWarnings("unchecked")
    public List findEdges(double[][] point) {
        if(point.length < 1 || point[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }

        int dim = point.length;
        int num = point[0].length;

        // Pairs are preallocated and filled in place. A tree over num points always has num - 1
        // edges.
        List edgesList = new ArrayList(num -1);

        for(int i=0; i<num-1; ++i) {
            edgesList.add(new int[2]);
        }
        
        // Prim's algorithm for minimum spanning tree
        // The way the algorithm is being applied here to Euclidean space
        // is that we are then trying to find the closest points to the 
        // existing tree on any given step. 

        // The parent node pointer
        int[] parent = new int[num];
        // The degree of each node
        int[] degree = new int[num];
        // The distance of each node to the minimum
        double[] nearest = new double[num];
        // The distance of the edge in the minimum spanning tree
        double[] edgeDistance = new double[num-1];

        // We'll start the tree with point 0
        parent[0] = 0;
        // Infinity marks a node as already in the tree, so the nearest-search and update loops
        // skip it. The seeded nearest values are squared distances to point 0.
        nearest[0] = Double.POSITIVE_INFINITY;
        int k = 0;
        for(int i=1; i<num; ++i) {
            for(int j = 0; j < dim; ++j) {
                double d = point[j][i] - point[j][parent[0]];
                nearest[i] += d * d;
            }
            // k starts at 0, whose value is infinite, so the first finite distance always replaces
            // it.
            if(nearest[i] < nearest[k]) {
                k = i;
            }
        }

        for(int j = 1; j < num; ++j) {
            // This node is in the tree
            int l = parent[k];
            int[] pair = (int[]) edgesList.get(j-1);
            pair[0] = k;
            pair[1] = l;
            // edgeDistance and degree are filled in but never read from this method.
            edgeDistance[j-1] = nearest[k];
            ++degree[k];
            ++degree[l];
            // This node is done and in the tree
            nearest[k] = Double.POSITIVE_INFINITY;
            int added = k;
            // see if this node is the closest point
            // to the tree yet and assign the root of the
            // subtree for this point.
            for(int i=1; i<num; ++i) {
                if(!Double.isInfinite(nearest[i])) {
                    double d = 0D;
                    for(int o=0; o < dim; ++o) {
                        double p = point[o][i] - point[o][added];
                        d += p * p;
                    }
                    if(d < nearest[i]) {
                        parent[i] = added;
                        nearest[i] = d;
                    }
                    // The next closest candidate is chosen in the same pass that relaxes
                    // distances. This relies on k pointing at the node just added (now infinite)
                    // at the start of each pass.
                    if(nearest[i] < nearest[k]) {
                        k = i;
                    }
                }
            }
        }


        return edgesList;


    }

}
