/*
 * Pairs point i with point i + N/2 across the two halves of the data; for N = 7 this gives (0,3),
 * (1,4) and (2,5), and point 6 stays unlinked.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;

import java.util.LinkedList;
import java.util.List;

class Join implements GeometricGraph {
    public List findEdges(DataSubset subset) {
        double[][] baseData = subset.getData();
        List result = new LinkedList();
        final int N = baseData[0].length;
        for (int i = 0; i < N / 2; i++) {
            result.add(new int[] {i, i + N / 2});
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
