package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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
class Hull implements GeometricGraph {

    // ----------------------------------------
    // Implements the GeometricGraph interface.
    // ----------------------------------------
    public boolean createsSinglePolygon() { return true; }
    public boolean createsTriangleMesh() { return false; }

    /**
     * Finds a set of edges for the convex hull that are polygonal.
     */
    public List findEdges(DataSubset subset) {
        double[][] data = subset.getData();
        if (data.length < 2) {
            return Collections.EMPTY_LIST;
        }

        // With fewer than three points there is no hull to scan.
        int N = data[0].length;
        if (N < 3) {
            return Collections.EMPTY_LIST;
        }
        // find pivot point: lowest, then rightmost point
        int p = 0;
        for (int i = 1; i < N; i++) {
            // new lowest point
            if (data[1][i] < data[1][p]) {
                p = i;
            }
        }
        // among equally low points, take the rightmost
        for (int i = 0; i < N; i++) {
            // equally low but farther right 
            if (data[1][i] == data[1][p] && data[0][i] > data[0][p]) {
                p = i;
            }
        }
        // move the pivot to index 0, sort the remaining points by
        // angle around it, then run a Graham scan.
        Integer[] glyphs = new Integer[N];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = Integer.valueOf(i);
        }
        Integer u0 = glyphs[0];
        glyphs[0] = glyphs[p];
        glyphs[p] = u0;
        
        // Only indices 1..N-1 are sorted, so the pivot stays first.
        Arrays.sort(glyphs, 1, N, new AngleComparator(data, data[0][p], data[1][p]));
        // The first three sorted points start the hull, so h is the index of the current top of
        // the stack.
        int h = 2;
        for (int i = 3; i < N; i++) {
            int c = glyphs[i];
            // Pops points until c makes a proper turn; collinear points are dropped along with the
            // others.
            for (; h > 1 && ccw(data, glyphs[h], glyphs[h-1], c) >= 0; h--)  {
                //noop
            }
            h++;
            // Swapping keeps the kept hull points packed at the front, in glyphs[0..h].
            Integer swap = glyphs[h];
            glyphs[h] = glyphs[i];
            glyphs[i] = swap;
        }
        
        List<int[]> edges = new ArrayList<int[]>(h+1);
        for (int i = 1; i <= h; i++) {
            int[] edge = { glyphs[i-1], glyphs[i] };
            edges.add(edge);
        }
        // The closing edge runs back to the pivot, giving h+1 edges for h+1 hull vertices.
        edges.add(new int[]{glyphs[h], glyphs[0]});
        
        return edges;
    }
    
    private static int ccw(double[][] data, int a, int b, int c) {
        return Line2D.relativeCCW(data[0][a], data[1][a], data[0][b], data[1][b], data[0][c], data[1][c]);
    }

    /**
     * Orders points by decreasing angle in the xy plane with
     * respect to an origin point.
     */
    private static final class AngleComparator implements Comparator {
        private final double[][] locations;
        
        private final double x;
        private final double y;
        
        private AngleComparator(double[][] locations, double x, double y) {
            this.locations = locations;
            this.x = x;
            this.y = y;
        }
        // ----------------------------------------
        // implements Comparator interface.
        // ----------------------------------------
        @Override
        public int compare(Object a, Object b) {
            Integer u0 = (Integer)a;
            Integer u1 = (Integer)b;
            double ang0 = getTheta(u0);
            double ang1 = getTheta(u1);
            // Negated so the sort runs from largest to smallest angle.
            return -Double.compare(ang0, ang1);
        }
        
        private double getTheta(int index) {
            double dx = locations[0][index]-x;
            double dy = locations[1][index]-y;
            return Math.atan2(dy, dx);
        }
    }
}
