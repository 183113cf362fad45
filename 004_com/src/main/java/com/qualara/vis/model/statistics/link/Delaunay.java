/*
 * Turns the triangles from Triangulate.doTriangulate into edges by walking each triangle's vertex
 * indices as a closed loop, one int[2] per side. An edge shared by several triangles appears once
 * for each of them, so the list can hold repeats.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.statistics.Triangulate;
import com.qualara.vis.util.Copyright;

import java.util.LinkedList;
import java.util.List;

@Copyright("\r\n" +
          "\r\n" +
          "Licensed Materials - Property of Northwind\r\n" +
          "\r\n" +
          "Northwind Products: Visualization Platform\r\n" +
          "\r\n" +
          "(C) Copyright Northwind Corp. 2003, 2011\r\n" +
          "\r\n" +
          "US Government Users Restricted Rights - Use, duplication or\r\n" +
          "disclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n" +
          "\r\n")
class Delaunay implements GeometricGraph {

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return false; }
    public boolean createsTriangleMesh() { return true; }

    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        List edges = new LinkedList();
        int[][] triangles = Triangulate.doTriangulate(data);
        for (int i = 0; i < triangles.length; i++) {
            int[] triangle = triangles[i];
            // Starting from the last vertex closes the loop: {a, b, c} yields (c,a), (a,b), (b,c).
            int previous = triangle[triangle.length-1];
            for (int j = 0; j < triangle.length; j++) {
                int current = triangle[j];
                int[] edge = { previous, current };
                // Edges keep the triangle's vertex order and are not normalized, so (a,b) and
                // (b,a) are never merged.
                edges.add(edge);
                previous = current;
            }
        }
        return edges;
    }
}
