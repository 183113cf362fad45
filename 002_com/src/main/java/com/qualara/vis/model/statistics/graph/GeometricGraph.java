package com.qualara.vis.model.statistics.graph;

import java.util.List;

/**
 * Interface for the algorithm to handle geometric graphs in Euclidean space.
 */
public interface GeometricGraph {
    /**
     * Finds the edges in the geometric graph and returns them.
     * @param point two-dimensional array of doubles, where the first dimension is for
     * dimensions, and the second is for cases.
     * @return a list representing the edges of the graph.
     */
    List findEdges(double[][] point);
}
