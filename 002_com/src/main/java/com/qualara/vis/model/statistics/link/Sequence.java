/*
 * Links the points into an open chain in column order, giving edges {0,1}, {1,2} and so on; four
 * points give three edges, and the last point is not joined back to the first.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;

import java.util.LinkedList;
import java.util.List;

/**
 * Defines a sequence among points.
 */
class Sequence implements GeometricGraph {
    public List findEdges(DataSubset subset) {
        double[][] baseData = subset.getData();
        List result = new LinkedList();
        for (int i = 0; i < (baseData[0].length - 1); i++) {
            result.add(new int[] {i, i + 1});
        }
        return result;
    }

    public boolean createsSinglePolygon() {
        return false;
    }

    public boolean createsTriangleMesh() {
        return false;
    }
}
