/*
 * Projects longitude and latitude in degrees onto a Lambert conic conformal plane, using the base
 * class's WGS84 ellipsoid, and inverts that projection. The constructor loads the ellipsoid
 * constants first. It then picks the central meridian and two standard parallels from the ranges
 * and derives the cone constants. Last, setRanges fits the projected extent to the cell, and
 * convertToMapCoordinates depends on all of these values. Boundary paths take the base class's
 * arc-interpolating path, and other points are projected one by one. The inverse finds latitude by
 * Newton iteration.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;

public class LambertConicConformalProjection extends MapProjection {
    private double centralMeridian;
    private double standardParallel1;
    private double standardParallel2;

    private double semiMajorAxis;
    private double firstEccentricity;
    private double e2;

    /**
     * q1 and q2 hold the isometric latitudes of the two standard parallels, and n1 and n2 hold
     * their prime-vertical radii, all set by calcConstants.
     */
    private double q1;
    private double q2;

    private double n1;
    private double n2;

    private double k;
    private double l;
    private double r0;

    public LambertConicConformalProjection(Dimension2D cellSize,
                                             Range longitudeRange,
                                             Range latitudeRange) {
        super(cellSize, longitudeRange, latitudeRange);
        // This call must come before convertRangesToMapCoordinates, whose calcQ and calcN read the
        // eccentricity and semi-major axis set here.
        setEllipsiod();
        convertRangesToMapCoordinates();
    }


    private void setEllipsiod() {
        this.semiMajorAxis = wgs84.getSemiMajorAxis();
        this.firstEccentricity = wgs84.getFirstEccentricty();
        e2 = firstEccentricity * firstEccentricity;
    }

    public PointArray transformArray(PointArray points, boolean boundary,
                                     boolean closed) {
        // Boundaries get interpolated intermediate points, so an edge between two projected
        // vertices follows the curved parallel; meridian segments get none.
        if (boundary) {
            return transformWithMunging(points);
        } else {
            return transformWithoutMunging(points);
        }
    }

    private Point2D.Float[] convertToMapCoordinates(Point2D.Float[] pts) {
        // A null or empty array yields null. Otherwise each point's x is read as longitude and its
        // y as latitude.
        if (pts == null || pts.length < 1) {
            return null;
        }

        Point2D.Float[] mapCoords = new Point2D.Float[pts.length];
        for (int i = 0; i < pts.length; i++) {
            mapCoords[i] = convertToMapCoordinates(pts[i].x, pts[i].y);
        }

        return mapCoords;
    }


    public void convertToMapCoordinates(double longitude, double latitude, 
                                        Point2D.Float p) {
        double x;
        double y;
        // Convert to radians for math
        longitude = Math.toRadians(longitude);
        latitude = Math.toRadians(latitude);

        double longDiff = longitude - centralMeridian;
        // r is the distance from the cone apex for this latitude, k·e^(−l·q), where q is the
        // isometric latitude from calcQ.
        double r = k * exp(-l *calcQ(latitude, 
                                     firstEccentricity * sin(latitude)));
        x = r * sin(l * longDiff);
        // x and y place the point at radius r and polar angle l·longDiff around the apex, with y
        // measured from r0.
        y = r0 - r * cos(l * longDiff);
        p.x = (float)x;
        p.y = (float)y;
    }

    private double calcQ(double latitude, double eSinLat) {
        // At the equator, pLat is π/4 and tan(π/4) = 1, and the eccentricity factor is also 1, so
        // q = 0.
        double pLat = 0.25 * PI + 0.5 * latitude;
        return log(tan(pLat) *
                   Math.pow((1 - eSinLat) / (1 + eSinLat),
                            0.5 * firstEccentricity));
    }

    private double calcN(double eSinLat) {
        // This is the prime-vertical radius a/√(1 − e²sin²φ). At the equator it equals the
        // semi-major axis.
        return semiMajorAxis / sqrt(1 - (eSinLat * eSinLat));
    }

    private double calcCentralMeridian(Range longitudeRange) {
        return Math.toRadians(longitudeRange.getCenter());
    }

    private void convertRangesToMapCoordinates() {
        centralMeridian = calcCentralMeridian(this.longitudeRange);
        calcParallels();
        calcConstants();
        setRanges();
    }

    // Calculates the two standard parallels, set inside the latitude range
    private void calcParallels() {
        // Each parallel sits one fifth of the latitude span inside its edge. For example, a 30..50
        // range gives a shift of 4, so the parallels are at 34° and 46°. Very small spans use a
        // shift of 1e-6 degrees.
        double shift = latitudeRange.getRange() / 5;
        
        if (shift < 1.0e-6){
            shift = 1.0e-6;
        }
        standardParallel1 = Math.toRadians(latitudeRange.getMin() + shift);
        standardParallel2 = Math.toRadians(latitudeRange.getMax() - shift);
    }

    // Calculate the various intermediate values needed for the transform
    private void calcConstants() { 
        double eSinLat1 = firstEccentricity * sin(standardParallel1);
        double eSinLat2 = firstEccentricity * sin(standardParallel2);
        double cosLat1 = cos(standardParallel1);
        double cosLat2 = cos(standardParallel2);

        // Calculate the 'q' and 'n' values
        q1 = calcQ(standardParallel1, eSinLat1);
        q2 = calcQ(standardParallel2, eSinLat2);
        n1 = calcN(eSinLat1);
        n2 = calcN(eSinLat2);

        // Constants to use in the x,y transforms
        l = (Math.log(n1 * cosLat1) - log(n2 * cosLat2)) / (q2 - q1);
        double elq = exp(-l * q1);
        // With this k, the radius at the first parallel, k·e^(−l·q1), works out to n1·cosφ1/l.
        k = (n1 * cosLat1) / (l * elq);
        r0 = k * exp(-l *(elq));
    }

    // Meridians (lines of equal longitude) project to straight lines,
    // so only those need no arc interpolation
    protected boolean isStraightLine(float lon1, float lat1, float lon2, float lat2) {
        return lon1 == lon2;
    }
    
    protected Point2D.Float convertToLatLon(double x, double y) {
        // This undoes x = r·sin θ and r0 − y = r·cos θ to recover the polar angle, and the
        // longitude follows from θ = l·longDiff.
        double theta = atan2(x, r0 - y);
        double longitude = theta / l + centralMeridian;

        // Iteratively calculate the Latitude
        double r = (r0 - y) / cos(theta);
        // q comes from inverting r = k·e^(−l·q). Then 2·atan(e^q) − π/2 is the spherical latitude
        // for that q, which serves as Newton's starting guess.
        double q = log(k / r) / l;
        double lat =  2 * atan(exp(q)) - (PI / 2);
        // prev starts two tolerances away so the loop body runs at least once.
        double prev = lat + 2 * latitudeTolarance;

        while (abs(lat - prev) > latitudeTolarance) {
            prev = lat;
            // This is a Newton step: f is the gap between q(lat) and the target q, and fPrime is
            // dq/dlat.
            lat = lat - f(q, sin(lat)) / fPrime(sin(lat), lat);
        }
        
        return new Point2D.Float((float)toDegrees(longitude),
                                 (float)toDegrees(lat));
    }
    
    // The two methods f(), and fPrime() are used to iteratively calculate the 
    // Latitude
    private double f(double q, double sinLat) {
        // first, a bit of algebra...
        //  q = ln (1 + s / (1 - s)) - (e * (ln (1 + es / 1 - es))) / 2
        //becomes
        //  q = .5 * ln ((1 + s) / (1 - s)) * ((1 - es) / (1 + es)) ^ e

        // e * sin(latitude)
        double es = firstEccentricity * sinLat;
        // Calculate the numerator
        double numerator = 1 + sinLat;
        // Calculate the denominator
        double denominator = 1 - sinLat;
        // Calcuate the numerator 
        double numerator2 = 1 -  es;
        double denominator2 = 1 + es;
        // c is the same isometric latitude calcQ computes, written in terms of sin(lat), so c − q
        // reaches zero at the solution.
        double c = .5 * log(numerator / denominator *
                            Math.pow((numerator2 / denominator2),
                                     firstEccentricity));
        return c - q;
    }

    private double fPrime(double sinLat, double lat) {
        // e * sin(latitude)
        double es = firstEccentricity * sinLat;
        // Calculates the denominator
        double d = 1 - (es * es);
        // This is (1 − e²)/((1 − e²sin²φ)·cosφ). It grows without bound toward the poles, where
        // cos φ approaches zero.
        return (1 - e2) / (d * cos(lat));
    }
    
}
