package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.SMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Alpha is used directly as the disk radius.
 */
class Alpha implements GeometricGraph {
    private double alpha;

    public Alpha(double alpha) {
        this.alpha = alpha;
    }

    /**
     * Alpha-shape edges: two points are linked when a disk of radius alpha
     * passing through both of them contains no other point.
     */
    public List findEdges(DataSubset subset) {
        final double[][] points = subset.getData();
        // Only 2-D data is handled. Fewer than two points produces no edges.
        if ((points.length != 2) || (points[0].length <= 1))
            return Collections.emptyList();

        double[] x = points[0];
        double[] y = points[1];

        double xRange = SMath.findRange(x);
        double yRange = SMath.findRange(y);
        final double maxAlpha = 4 * Math.max(xRange, yRange);
        double effectiveAlpha;
        // The cap applies only above 4 * maxAlpha, so the effective radius is at most 16 times the
        // largest coordinate range. An all-constant dataset gives a cap of 0.
        if (alpha > 4 * maxAlpha) {
            effectiveAlpha = 4 * maxAlpha;
        }
        else {
            effectiveAlpha = alpha;
        }
        final int np = x.length;

        List result = new ArrayList(x.length);
        double alphasquared = effectiveAlpha * effectiveAlpha;
        // Figure out which edges should be drawn
        for (int i = 1 ; i < np ; i++) {
            for (int j = 0 ; j < i ; j++) {
                if (isEdge(x, y, i, j, alphasquared)) {
                    result.add(new int[] {i, j});
                }
            }
        }
        return result;
    }

    public boolean createsSinglePolygon() {
        return false;
    }

    public boolean createsTriangleMesh() {
        return false;
    }

    private static boolean isEdge(double[] x, double[] y, int i, int j, double alphaSquared) {
        double dx = x[i] - x[j];
        double dy = y[i] - y[j];
        double distSquared = dx * dx + dy * dy;
        double dist = Math.sqrt(distSquared);
        // Points farther apart than the diameter cannot both lie on a disk of that radius.
        if (distSquared > 4 * alphaSquared)
            return false;

        double xe = (x[i] + x[j]) / 2;
        double ye = (y[i] + y[j]) / 2;
        double d = Math.sqrt(alphaSquared - distSquared / 4);  // always less than Alpha
        // Offset of d along the perpendicular of the chord, giving the two candidate centres.
        // Coincident points make dist 0 and the result NaN.
        double xt = d * (y[j] - y[i]) / dist;
        double yt = d * (x[j] - x[i]) / dist;

        // center of one of the circles
        double xc1 = xe + xt;
        double yc1 = ye - yt;

        // center of the other circle
        double xc2 = xe - xt;
        double yc2 = ye + yt;

        // Check to see if at least one circle is a "free disk"
        return isEmptyDisk(xc1, yc1, x, y, alphaSquared) || isEmptyDisk(xc2, yc2, x, y, alphaSquared);
    }

    private static boolean isEmptyDisk(double xc, double yc, double[] x, double[] y, double alphaSquared) {
        for (int k = 0 ; k < x.length ; k++) {
            double dx = xc - x[k];
            double dy = yc - y[k];
            double d = dx * dx + dy * dy;
            // The relative tolerance keeps points i and j, which lie on the circle, from counting
            // as inside.
            if (d * (1 + .0000001) < alphaSquared)
                return false;
        }
        // It appears that the disk came up empty.
        return true;
    }

}
