package com.qualara.vis.processors;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SGeometry;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.Tolerance;
import com.qualara.vis.util.TolerantlyComparable;

import java.util.Arrays;

/*
A plane that is represented in this form:

	A*x + B*y + C*z + D >= 0

or:

	A*x + B*y + C*z + D <= 0

where A*x + B*y + C*z + D = 0 is the equation of the plane
*/
public class ClippingPlane implements TolerantlyComparable{
	private double A, B, C, D;
	private boolean positive;

	private ClippingPlane( double A, double B, double C, double D,
		boolean positive)	{
		this.A = A;
		this.B = B;
		this.C = C;
		this.D = D;
		this.positive = positive;
	}

	private static ClippingPlane makeXPlane(double x, boolean positive) {
		return new ClippingPlane(1,0,0, -x, positive);
	}

	private static ClippingPlane makeYPlane(double y, boolean positive) {
		return new ClippingPlane(0,1,0, -y, positive);
	}

	public static ClippingPlane makeZPlane(double z, boolean positive)	{
		return new ClippingPlane(0,0,1, -z, positive );
	}

	public ClippingPlane getComplement(){
		return new ClippingPlane( A,B,C,D, !positive );
	}

	public float[] intersect( float[] v1, float[] v2)	{
		double dx = v2[0] - v1[0];
		double dy = v2[1] - v1[1];
		double dz = v2[2] - v1[2];

		// t is the fraction along v1 to v2 where the plane value reaches zero; a segment parallel
		// to the plane divides by zero.
		double t = -(D + v1[0]*A + v1[1]*B + v1[2]*C) / (dx*A + dy*B + dz*C); 
		// the following line is a hack for rounding errors.
		t *= .99999;

		float x = (float)(v1[0] + t*dx);
		float y = (float)(v1[1] + t*dy);
		float z = (float)(v1[2] + t*dz);

		return new float[]{ x, y, z };
	}

	public boolean inside( float[] p )	{
		// A point exactly on the plane counts as inside for both orientations.
		double value = A*p[0] + B*p[1] + C*p[2] + D;
		if (positive)	{
			return value >= 0;
		}
		else
		{
			return value <= 0;
		}
	}


	public double planeValue( double x, double y, double z)	{
		return this.A * x + this.B * y + this.C * z + this.D;
	}

	public boolean equals( Object other, double tolerance ){
		if (other instanceof ClippingPlane ){
			ClippingPlane clippingPlane = (ClippingPlane)other;
			return
				Tolerance.equals( A, clippingPlane.A, tolerance ) &&
				Tolerance.equals( B, clippingPlane.B, tolerance ) &&
				Tolerance.equals( C, clippingPlane.C, tolerance ) &&
				Tolerance.equals( D, clippingPlane.D, tolerance ) &&
				positive == clippingPlane.positive;
		}
		else{
			return false;
		}
	}

	public boolean equals( Object other ){
		// Exact equality uses tolerance 0; hashCode is not overridden alongside it.
		return equals( other, 0. );
	}

	public boolean someInside( float[][] points, float z)	{
		// Points are laid out [x or y][index] and all are tested at the same z.
		for (int i = 0; i < points[0].length; i++){
			float x = points[0][i];
			float y = points[1][i];
			if (inside( new float[]{ x, y, z})){
				return true;
			}
		}
		return false;
	}


public static ClippingPlane makeClippingPlane(PointArray p, boolean positive)	{
	// find up to three independent valid points that determine the plane
	PointArray s = findThreeIndependentValidRows(p);

	if (s.length()==0){
		return null;
		}
	if (s.length()==1){
		// A single valid point can only fix a horizontal plane at its z.
		return ClippingPlane.makeZPlane(s.get(2,0), positive);
	}

	double v1x,v1y,v1z;
	double v2x,v2y,v2z;
	double v3x,v3y,v3z;

	v1x = s.get(0,0);
	v1y = s.get(1,0);
	v1z = s.get(2,0);

	v2x = s.get(0,1);
	v2y = s.get(1,1);
	v2z = s.get(2,1);

	if (s.length()==2){
		// only two points: if they share a coordinate, use the
		// axis-aligned plane through it, otherwise make up a third point
		if (v1z == v2z ){
			return makeZPlane( v1z, positive );
		}
		if (v1y == v2y ){
			return makeYPlane( v1y, positive );
		}
		if (v1x == v2x ){
			return makeXPlane( v1x, positive );
		}

		// ok, v3 will be something in between
		v3x = (v1x + v2x)/2;
		v3y = (v1y + v2y)/2;
		v3z = v1z;
	}
	else{
		// ok.  We truly have 3 independent points.
		v3x = s.get(0,2);
		v3y = s.get(1,2);
		v3z = s.get(2,2);
	}

	double dx2 = v2x - v1x;
	double dx3 = v3x - v1x;
	
	double dy2 = v2y - v1y;
	double dy3 = v3y - v1y;

	double dz2 = v2z - v1z;
	double dz3 = v3z - v1z;

	// cross product:
	double A = dy2*dz3 - dz2*dy3;
	double B = dz2*dx3 - dx2*dz3;
	double C = dx2*dy3 - dy2*dx3;

	// dot product 
	double D = -(v1x*A + v1y*B + v1z*C);

	// normalize
	double size = Math.sqrt( A*A + B*B + C*C );
	A /= size;
	B /= size;
	C /= size;
	D /= size;

	return new ClippingPlane( A, B, C, D, positive );
}

private static PointArray findThreeIndependentValidRows(PointArray p){
	if (p==null || p.length()==0){
		return new PointArray(3, 0);
	}
	
	// rows are compared as float[] with Arrays.equals()
	float[] p1;
	float[] p2;
	float[] p3;

	int index = 1;
	p1 = p.getRow(0);
	// The first valid row is taken; with no valid rows at all, getRow runs past the end.
	while ( !valid( p1 ) ) { p1 = p.getRow(index++); }

	// Reaching the end here also covers a first row that is valid when the array has only one row.
	if (index>=p.length()){
		PointArray result = new PointArray(3,1);
		result.setRow(0, p1);
		return result;
	}
	// skip rows that are equal to p1 or invalid
	p2 = p.getRow(index);
	while ( Arrays.equals( p1, p2 ) || !valid( p2 ) ) {
		index++;
		if (index>=p.length()){
			PointArray result = new PointArray(3,1);
			result.setRow(0, p1);
			return result;
		}
		p2 = p.getRow(index); 
	}
	// now we get each successive 3rd point
	// till we find other points that satisfy criteria
	index ++;
	if (index>=p.length()){
		PointArray result = new PointArray(3,2);
		result.setRow(0, p1);
		result.setRow(1, p2);
		return result;
	}
	p3 = p.getRow(index);

	// Rows collinear with p1 and p2 are skipped; p3 is not checked for validity.
	while ( SGeometry.collinear( p1, p2, p3 ) ){
		index ++;
		if (index>=p.length()){
			PointArray result = new PointArray(3,2);
			result.setRow(0, p1);
			result.setRow(1, p2);
			return result;
		}
		p3 = p.getRow(index);
	}

	// we have three independent non-equal points
	PointArray result = new PointArray(3,3);
	result.setRow(0, p1);
	result.setRow(1, p2);
	result.setRow(2, p3);
	return result;
}

private static boolean valid( float[] row ){
	return (SMath.isValid(row[0]) && SMath.isValid(row[1]) && SMath.isValid(row[2]));
}

	public String toString(){
		return "" + A + "*x + " + B + "*y + " + C + "*z + " + D + " " + (positive?">=":"<=") + " 0";
	}

}
