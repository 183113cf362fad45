package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Gabriel implements GeometricGraph {
    public Gabriel() {
    }

    public List findEdges(DataSubset subset) {
        final double[][] points = subset.getData();
        if ((points.length < 1) || (points[0].length <= 1))
            return Collections.emptyList();

        List e = new ArrayList(points[0].length);

        // compare each point to all previous points,
        // so that we produce one edge between each pair of points.
        for (int i = 1 ; i < points[0].length ; i++) {
            for (int j = 0 ; j < i ; j++) {
                if (isBallEmpty(points, i, j)) {
                    e.add(new int[] {i, j});
                }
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

    /**
     * Gabriel test: the ball whose diameter is the segment ij must contain no other point.
     */
    private static boolean isBallEmpty(double[][] points, int i, int j) {
        double radiusSquared = SMath.euclideanSquaredDistance(points, i, points, j)/4;
        double[][] center = getCenter(points, i, j);
        // See if any point falls inside the ball
        for (int k = 0 ; k < points[0].length ; k++) {
            if (k == i || k == j)
                continue;
            double dSquared = SMath.euclideanSquaredDistance(center, 0, points, k);
            // The tiny relative tolerance lets points exactly on the sphere count as outside.
            if (dSquared * (1 + .000000000000001) < radiusSquared)
                return false;
        }
        return true;  // If no point fell inside, ball is empty
    }

    // Utility function to get the location of the center of the ball
    // that has i and j at the ends of a diameter.
    private static double[][] getCenter(double[][] points, int i, int j) {
        double[][] center = new double[points.length][1];
        for (int dim = 0 ; dim < points.length ; dim++) {
            // This is the midpoint of points i and j, stored as a one-column array so SMath can
            // index it as point 0.
            center[dim][0] = points[dim][i] - (points[dim][i] - points[dim][j]) / 2.0;
        }
        return center;
    }

}
