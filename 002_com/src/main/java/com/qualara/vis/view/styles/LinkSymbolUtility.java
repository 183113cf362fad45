package com.qualara.vis.view.styles;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

class LinkSymbolUtility {

    /**
     * Scans backwards from the second-to-last point, so the last point is never tested. Returns -1
     * if every point tested is inside the radius.
     */
    static int getFirstPointOutsideReverse(
            PointArray line, Point2D centre, float radius) {

        for (int i = line.length()-2; i >=0; i--) {
            if (centre.distance(line.get(0, i), line.get(1, i)) > radius)  {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index just before the first point outside the radius, so 0 if point 1 is already
     * outside. Point 0 is never tested. Returns -1 if all points are inside.
     */
    static int getLastPointInside(
            PointArray line, Point2D centre, float radius) {

        for (int i = 1; i < line.length(); i++) {
            if (centre.distance(line.get(0, i), line.get(1, i)) > radius)  {
                return i-1;
            }
        }
        return -1;
    }

    /**
     * @param trial a Point2D object, to avoid constructing a lot of
     * points as a side effect of this procedure
     * @param in a point on the line segment that should start inside the circle
     * @param out a point on the line segment that should start outside the circle
     * @param centre centre point of circle
     * @param radius radius of circle
     */
    static void setPointToBoundary(Point2D.Double trial, Point2D.Double in,
            Point2D.Double out, Point2D.Double centre, float radius) {

        assert(centre.distance(in) <= radius);
        assert(centre.distance(out) >= radius);
        // Bisection that changes in and out in place. It stops once they are less than 0.5 apart,
        // or after 50 halvings. trial is left at the last midpoint.
        for (int i = 0; i < 50; i++) {
            trial.x = (in.x + out.x)/2.0;
            trial.y = (in.y + out.y)/2.0;
            if (centre.distance(trial) > radius) {
                out.x = trial.x;
                out.y = trial.y;
            } else {
                in.x = trial.x;
                in.y = trial.y;
            }
            if (in.distance(out) < 0.5) {
                return;
            }
        }
    }

    /**
     * Between p0 and p1 it adds line points sublineStart through sublineEnd-1. An empty or
     * reversed range gives a single segment from p0 to p1.
     */
    static Shape makePath (Point2D p0, Point2D p1,
            int sublineStart, int sublineEnd, PointArray line) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float)p0.getX(), (float)p0.getY());
        if (sublineEnd > sublineStart) {
            for (int i = sublineStart; i < sublineEnd; i++) {
                path.lineTo(line.get(0, i), line.get(1, i));
            }
        }
        path.lineTo((float)p1.getX(), (float)p1.getY());
        return path;
    }

}
