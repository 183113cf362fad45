/*
 * Projects longitude and latitude in degrees onto a Winkel tripel map by averaging an
 * equirectangular term with an Aitoff term. Arrays go through the base class's munging or plain
 * transform, depending on whether the shape is closed. The inverse is not available.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class WinkelTripelProjection extends MapProjection {
    /**
     * Is 2/π, the cosine of the standard parallel used by the equirectangular half.
     */
    private static final double cosStandard = 2. / Math.PI;


    public WinkelTripelProjection(Dimension2D size, Range longitudeRange, Range latitudeRange) {
        super(size, longitudeRange, latitudeRange);
        setRanges();
    }

    public PointArray transformArray(PointArray ll, boolean close, boolean regionMap) {
        return close ? transformWithMunging(ll) : transformWithoutMunging(ll);
    }

    public void convertToMapCoordinates(double londeg, double latdeg, Point2D.Float p) {
        double lon = Math.toRadians(londeg);
        double lat = Math.toRadians(latdeg);
        double alpha = Math.acos(Math.cos(lat) * Math.cos(lon / 2.));
        double denom = Math.sin(alpha);
        // At the origin alpha is 0, so sin(alpha) is 0. The factor becomes 0 there, which keeps
        // the division finite, and x and y come out as 0.
        double factor = Math.abs(denom) < 1.e-6 ? 0.0 : 1. / denom;
        // Halves the sum of lon·2/π and the Aitoff x term, giving the average of the two
        // projections.
        p.x = (float)(lon * cosStandard + 2.0 * factor * alpha * Math.cos(lat) * Math.sin(lon / 2.0)) / 2.0f;
        p.y = (float)(lat + factor * alpha * Math.sin(lat)) / 2.0f;
    }

    protected boolean isStraightLine(float x1, float y1, float x2, float y2) {
        // There are no straight lines, every line is a set of curves.
        return false;
    }


    protected Point2D.Float convertToLatLon(double x, double y) throws NoninvertibleTransformException {
        // Always throws, so any inverse lookup fails.
        throw new NoninvertibleTransformException("No coding yet for Winkel Tripel");
    }
}
