/*
 * Checks a ParametricSpline built through the points (0,0), (1,2) and (3,2), given as one row of x
 * values and one row of y values. The test compares the spline's intermediate matrices, tangents,
 * blending weights and curve points with hand-computed values. setUp rebuilds the spline before
 * each test, and tolerances allow for expected values being rounded to three decimals.
 */
package com.qualara.vis.util.stats.spline;

import com.qualara.vis.util.ExtendedTestCase;

import java.awt.geom.Point2D;

public class TestParametricSpline extends ExtendedTestCase {
	private ParametricSpline splines;
	private double[][] p;

	protected void setUp() throws Exception {
		p = new double[][] { { 0, 1, 3 }, { 0, 2, 2 } };
		splines = new ParametricSpline(p);
	}

	public void testInternals() throws Exception {
		// Each chord is the straight distance between neighbouring points: sqrt(1²+2²)=√5 and
		// sqrt(2²+0²)=2.
		assertEquals(new double[] { Math.sqrt(5), 2 }, splines.findChordLengths(),
				0);
		
		assertEquals(new double[][] {
				{ 1,2,0 },
				{0.500,8.472,2},
				{0,2.236,4}
		}, splines.getM(),0.0006);
		
		assertEquals(new double[][] {
				{0.671,9.391,6},
				{1.342,5.367,0}
		}, splines.getR(), 0.0005);
		
		double[][] tangents = splines.getInternalTangentVectors();
		
		assertEquals(new double[][] {
				{0.301,0.739,1.131},
				{1.131,0.422,-0.211}
		}, tangents, 0.0006);
		
		
		assertEquals(new double[] { 0.741,0.259,0.331,-0.166 }, splines.getBlendingFunction(0, 1./3), 0.0005);
		assertEquals(new double[] { 0.259,0.741,0.166,-0.331 }, splines.getBlendingFunction(0, 2./3), 0.0005);
		
		// Each row holds one coordinate: the segment's two end values, then the matching tangent
		// components from the first two columns of tangents.
		assertEquals(new double[][] {
				{0,1,0.301,0.739},
				{0,2,1.131,0.422}
		}, splines.getG(0), 0.0006);
		
		assertEquals(new Point2D.Double(4,4), 
				splines.multiply(new double[] {1,1,1,1}, new double[][] {
					{ 1,1,1,1 },
					{1,1,1,1}
				}));
		
		// Each coordinate is the dot product of the vector with one row: 0·3+1·2+2·1+3·0=4 and
		// 0·0+1·0+2·1+3·1=5.
		assertEquals(new Point2D.Double(4,5), 
				splines.multiply(new double[] {0,1,2,3}, new double[][] {
					{3,2,1,0},
					{0,0,1,1}
				}));

		assertEquals(new Point2D.Double(0,0), 
				splines.getPoint(0,0), 0.0005);
		assertEquals(new Point2D.Double(0.237,0.823), 
				splines.getPoint(0,1./3), 0.0005);
		assertEquals(new Point2D.Double(0.546,1.529), 
				splines.getPoint(0,2./3), 0.0005);
		assertEquals(new Point2D.Double(1,2), 
				splines.getPoint(0,1.), 0.0005);
		
		// Segment 1 starts where segment 0 ended, so both give (1,2) there.
		assertEquals(new Point2D.Double(1,2), 
				splines.getPoint(1,0), 0.0005);
		assertEquals(new Point2D.Double(1.57,2.156), 
				splines.getPoint(1,1./3), 0.0005);
		assertEquals(new Point2D.Double(2.256,2.125), 
				splines.getPoint(1,2./3), 0.0005);
		assertEquals(new Point2D.Double(3,2), 
				splines.getPoint(1,1.), 0.0005);
	}

	/**
	 * Expected arrays are indexed column first, so each inner array lists one matrix column from
	 * top to bottom.
	 */
	private void assertEquals(double[][] expected, TridiagonalMatrix m, double tolerance) {
		for(int column = 0; column < expected.length; column++) {
			for(int row = 0; row < expected[column].length; row++) {
				assertEquals(expected[column][row], m.get(row, column), tolerance);
			}
		}
	}
}
