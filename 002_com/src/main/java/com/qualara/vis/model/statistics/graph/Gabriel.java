package com.qualara.vis.model.statistics.graph;

import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to implement the criteria of the Gabriel graph.
 */
public class Gabriel implements GeometricGraph {

    /**
     * Find edges forming the Gabriel graph among the points provided.
     * @param point two-dimensional array of doubles, where the first dimension
     * is for dimensions, and the second is for cases.
     * @return a list representing the edges of the graph.
     */
    @SuppressWarnings("unchecked")
    public List findEdges(double[][] point) {
        if(point.length < 1 || point[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }

        List edgeList = new ArrayList(point[0].length);

        for(int i = 1; i < point[0].length; i++) {
            for(int j = 0; j < i; j++) {
                if(isBallEmpty(point, i, j)) {
                     edgeList.add(new int[]{i, j});
                }
            }
        }

        return edgeList;
    }

    /**
     * Calculates the center point between the two other points and then calculates the
     * squared radius. It then tests to see if the ball formed around that center has no other
     * points within it.
     */
    private static boolean isBallEmpty(double[][] point, int i, int j) {
        // Despite its name, this holds the squared radius: the squared diameter divided by 4.
        double radius = SMath.euclideanSquaredDistance(point, i, point, j) / 4D;

        double center[][] = getCenter(point, i, j);

        for (int k = 0; k < point[0].length; k++) {
            // The two endpoints lie on the sphere by construction and are skipped.
            if (k == i || k == j) continue;
            double s = SMath.euclideanSquaredDistance(center, 0, point, k);
            // The tiny scale factor stops points lying on the sphere, within rounding, from
            // blocking the edge.
            if (1.000000000000001 *  s < radius) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns points which are at the center of a ball drawn around two
     * points in n x m space.
     */
    private static double[][] getCenter(double[][] point, int i, int j) {
        double center[][] = new double[point.length][1];
        for (int k = 0; k < point.length; k++) {
            double m = point[k][i] - point[k][j];
            // Midpoint per dimension: for 2 and 8 this gives 8 - 6/2 = 5.
            center[k][0] = point[k][i] - (m/2D);
        }
        return center;
    }
}
