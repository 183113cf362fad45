/*
 * Links every unordered pair of points, taking the point count from subset.getLength(); each edge
 * is an int[2] {i, j} with i < j, in row-major order.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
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
class Complete implements GeometricGraph {

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    public List findEdges(DataSubset subset) {
        int n = subset.getLength();
        // n points give n(n-1)/2 pairs, so 4 points give 6; zero or one point gives an empty list.
        List edges = new ArrayList(n * (n-1)/2);
        for (int i = 0; i < n; i++) {
            // Starting j at i+1 skips self-loops and the reversed duplicate of each pair.
            for (int j = i+1; j < n; j++) {
                int[] edge = { i, j };
                edges.add(edge);
            }
        }
        return edges;
    }
}
