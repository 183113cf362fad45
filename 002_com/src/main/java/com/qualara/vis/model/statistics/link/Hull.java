/*
 * Links the points on the convex hull of the first two rows using a Graham scan. The lowest point
 * becomes a pivot, the rest are ordered by angle around it, and a stack kept at the front of
 * orderedPoints discards points that do not make the required turn. The result is a closed loop of
 * M + 1 edges, which is why createsSinglePolygon is true.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Hull implements GeometricGraph {
    public List findEdges(DataSubset subset) {
        final double[][] p = subset.getData();
        // Needs at least x and y rows and three points.
        if (p.length < 2)
            return Collections.emptyList();

        final int N = p[0].length;
        if (N < 3)
            return Collections.emptyList();

        // Find the lowest ordinate, using the largest abscissa to break ties
        int min = 0;
        // Ties on the lowest y go to the largest x, so every other point at that height lies to
        // the pivot's left, at angle pi.
        for (int i = 1; i < N; i++)
            if (p[1][i] < p[1][min])
                min = i;
        for (int i = 0; i < N; i++)
            if (p[1][i] == p[1][min] && p[0][i] > p[0][min])
                min = i;

        final Integer[] orderedPoints = new Integer[N];
        for (int i = 0; i < orderedPoints.length; i++) {
            orderedPoints[i] = i;
        }

        Integer temp = orderedPoints[0];
        orderedPoints[0] = orderedPoints[min];
        orderedPoints[min] = temp;

        // Sort the points by theta with respect to point 0
        Arrays.sort(orderedPoints, 1, N, new AngleComparator(p, p[0][min], p[1][min]));

        // Now, do the actual graham scan
        int M = 2;
        for (int i = 3 ; i < N; i++) {
            int indexI = orderedPoints[i];
            // orderedPoints[0..M] is the stack. The top is popped while relativeCCW gives 0 or 1
            // for the new point, and then the new point is swapped in as the new top.
            while (M > 1 && ccw(p, orderedPoints[M], orderedPoints[M - 1], indexI) >= 0)
                M--;
            M++;
            temp = orderedPoints[M];
            orderedPoints[M] = orderedPoints[i];
            orderedPoints[i] = temp;
        }

        List result = new ArrayList(M + 1);
        for (int i = 1; i <= M; i++) {
            result.add(new int[] {orderedPoints[i - 1], orderedPoints[i]});
        }
        // Closing edge from the last hull point back to the pivot.
        result.add(new int[] {orderedPoints[M], orderedPoints[0]});
        return result;
    }

    public boolean createsSinglePolygon() {
        return true;
    }

    public boolean createsTriangleMesh() {
        return false;
    }

    // Orientation of point t relative to the segment from a to b, as given by Line2D.relativeCCW.
    private static int ccw(double[][] p, int a, int b, int t) {
        return Line2D.relativeCCW(p[0][a], p[1][a], p[0][b], p[1][b], p[0][t], p[1][t]);
    }

    private static final class AngleComparator implements Comparator {
        private final double[][] locations;
        private final double x;
        private final double y;

        private AngleComparator(double[][] locations, double x, double y) {
            this.locations = locations;
            this.x = x;
            this.y = y;
        }

        public int compare(Object o1, Object o2) {
            Integer a = (Integer) o1;
            Integer b = (Integer) o2;
            return -Double.compare(getTheta(a), getTheta(b));
        }

        private double getTheta(int i) {
            double dx = locations[0][i] - x;
            double dy = locations[1][i] - y;
            return Math.atan2(dy, dx);
        }
    }

}
