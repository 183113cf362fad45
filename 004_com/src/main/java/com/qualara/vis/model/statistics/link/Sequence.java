/*
 * Links each point to the next one in data order, forming an open path through the columns of the
 * first row; the last point is not joined back to the first.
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
class Sequence implements GeometricGraph {

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        List edges = new LinkedList();
        // n points give n-1 edges, so four give (0,1), (1,2), (2,3) and a single point gives none,
        // but data needs at least one row.
        for (int i = 0; i < (data[0].length-1); i++) {
            int[] edge = { i, i+1 };
            edges.add(edge);
        }
        return edges;
    }
}
