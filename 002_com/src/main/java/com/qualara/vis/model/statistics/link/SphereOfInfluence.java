/*
 * Builds the sphere-of-influence graph: each point gets a radius equal to the distance to its
 * nearest other point, and two points are joined when their distance is at most the sum of their
 * radii, so their spheres touch or overlap. For points at 0, 1 and 3 on a line, the radii are 1, 1
 * and 2, and all three pairs are joined.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SphereOfInfluence implements GeometricGraph {
    public SphereOfInfluence() {
    }

    public List findEdges(DataSubset subset) {
        double[][] dotInfo = subset.getData();
        if (dotInfo.length < 1 || dotInfo[0].length <= 1)
            return Collections.EMPTY_LIST;
        double[] dNearest = findDistanceToNearestNeighbors(dotInfo);

        // Brute force:
        List result = new ArrayList(dotInfo[0].length);
        for (int i = 1; i < dotInfo[0].length; i++)
            for (int j = 0; j < i; j++)
                if (SMath.euclideanDistance(dotInfo, i, dotInfo, j) <= dNearest[i] + dNearest[j]) 
        			result.add(new int[] { i, j });

        return result;
    }

    public boolean createsSinglePolygon() {
        return false;
    }

    public boolean createsTriangleMesh() {
        return false;
    }

    private static double[] findDistanceToNearestNeighbors(double[][] points) {
        double[] result = new double[points[0].length];
        for (int i = 0; i < points[0].length; i++)
            result[i] = distanceToNearestNeighbor(points, i);

        return result;
    }

    private static double distanceToNearestNeighbor(double[][] points, int index) {
        double result = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points[0].length; i++) {
            double d = SMath.euclideanDistance(points, i, points, index);
            // The 1e-15 floor skips the point itself and any coincident duplicate; a point with no
            // distinct neighbor keeps an infinite radius and so links to every point.
            if (d < result && d > 1e-15)
                result = d;
        }
        return result;
    }

}
