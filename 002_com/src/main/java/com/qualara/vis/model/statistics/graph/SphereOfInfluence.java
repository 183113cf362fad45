package com.qualara.vis.model.statistics.graph;

import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the sphere of influence graph.
 */
public class SphereOfInfluence implements GeometricGraph {

    /**
     * An empty, immutable list is returned when there are fewer than two cases.
     */
    public List findEdges(double[][] point) {
        if(point.length < 1 || point[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }

        double[] dist = findDistanceToNearestNeighbors(point);

        List edgesList = new ArrayList(point[0].length);

        for(int i = 1; i < point[0].length; i++) {
            for(int j = 0; j < i; j++) {
                double d =
                    SMath.euclideanDistance(point, i, point, j);

                // Each point's influence radius is its nearest-neighbour distance, and pairs whose
                // spheres touch or overlap are joined.
                if(d <= (dist[i] + dist[j])) {
                    edgesList.add(new int[]{i, j});
                }
            }
        }

        return edgesList;
    }

    private static double[] findDistanceToNearestNeighbors(double[][] point) {
        double[] dist = new double[point[0].length];

        for(int i = 0; i < point[0].length; i++) {
            dist[i] = distanceToNearestNeighbor(point, i);
        }

        return dist;
    }

    /**
     * Find the minimum non-zero distance of point i to each point in the point set.
     * Zero or near zero distances likely result from coincident points which must be
     * discarded.
     */
    private static double distanceToNearestNeighbor(double[][] point,
            int point1) {
        double answer = Double.POSITIVE_INFINITY;

        for(int i = 0; i < point[0].length; i++) {
            double d =
                SMath.euclideanDistance(point, i, point, point1);
            // Coincident copies are ignored. A point whose other cases all coincide with it keeps
            // an infinite radius and connects to every point.
            if(d < answer && d > 1e-15) {
                answer = d;
            }
        }

        return answer;
    }

}
