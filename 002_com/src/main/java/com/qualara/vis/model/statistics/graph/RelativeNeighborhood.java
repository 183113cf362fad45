package com.qualara.vis.model.statistics.graph;

import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the criteria for the relative neighborhood graph.
 */
public class RelativeNeighborhood implements GeometricGraph {

    @SuppressWarnings("unchecked")
    public List findEdges(double[][] point) {
        if(point.length < 1 || point[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }

        List edgesList = new ArrayList(point[0].length);

        for(int i = 1; i < point[0].length; i++) {
            for(int j = 0; j < i; j++) {
                if(isLuneEmpty(point, i, j)) {
                    edgesList.add(new int[]{i, j});
                }
            }
        }

        return edgesList;
    }

    /**
     * Checks whether the lune between point x_i and x_j is empty, that is, whether
     * no other point is closer to both x_i and x_j than they are to each other.
     */
    private static boolean isLuneEmpty(double[][] point, int i, int j) {
        double d1 =
            SMath.euclideanSquaredDistance(point, i, point, j);

        for(int k = 0; k < point[0].length; k++) {
            if(k == i || k == j) {
                continue;
            }
            double d2 =
                SMath.euclideanSquaredDistance(point, i, point, k);
            double d3 =
                SMath.euclideanSquaredDistance(point, j, point, k);

            // Both comparisons are strict, so a point equidistant with the pair does not remove
            // the edge. Squared distances compare the same way as real ones.
            if(d2 < d1 && d3 < d1) {
                return false;
            }
        }

        return true;
    }

}
