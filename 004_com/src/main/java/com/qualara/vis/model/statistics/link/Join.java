/*
 * Pairs the first half of the points with the second half by position: point i is linked to point
 * i + n/2.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;

import java.util.LinkedList;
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
class Join implements GeometricGraph {

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        List edges = new LinkedList();
        // The point count comes from the first row, so data needs at least one row.
        int n = data[0].length;
        // Six points give (0,3), (1,4), (2,5); with five, n/2 is 2, giving (0,2) and (1,3), and
        // point 4 stays unlinked.
        for (int i = 0; i < (n/2); i++) {
            int[] edge = { i, i + (n/2) };
            edges.add(edge);
        }
        return edges;
    }
}
