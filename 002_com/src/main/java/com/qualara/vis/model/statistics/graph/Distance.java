package com.qualara.vis.model.statistics.graph;

import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the distance criteria subgraph of the Delaunay triangulation.
 */
public class Distance implements GeometricGraph {
    private double distance;

    /**
     * The maximum distance to consider when forming edges in the graph.
     * @param distance the distance to use.
     */
    public Distance(double distance) {
        this.distance = distance;
    }

    @SuppressWarnings("unchecked")
    public List findEdges(double[][] points) {
        // Any number of dimensions is accepted. Fewer than two cases gives an empty, immutable
        // list.
        if(points.length < 1 || points[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }

        int numPoints = points[0].length;

        List edgeList = new ArrayList(points[0].length);

        double squaredDistance = distance * distance;

        double d;
        for(int i = 1; i < numPoints; i++) {
            for(int j = 0; j < i; j++) {
                d = SMath.euclideanSquaredDistance(points, i, points, j);
                // The comparison is strict, so pairs exactly at the given distance are not joined.
                // Squaring both sides avoids taking a square root per pair.
                if (d < squaredDistance) {
                    edgeList.add(new int[]{i, j});
                }
            }
        }

        return edgeList;
    }
}
