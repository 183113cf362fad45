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
class RelativeNeighborhood implements GeometricGraph {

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
        // Checks every pair against every other point, so cost grows with the cube of the point
        // count.
        List links = new ArrayList(data[0].length);
        for (int i = 1; i < data[0].length; i++) {
            for (int j = 0; j < i; j++) {
                if (isLuneEmpty(data, i, j)) {
                    int[] link = { i, j };
                    links.add(link);
                }
            }
        }
        return links;
    }

    /**
     * Strict comparisons mean a point exactly as far away as the edge length does not block it.
     */
    private static boolean isLuneEmpty(double[][] data, int i, int j) {
        /*
          An edge {i, j} is included in a relative neighborhood graph
          if the area of intersection of circles centered at both i,
          and j with radius equal to the length of the segment {i, j}
          is empty (no other sample point lies therein).
        */
        double ij2 = SMath.euclideanSquaredDistance(data, i, data, j);
        for (int k = 0; k < data[0].length; k++) {
            if (k == i || k == j) {continue;}
            double ik2 = SMath.euclideanSquaredDistance(data, i, data, k);
            double jk2 = SMath.euclideanSquaredDistance(data, j, data, k);
            // A third point blocks the edge only when it is closer than the edge length to both
            // ends.
            if (ik2 < ij2 && jk2 < ij2) {
                return false;
            }
        }
        return true;
    }

}
