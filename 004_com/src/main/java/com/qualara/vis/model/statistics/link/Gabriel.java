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
class Gabriel implements GeometricGraph {

    public Gabriel() {}

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    /**
     * Links every pair whose diametral ball contains no other point, with the pair stored as {i,
     * j} and j < i.
     */
    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        if (data.length < 1 || data[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }
        List links = new ArrayList(data[0].length);
        for (int i = 1; i < data[0].length; i++) {
            for (int j = 0; j < i; j++) {
                if (isBallEmpty(data, i, j)) {
                    int[] link = { i, j };
                    links.add(link);
                }
            }
        }
        return links;
    }

    private static boolean isBallEmpty(double[][] data, int i, int j) {
        /*
          An edge {i, j} is included in a Gabriel graph if the ball with
          the segment {i, j} as its diameter is empty (no other sample
          point lies therewithin).
        */
        double radius2 = SMath.euclideanSquaredDistance(data, i, data, j) / 4.0;
        double[][] center = getCenter(data, i, j);
        // Cost is cubic in the point count, since every pair is checked against every other point.
        for (int k = 0; k < data[0].length; k++) {
            if (k == i || k == j) {continue;}
            /*
              Test whether the kth sample vertex lies strictly within the
              ball; vertices on its boundary do not make it non-empty.

              Floating point issues require the use of a tolerance: the
              inequality is strict.
            */
            if (SMath.euclideanSquaredDistance(center, 0, data, k) * (1+1E-15) < radius2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the midpoint as a single-column array so SMath can measure from it like a data point
     * at index 0.
     */
    private static double[][] getCenter(double[][] data, int i, int j) {
        double[][] center = new double[data.length][1];
        for (int dim = 0; dim < data.length; dim++) {
            center[dim][0] = data[dim][i] - (data[dim][i] - data[dim][j])/2.0;
        }
        return center;
    }
}
