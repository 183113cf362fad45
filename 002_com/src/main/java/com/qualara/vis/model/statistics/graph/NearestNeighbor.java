package com.qualara.vis.model.statistics.graph;

import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.SSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements criteria of the k-nearest neighbor graph.
 */
public class NearestNeighbor implements GeometricGraph {
    private int neighborCount;

    /**
     * Creates a k-nearest neighbor graph.
     * @param neighbors the number of neighbors to use for each point in the point set, k.
     */
    public NearestNeighbor(Integer neighbors) {
        if(neighbors == null) {
            neighborCount = 1;
        } else {
            neighborCount = neighbors.intValue();
        }
    }

    /**
     * Finds edges in the k-nearest neighbor graph that represents points if they are
     * within the k-nearest neighbors of each other in Euclidean n-space. The larger
     * the k, the more the graph moves toward the least restrictive choice, a fully 
     * connected graph. Smaller k's correspond to more restrictive cases in the 
     * k-nearest neighbor framework. k defaults to 1.
     *
     * @param point two-dimensional array of doubles, where the first dimension is for
     * dimensions, and the second is for cases.
     * @return a list representing the edges of the graph.
     */
    @SuppressWarnings("unchecked")
    public List findEdges(double[][] point) {
        if(point.length < 1 || point[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }

        int numPoints = point[0].length;

        int nnCnt = neighborCount;
        // k is clamped to the number of other points; a single case is already excluded above.
        if(neighborCount >= numPoints) {
            // reduce the neighbor count if it is too large for the data
            nnCnt = numPoints - 1;
        }

        List edgeList = new ArrayList(numPoints);
        // A zero or negative neighbour count yields an empty, mutable list.
        if(nnCnt <= 0) {
            return edgeList;
        }

        double[] distance = new double[numPoints - 1];
        int[] index = new int[numPoints - 1];

        for(int i=0; i<numPoints; ++i) {
            computeDistancesAndIndices(i, point, distance, index);
            // sortedIndex holds positions into distance and index, not case numbers, hence the
            // lookup through index[k].
            int[] sortedIndex = SSort.indexedDoubleArraySort(distance);
            for(int j=0; j<nnCnt; ++j) {
                int k = sortedIndex[j];
                // Edges are directed from each point, so mutual neighbours appear twice, as {i, j}
                // and {j, i}.
                edgeList.add(new int[] { i, index[k] });
            }
        }
        return edgeList;
    }

    private static void computeDistancesAndIndices(int i, double[][] point,
            double[] distance, int[] index) {
        int k = 0;
        for(int j=0; j<point[0].length; ++j) {
            // The buffers hold numPoints - 1 entries because point i itself is omitted.
            if(j != i) {
                distance[k] = SMath.euclideanSquaredDistance(point, i, point, j);
                index[k] = j;
                ++k;
            }
        }
    }
}
