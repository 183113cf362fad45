/*
 * Links every pair of points that lie closer than the given distance, testing each unordered pair
 * once.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Distance implements GeometricGraph {
    private double distance;

    public Distance(double distance) {
        this.distance = distance;
    }

    public List findEdges(DataSubset subset) {
        final double[][] points = subset.getData();
        if ((points.length < 1) || (points[0].length <= 1))
            return Collections.emptyList();

        final int np = points[0].length;
        List e = new ArrayList(points[0].length);

        // compare each point to all earlier points, so that we
        // produce only one edge between each pair of points.
        for (int i = 1 ; i < np ; i++) {
            for (int j = 0 ; j < i ; j++) {
                // Squared values are compared, so no square root is taken. The test is strict, so
                // a pair exactly at the distance is not linked; fewer than two points have already
                // returned an empty list.
                if (SMath.euclideanSquaredDistance(points, i, points, j) < distance * distance)
                    e.add(new int[] {i, j});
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

}
