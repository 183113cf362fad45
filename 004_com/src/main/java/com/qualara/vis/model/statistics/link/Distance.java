/*
 * Links each pair of points whose Euclidean distance, over all dimensions of the data, is strictly
 * below the configured threshold. Each pair is tested once as {i, j} with j < i, and squared
 * distances are compared so no square root is needed.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;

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
class Distance implements GeometricGraph {
    /**
     * Maximum distance for vertices to be connected.
     */
    private double distance;

    public Distance(double distance) {
        this.distance = distance;
    }

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        // No dimensions or fewer than two points returns the shared immutable empty list, so
        // callers must not add to it.
        if (data.length < 1 || data[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }
        int length = data[0].length;
        List<int[]> links = new ArrayList<int[]>(data[0].length);

        for (int i = 1; i < length; i++) {
            for (int j = 0; j < i; j++) {
                // With distance 2 the bound is 4: points at squared distance 4 are not linked,
                // points at 3.9 are. A negative distance squares to the same bound as its absolute
                // value.
                if (SMath.euclideanSquaredDistance(data, i, data, j) < distance*distance) {
                    int[] link = { i, j };
                    links.add(link);
                }
            }
        }
        return links;
    }
}
