package com.qualara.vis.model.statistics.graph;

import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the alpha-algorithm for computing the alpha-complex.
 */
public class Alpha implements GeometricGraph {
    private double alpha;

    /**
     * Constructs a class that calculates the alpha shape.
     * @param alpha the length of the alpha.
     */
    public Alpha(double alpha) {
        this.alpha = alpha;
    }

    /**
     * The implementation finds the Alpha complex, which is a subgraph of the
     * Delaunay triangulation. Two points are connected if a disk of radius
     * alpha touching both of them contains no other point.
     * <p>
     * The algorithm used is an O(N^3) brute force implementation
     */
    @SuppressWarnings("unchecked")
    public List findEdges(double[][] points) {
        // Only two-dimensional input is handled: exactly two coordinate rows with at least two
        // cases each. Anything else yields an empty, immutable list.
        if(points.length != 2 || points[0].length <= 1) {
            return Collections.EMPTY_LIST;
        }

        double[] x = points[0];
        double[] y = points[1];

        // Need to reduce alpha if it's too big; cap it at a generous
        // multiple of the range in x or y.
        double rangeX = SMath.findRange(x);
        double rangeY = SMath.findRange(y);
        double rangeXY = Math.max(rangeX, rangeY);
        double maxAlpha = 4 * rangeXY;
        double newAlpha = this.alpha;
        // The cap compares alpha against four times maxAlpha, so it only applies above 16 times
        // the larger coordinate range, and then clamps to that value. Example: a range of 10 gives
        // maxAlpha 40, and any alpha above 160 becomes 160.
        if(alpha > 4 * maxAlpha) {
            newAlpha = 4 * maxAlpha;
        }

        int len = x.length;

        List edges = new ArrayList(x.length);

        // Save squared alpha instead of performing square root unnecessarily
        double alphaSquared = newAlpha * newAlpha;

        // Start the point i above 0 and the point j below i in
        // order to find each possible edge only once.
        for(int i = 1; i < len; i++) {
            // Each unordered pair is visited once as {i, j} with i > j.
            for(int j = 0; j < i; j++) {
                if(isEdge(x, y, i, j, alphaSquared)) {
                    edges.add(new int[] { i, j });
                }
            }
        }

        return edges;
    }

    /**
     * Calculates the centers of the two circles of radius alpha that pass
     * through x_i and x_j and checks to see if either circle contains no
     * points inside it. This is a simple O(N) implementation. One of the two
     * circles will not include any points, if i and j are connected by the
     * alpha shape. Also, I do not count i and j as circle filling points.
     */
    private static boolean isEdge(double[] x, double[] y, int i, int j, double alphaSq) {
        double dx = x[i] - x[j];
        double dy = y[i] - y[j];
        double distanceSq = (dx * dx) + (dy * dy);
        double distance = Math.sqrt(distanceSq);

        // Points more than 2*alpha apart cannot both lie on a circle of radius alpha, so no disk
        // exists. This check also keeps the square root below from seeing a negative argument.
        if(distanceSq > 4.0 * alphaSq) {
            return false;
        }

        // Find the position half way between x_i, and x_j
        double xAvg = (x[i] + x[j]) / 2.0;
        double yAvg = (y[i] + y[j]) / 2.0;

        // Distance from the midpoint to each disk center, applied along the
        // perpendicular of the line between i and j.
        double factor = Math.sqrt(alphaSq - (distanceSq / 4.0));
        // Dividing by distance normalises the perpendicular direction. Coincident points give
        // distance 0, which makes the offsets NaN or infinite.
        double xOffset = factor * (y[j] - y[i]) / distance;
        double yOffset = factor * (x[j] - x[i]) / distance;

        // These are the centers of the two disks whose boundaries pass
        // through both i and j.
        double centerX1 = xAvg + xOffset;
        double centerY1 = yAvg - yOffset;
        double centerX2 = xAvg - xOffset;
        double centerY2 = yAvg + yOffset;

        // check to see if either disk contains no points
        return isEmptyDisk(centerX1, centerY1, x, y, alphaSq) ||
               isEmptyDisk(centerX2, centerY2, x, y, alphaSq);
    }

    /**
     * We need to determine if a disk is empty, that is, if no point lies
     * strictly inside it. We do a linear search of each point in the data.
     * When checking distance to each point, we allow a slight error factor
     * of 1e-7 so points on the boundary are not counted.
     */
    private static boolean isEmptyDisk(double centerX, double centerY,
            double[] x, double[] y, double alphaSq) {
        for(int i = 0, len = x.length; i < len; i++) {
            double dx = centerX - x[i];
            double dy = centerY - y[i];
            double distanceFromCenterSq = (dx * dx) + (dy * dy);
            // Scaling the squared distance up by 1e-7 keeps points on or very near the boundary,
            // including i and j themselves, from counting as inside.
            if(1.0000001 * distanceFromCenterSq < alphaSq) {
                return false;
            }
        }

        return true;
    }
}
