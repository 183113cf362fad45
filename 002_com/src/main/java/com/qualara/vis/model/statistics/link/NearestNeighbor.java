/*
 * Links each point to its k nearest other points. k comes from the constructor, where null means
 * 1, and is capped at the number of other points; a count of zero or less yields no edges.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.SSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NearestNeighbor implements GeometricGraph {
    private int neighborCount;

    public NearestNeighbor(Integer k) {
        if (k == null)
            neighborCount = 1;
        else
            neighborCount = k;
    }

    public List findEdges(DataSubset subset) {
        final double[][] points = subset.getData();
        if ((points.length < 1) || (points[0].length <= 1))
            return Collections.emptyList();

        final int np = points[0].length;
        int k = neighborCount;
        if (neighborCount >= np)
            k = np - 1;
        List e = new ArrayList(np);
        if (k <= 0)
            return e;

        double[] distancesSquared = new double[np-1];
        int[] indices = new int[np-1];

        // compare each point to all other points
        for (int i = 0 ; i < np ; i++) {
            // Both arrays are reused for every point: each call fills all np - 1 slots, and
            // indices maps slot positions back to point numbers.
            computeDistancesAndIndices(i, points, distancesSquared, indices);

            int[] index = SSort.indexedDoubleArraySort(distancesSquared);
            // The first k entries of SSort's index order pick the neighbors. Edges are directed
            // (i, neighbor), so mutual neighbors appear as both (i,j) and (j,i), giving np * k
            // edges in all.
            for (int j = 0; j < k; j++) {
                e.add(new int[] {i, indices[index[j]]});
            }
        }
        return e;
    }

    public boolean createsSinglePolygon() {
        return false;
    }

    public boolean createsTriangleMesh() {
        return false;
    }

    private static void computeDistancesAndIndices(int index, double[][] points, double[] distancesSquared, int[] indices) {
        int pos = 0;
        for (int j = 0; j < points[0].length; j++) {
            if (j == index)
                continue;
            distancesSquared[pos] = SMath.euclideanSquaredDistance(points, index, points, j);
            indices[pos] = j;
            pos++;
        }
    }

}
