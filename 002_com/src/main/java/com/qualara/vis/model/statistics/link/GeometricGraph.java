package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;

import java.util.List;

/**
 * Implementations return edges as int[2] pairs of point indices into the subset's data columns.
 */
public interface GeometricGraph {
    // Return a List of int[] objects, each of which defines an arc between
    // two elements of the specified subset of the base data by the elements'
    // indices of those points in their base DataSource data.

    List findEdges(DataSubset subset);

    boolean createsSinglePolygon();

    public boolean createsTriangleMesh();
}
