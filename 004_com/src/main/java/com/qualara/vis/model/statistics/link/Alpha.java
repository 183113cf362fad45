package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Constructs the alpha shape of a set of points in the plane.
 */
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
class Alpha implements GeometricGraph {
    private double alpha;

    public Alpha(double alpha) {
        this.alpha = alpha;
    }

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return false; }

    /**
     * Computes a list of edges that we draw between some sample data to produce
     * a visualization. Each edge is represented as an int[2], where the int values
     * are indices into the columns of the data array.
     *
     * @return list of edges to draw, where each edge is given as an int[2] that
     * contains the indices for two points in data
     */
    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        // Only two-dimensional data with at least two points is handled; anything else yields no
        // edges.
        if (data.length != 2 || data[0].length < 2) {
            return Collections.EMPTY_LIST;
        }
        double[] x = data[0];
        double[] y = data[1];
        double maxRange = 4*Math.max(SMath.findRange(x), SMath.findRange(y));
        double alpha = this.alpha;
        // The radius is capped at four times maxRange, itself four times the larger axis range, so
        // a huge alpha still gives finite circle centres.
        if (this.alpha > 4*maxRange) {
            alpha = 4*maxRange;
        }
        int numPoints = x.length;
        List<int[]> links = new ArrayList<int[]>(x.length);

        double alpha2 = alpha*alpha;
        for (int i = 1; i < numPoints; i++) {
            for (int j = 0; j < i; j++) {
                if (isEdge(x, y, i, j, alpha2)) {
                    int[] link = { i, j };
                    links.add(link);
                }
            }
        }

        return links;
    }

    private static boolean isEdge(double[] x, double[] y, int i, int j, double alpha2) {
        double xdiff = (x[i]-x[j]);
        double ydiff = (y[i]-y[j]);
        double d2 = xdiff*xdiff + ydiff*ydiff;
        double d = Math.sqrt(d2);
        // A circle of radius alpha can pass through both points only if their distance is at most
        // 2*alpha.
        if (d2 > 4*alpha2) { //no such circle
            return false;
        }
        double xm = (x[i]+x[j])/2.0;
        double ym = (y[i]+y[j])/2.0;
        // Offsets run along the perpendicular to the segment, of length sqrt(alpha^2 - d^2/4),
        // giving the two centres of circles through both points.
        double xoff = Math.sqrt(alpha2 - d2/4)*(y[j]-y[i])/d;
        double yoff = Math.sqrt(alpha2 - d2/4)*(x[j]-x[i])/d;
        double xa = xm + xoff;
        double ya = ym - yoff;
        double xb = xm - xoff;
        double yb = ym + yoff;

        boolean empty = isEmptyDisk(xa, ya, x, y, alpha2);
        // The pair is an edge when either circle through it holds no other point inside.
        if (empty || isEmptyDisk(xb, yb, x, y, alpha2)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isEmptyDisk(double cx, double cy, double[] x, double[] y, double alpha2) {
        for (int i = 0; i < x.length; i++) {
            double xdiff = cx - x[i];
            double ydiff = cy - y[i];
            // The endpoints themselves lie on the circle; the 1+1E-7 factor stops rounding from
            // counting them as inside.
            if ((1+1E-7)*(xdiff * xdiff + ydiff * ydiff) < alpha2) { //Relative tolerance
                return false;
            }
        }
        return true;
    }

}
