/*
 * Projects longitude and latitude in degrees to map coordinates on the wgs84 ellipsoid around a
 * central meridian taken from the centre of the longitude range. The forward direction uses series
 * in the longitude difference on top of the meridian arc length from calcSo. The inverse first
 * solves calcSo(φ) = y for a footpoint latitude by Newton iteration, using calcS1o as the
 * derivative, and then applies inverse series. All of these depend on the ellipsoid fields set in
 * setEllipsoid.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * Transverse Mercator projection on the WGS84 ellipsoid.
 */
public class TransverseMercatorProjection extends MapProjection {

    private double centralMeridian;
	/**
	 * These are coefficient tables for the meridian-arc series; setEllipsoid combines them with
	 * powers of the squared eccentricity.
	 */
	private static final double[] a0c = new double[] {0.25, 3.0/64, 5.0/256, 175.0/16384};
	private static final double[] a2c = new double[] {3.0/8, 1.0/4, 15.0/128, 455.0/4096};
	private static final double[] a4c = new double[] {15.0/256, 3.0/4, 77.0/128};
	private static final double[] a6c = new double[] {35.0/3072, 41.0/32};
	// These are calculated from the 'a0c', etc. terms above.
	private double a0;
	private double a2;
	private double a4;
	private double a6;
	private double a8;
    /**
     * The first eccentricity is stored in e and the second in e1. The fields e2, e4, e6 and e8 are
     * the even powers of e.
     */
    private double e;
	private double e1;
	private double a;
	private double e2;
	private double e4;
	private double e6;
	private double e8;
    
    /**
     * Constructs a projection based on the range.
     * @param longitudeRange the longitude range.
     * @param latitudeRange the latitude range
	 * @param cellSize the cell size.
     */
    public TransverseMercatorProjection(Dimension2D cellSize, Range longitudeRange, Range latitudeRange) {
        super(cellSize, longitudeRange, latitudeRange);
        // setEllipsoid runs right after this and before setRanges. Until then a, e, e1 and a0 to
        // a8 hold their default value of zero.
        centralMeridian = Math.toRadians(longitudeRange.getCenter());
		setEllipsoid();
		setRanges();
	}
	
	@Override
	public PointArray transformArray(PointArray points, boolean isBoundary, boolean closed) {
		// Boundary points go through the inherited transformWithMunging, and all others through
		// transformWithoutMunging.
		if (isBoundary) {
			return transformWithMunging(points);
		} else {
			return transformWithoutMunging(points);
		}
	}

	@Override
    public void convertToMapCoordinates(double lon, double lat, Point2D.Float p) {
    	double longitude = Math.toRadians(lon);    	
		double latitude  = Math.toRadians(lat);

		// t is tan φ, so ns1 = tan²φ and ns3 = tan⁴φ. m12 = e1²cos²φ, and n = a/√(1-e²sin²φ).
		double t  = Math.tan(latitude); double ns1 = t*t;     double ns3 = ns1*ns1;
		double n1 = e1*Math.cos(latitude); double m12 = n1*n1;
		double v1 = e*Math.sin(latitude);  double n = calcN(v1);
		double L1 = longitude-centralMeridian; double L12 = L1*L1; double L14 = L12*L12;
		double c = Math.cos(latitude); double c2 = c*c;
		double  SinLatCos = Math.sin(latitude)*c;
		double Lc = L1*c; double Lc2 = Lc*Lc; double Lc3 = Lc*Lc2;
		// x is a series in odd powers of Lc = Δλ·cos φ up to the fifth. y is the meridian arc plus
		// even powers of Δλ up to the sixth. On the central meridian Δλ = 0, so x = 0 and y =
		// calcSo(latitude); at (central meridian, 0) both are 0. No scale factor or offset is
		// added.
		double x = n*Lc + n*Lc3*((1)-ns1+m12)/6 + n*Lc2*Lc3*((5)-18*ns1+ns3+14*m12-58*ns1*m12)/120;
		double y = (calcSo(latitude) + 0.5*n*L12*SinLatCos + n*L14 * SinLatCos*c2*((5)-ns1+9*m12+4*m12*m12)/24
		+ n*L14*L12*SinLatCos*(c2)*(c2)*((61)-58*ns1+ns3+270*m12-330*ns1*m12)/720);
		p.x = (float)x;
		p.y = (float)y;
    }
	
	/**
	 * Exact float equality is used, so a line's longitude must equal the central meridian after
	 * conversion back to degrees and a float cast.
	 */
	@Override
    protected boolean isStraightLine(float startLon, float startLat, float endLon, float endLat) {
        // Lines along the equator or the central meridian are straight; both are compared in
        // degrees.
        return (startLat == endLat && startLat == 0) || (startLon==endLon && startLon==(float)Math.toDegrees(centralMeridian));
    }

	/** @inheritDoc */
    @Override
    protected Point2D.Float convertToLatLon(double x, double y) {
		// The tolerance is in radians, and the loop stops once two successive latitude estimates
		// differ by at most 1e-5.
		final double tolerance = 1E-5D;
		double So = y;
		
		double  latitude1      = So / a; // use spherical value as initial guess
		double  latitude2      = latitude1 + 2*tolerance;  // to force loop to start
		
		while(Math.abs(latitude2-latitude1) > tolerance){
			 latitude1 = latitude2;
			 // This is a Newton step on calcSo(φ) - y, with calcS1o as the derivative.
			 latitude2 = latitude1 - (calcSo(latitude1) - So) / calcS1o(latitude1);
		}
		
		// N1 is the prime-vertical radius and R1 the meridian radius a(1-e²)/(1-e²sin²φ)^1.5, both
		// at the footpoint latitude latitude2.
		double V1 = e * Math.sin(latitude2); 
		double N1 = calcN(V1);
		double T1 = Math.tan(latitude2); double T12 = T1*T1; double T14 = T12*T12;
		double C1 = Math.cos(latitude2);
		double M1 = e1*C1; double M12 = M1*M1; double M14 = M12*M12;
		double R1 = (a * (1.0 - e2)) / Math.pow((1.0 - V1 * V1), 3.0D / 2.0D);

		// x3 holds the square and x4 the fourth power of x2, so x3*x4 below is the sixth power.
		double x2 = x / N1;
		double x3 = x2 * x2;
		double x4 = x3 * x3;

		double B3 = 1.0D + (2.0D * T12) + M12;
		double B4 = 5.0D + (3.0D * T12) + M12 - (4.0D * M14) - (9.0D * T12 * M12);
		double B5 = 5.0D + (28.0D * T12) + (24.0D * T14) + (6.0D * M12) + (8.0D * T12 * M12);
		double B6 = 61.0D + (90.0D * T12) + (46.0D * M12) + (45.0D *T14) - (252.0D * T12 * M12) - (3.0D * M14)
				    - (66.0D * T12 * M14) - (90.0D * T14 * M12) + (225.0D * T14 * M14);
		
		// Latitude corrects the footpoint by even powers of x/N1, and longitude adds odd powers
		// divided by cos φ. With x = 0 this gives the central meridian and the footpoint latitude,
		// returned in degrees with longitude first.
		double latitude = latitude2 - T1 * N1 * ((0.5D * x3) - (B4 * x4 / 24.0D) + (B6 * x3 * x4 / 720.0D)) / R1;
		double longitude = centralMeridian + x2 * (1.0D - (B3 * x3 / 6.0D) + (B5 * x4 / 120.0D)) / C1;
		return new Point2D.Float((float) Math.toDegrees(longitude), (float) Math.toDegrees(latitude));
    }

	//
	// Private Methods
	//

	private void setEllipsoid(){
		// wgs84 is inherited from MapProjection and supplies the semi-major axis and both
		// eccentricities.
		a  = wgs84.getSemiMajorAxis();                
		e  = wgs84.getFirstEccentricty();
		e1 = wgs84.getSecondEccentricity();
		e2  = e*e;
		e4  = e2*e2;
		e6  = e4*e2;
		e8  = e4*e4;
		
		// a0 is 1 minus the e² series, and a2 to a8 are the weights of the sine terms in calcSo.
		a0 = (1) - a0c[0]*e2 - a0c[1]*e4 - a0c[2]*e6 - a0c[3]*e8;
		a2 = a2c[0]  * (e2 + a2c[1]*e4 - a2c[2]*e6 + a2c[3]*e8);
		a4 = a4c[0]  * (e4 + a4c[1]*e6 - a4c[2]*e8);
		a6 = a6c[0]  * (e6 - a6c[1]*e8);
		a8 = (315.0D/131072) * e8;
	}

    /**
     * This returns a/√(1-v1²); with v1 = e·sin φ that is the prime-vertical radius, equal to a at
     * the equator.
     */
    private double calcN(double v1) {
        return a / Math.sqrt(1 - v1*v1);
    }


	/**
	 * This is the meridian arc length from the equator to latitude phi in radians, so calcSo(0) =
	 * 0.
	 */
	private double calcSo(double phi){
		return a * (a0 * phi
				- a2 *Math.sin(phi*2)
				+ a4 *Math.sin(phi*4)
				- a6 *Math.sin(phi*6)
				+ a8 *Math.sin(phi*8));
	}

	/**
	 * This is the derivative of calcSo with respect to phi, because each sin(kφ) term
	 * differentiates to k·cos(kφ).
	 */
	private double calcS1o(double phi){
		return a * ( a0
				- 2*a2 *Math.cos(phi*2)
				+ 4*a4 *Math.cos(phi*4)
				- 6*a6 *Math.cos(phi*6)
				+ 8*a8 *Math.cos(phi*8));
	}
}
