package com.qualara.vis.util.stats;

import com.qualara.vis.util.Range;

import junit.framework.TestCase;

/**
 * Tests for BasicStats.
 */
public class BasicStatsTest extends TestCase {
	
	/**
	 * Rows here are columns for BasicStats: each inner array is one variable across four cases.
	 */
	private double[][] data;
	private BasicStats stats;

	/**
	 * Initialize the test objects.
	 */
	@Override
    protected void setUp() {
		// test data have four columns, the last with
		// two NaN entries, which are skipped in that column only.
		data = new double[][] {
				{ 1.2, 2.3, 3.5, 4.0 },
				{ 0.9, 2.5, 4.0, 3.3 },
				{ 0.1, 0.9, 2.2, 1.5 },
				{ 3.2, 5.4, Double.NaN, Double.NaN}
		};
		// Weights sum to 1, so weighted count is 1 for full columns and variance becomes NaN.
		double[] weight = new double[] { 0.15, 0.3, 0.4, 0.15 };
		stats = new BasicStats(data, weight);
	}


	/**
	 * Check min and max.
	 */
	public void testMinMax() {
		final double TOL_ZERO = 0;
		assertEquals(0.1, stats.getMin(2), TOL_ZERO);
		assertEquals(4.0, stats.getMax(1), TOL_ZERO);
		assertEquals(5.4, stats.getMax(3), TOL_ZERO);
	}
	
	/**
	 * Check the sum, with and without weights.
	 */
	public void testSum() {
		final double TOL = .01;
		final double TOL_ZERO = 0;
		// Weighted sum of column 2 is 0.015+0.27+0.88+0.225 = 1.39.
		assertEquals(1.39, stats.getSum(2), TOL);
		stats = new BasicStats(data, new double[] {1,1,1,1});
		// Unit weights give the plain sum 0.1+0.9+2.2+1.5 = 4.7.
		assertEquals(4.7, stats.getSum(2), TOL_ZERO);
	}
	
	
	/**
	 * Count with and without NaN entries.
	 */
	public void testCount() {
		final double TOL_ZERO = 0;
		// Column 3 has two NaN entries, so its raw count is 2.
		assertEquals(2.0, stats.getCount(3), TOL_ZERO);
		assertEquals(4.0, stats.getCount(2), TOL_ZERO);
	}

	
	/**
	 * Check the range object.
	 */
	public void testRange() {
		Range range = stats.getRange(1);
		assertFalse(range.contains(0.5));
		assertTrue(range.contains(2.0));
	}


}
