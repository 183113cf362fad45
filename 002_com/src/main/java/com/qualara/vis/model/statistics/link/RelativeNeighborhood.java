/*
 * Builds the relative neighborhood graph of a point set: findEdges tests every unordered pair by
 * brute force and keeps it as an edge when isLuneEmpty finds no third point closer to both ends
 * than they are to each other. Points are the columns of the subset's data, so the point count is
 * the length of the first row.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RelativeNeighborhood implements GeometricGraph {
    public List findEdges(DataSubset subset) {
        double[][] dotInfo = subset.getData();
        // With no rows, or with one point or none, no pair exists, so the shared empty list is
        // returned.
        if (dotInfo.length < 1 || dotInfo[0].length <= 1)
            return Collections.EMPTY_LIST;

        // Brute force:
        List e = new ArrayList(dotInfo[0].length);
        for (int i = 1; i < dotInfo[0].length; i++)
            for (int j = 0; j < i; j++)
                if (isLuneEmpty(dotInfo, i, j))
                    e.add(new int[] {i, j});

        return e;
    }

    public boolean createsSinglePolygon() {
        return false;
    }

    public boolean createsTriangleMesh() {
        return false;
    }

    private static boolean isLuneEmpty(double[][] points, int i, int j) {
        double distSquared = SMath.euclideanSquaredDistance(points, i, points, j);
        for (int k = 0; k < points[0].length; k++) {
            if (k==i || k==j)
                continue;
            double d1Squared = SMath.euclideanSquaredDistance(points, i, points, k);
            double d2Squared = SMath.euclideanSquaredDistance(points, j, points, k);
            // Both comparisons are strict: for a pair 2 apart, a point 1.5 from both ends removes
            // the edge, but a point at exactly 2 from either end does not.
            if (d1Squared < distSquared && d2Squared < distSquared)
                return false;
        }
        return true;
    }
}
