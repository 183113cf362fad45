/*
 * Turns each row of the subset's triangulation into a closed loop of links, one edge per vertex.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.statistics.Triangulate;

import java.util.LinkedList;
import java.util.List;

class Delaunay implements GeometricGraph {
    public List findEdges(DataSubset subset) {
        double[][] baseData = subset.getData();
        List result = new LinkedList();

        int[][] tris = Triangulate.triangulate(baseData);
        for (int i = 0; i < tris.length; i++) {
            int[] tri = tris[i];
            // Starting from the last vertex makes the first edge close the loop back to the first
            // vertex; an edge common to two rows is added once for each row.
            int from = tri[tri.length - 1];
            for (int j = 0; j < tri.length; j++) {
                int to = tri[j];
                result.add(new int[] {from, to});
                from = to;
            }
        }

        return result;
    }

    public boolean createsSinglePolygon() {
        return false;
    }

    public boolean createsTriangleMesh() {
        return true;
    }

}
