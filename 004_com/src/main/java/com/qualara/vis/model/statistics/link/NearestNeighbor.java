/*
 * Links each point to a fixed number of other points chosen by squared Euclidean distance. For
 * every point the distances to all others are written into reused buffers, ranked with
 * SSort.indexedDoubleArraySort, and the first neighborCount ranked points are linked. Links are
 * directed {point, neighbor}, so a mutual pair shows up twice, once from each side.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.SSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
class NearestNeighbor implements GeometricGraph {
    /**
     * Determines how many nearest neighbors to use.
     */
    private int neighborCount = 1;

    /**
     * A null count falls back to one neighbor.
     */
    public NearestNeighbor(Integer neighborCount) {
        if (neighborCount == null) {
            this.neighborCount = 1;
        } else {
            this.neighborCount = neighborCount;
        }
    }

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        if (data.length < 1 || data[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }
        int numPoints = data[0].length;
        int neighborCount = this.neighborCount;
        // The count is capped at the n-1 other points: asking for 5 with 3 points gives 2 per
        // point, 6 links in all.
        if (this.neighborCount >= numPoints) {
            neighborCount = numPoints - 1;
        }
        List<int[]> links = new ArrayList<int[]>(numPoints);
        // A zero or negative count yields an empty, modifiable list.
        if (neighborCount <= 0) {
            return links;
        }
        // Both buffers have n-1 slots and are fully overwritten for each point, so nothing from
        // the previous point survives.
        double[] distances = new double[numPoints-1];
        int[] nodeIndices = new int[numPoints-1];

        for (int i = 0; i < numPoints; i++) {
            computeDistancesAndIndices(i, data, distances, nodeIndices);
            int[] sortOrder = SSort.indexedDoubleArraySort(distances);
            for (int j = 0; j < neighborCount; j++) {
                // sortOrder indexes buffer slots, and nodeIndices maps each slot back to a point
                // index.
                int[] links2add = { i, nodeIndices[sortOrder[j]] };
                links.add(links2add);
            }
        }
        return links;
    }

    /**
     * Skipping i packs the other points into consecutive slots: for i = 2 of 4 points, slots 0, 1,
     * 2 hold points 0, 1, 3.
     */
    private static void computeDistancesAndIndices(int i, double[][] data, double[] distances, int[] nodeIndices) {
        for (int j = 0, index = 0; j < data[0].length; j++) {
            if (j == i) continue;
            distances[index] = SMath.euclideanSquaredDistance(data, i, data, j);
            nodeIndices[index] = j;
            index++;
        }
    }

}
