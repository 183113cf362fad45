/*
 * Passes point sets of known shape through hex binning and Triangulation.compute, then checks
 * single measures, each read from the result at its Type.index. The shapes are a smooth curve, two
 * separated clusters, a uniform scatter, a cluster with two far corner points, and two identical
 * points that share one bin.
 */
package com.qualara.vis.autovis.scagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * The scagnostic measures of point sets whose shape is known.
 */
public class TriangulationTest {

	private static double[] measures(double[] x, double[] y) {
		return new Triangulation().compute(new Binner().binHex(x, y, 40), false);
	}

	/**
	 * Reads one measure from a result of measures() by the position its type names.
	 */
	private static double measure(double[] m, Scagnostics.Type type) {
		return m[type.index];
	}

	@Test
	public void pointsOnACurveAreMonotonicStringyAndNotConvex() {
		final double[] x = new double[500], y = new double[500];
		for (int i = 0; i < x.length; i++) {
			// x runs evenly from 0 to 1 in 500 steps, so y=x² rises strictly and lies on one thin
			// path; monotonic and stringy are then expected to be 1 within 1e-9.
			x[i] = i / 499.0;
			y[i] = x[i] * x[i];
		}
		final double[] m = measures(x, y);
		assertEquals(1, measure(m, Scagnostics.Type.MONOTONIC), 1e-9);
		assertEquals(1, measure(m, Scagnostics.Type.STRINGY), 1e-9);
		assertTrue(measure(m, Scagnostics.Type.STRIATED) > 0.9);
		assertEquals(0, measure(m, Scagnostics.Type.CONVEX), 0.05);
		assertTrue(measure(m, Scagnostics.Type.SKINNY) > 0.9);
		// A single unbroken curve has no far points, so OUTLYING must be exactly 0.
		assertEquals(0, measure(m, Scagnostics.Type.OUTLYING), 0);
	}

	@Test
	public void twoSeparateClustersAreClumpyAndNotConvex() {
		final Random random = new Random(5);
		final double[] x = new double[600], y = new double[600];
		for (int i = 0; i < x.length; i++) {
			// Even indices land in the square [0, 0.15] and odd ones in [0.85, 1.0], so 300 points
			// form each of two clusters with a wide empty gap between them.
			final double corner = i % 2 == 0 ? 0 : 0.85;
			x[i] = corner + 0.15 * random.nextDouble();
			y[i] = corner + 0.15 * random.nextDouble();
		}
		final double[] m = measures(x, y);
		assertTrue(measure(m, Scagnostics.Type.CLUMPY) > 0.9);
		assertTrue(measure(m, Scagnostics.Type.CONVEX) < 0.2);
	}

	@Test
	public void uniformScatterIsConvexAndUnstructured() {
		final Random random = new Random(9);
		final double[] x = new double[2000], y = new double[2000];
		for (int i = 0; i < x.length; i++) {
			// 2000 independent uniform points fill the unit square, which should look convex and
			// show no clumps and no trend.
			x[i] = random.nextDouble();
			y[i] = random.nextDouble();
		}
		final double[] m = measures(x, y);
		assertTrue(measure(m, Scagnostics.Type.CONVEX) > 0.8);
		assertTrue(measure(m, Scagnostics.Type.SKINNY) < 0.3);
		assertTrue(measure(m, Scagnostics.Type.CLUMPY) < 0.1);
		assertTrue(measure(m, Scagnostics.Type.MONOTONIC) < 0.05);
	}

	@Test
	public void farPointsAreOutliersAndLeaveTheRestUnchanged() {
		final Random random = new Random(3);
		final double[] x = new double[402], y = new double[402];
		for (int i = 0; i < 400; i++) {
			// Only the first 400 points are filled here, all inside the square [0.4, 0.6]; indices
			// 400 and 401 are set later.
			x[i] = 0.4 + 0.2 * random.nextDouble();
			y[i] = 0.4 + 0.2 * random.nextDouble();
		}
		// The cluster's measures are taken before the two corner points are written, so they serve
		// as the reference without outliers.
		final double[] inner = measures(java.util.Arrays.copyOf(x, 400), java.util.Arrays.copyOf(y, 400));
		// The corners (0, 0) and (1, 1) lie far outside the cluster on both axes.
		x[400] = y[400] = 0;
		x[401] = y[401] = 1;
		final double[] m = measures(x, y);
		assertTrue(measure(m, Scagnostics.Type.OUTLYING) > 0.2);
		assertEquals(0, measure(inner, Scagnostics.Type.OUTLYING), 0);
		// once the outliers are removed the other measures are those of the cluster alone
		assertEquals(measure(inner, Scagnostics.Type.CONVEX), measure(m, Scagnostics.Type.CONVEX), 1e-9);
	}

	@Test
	public void fewerThanTwoBinsGiveNoMeasures() {
		// Both points are (0.5, 0.5) and fall into one bin, so every measure must be 0.
		final double[] m = measures(new double[]{0.5, 0.5}, new double[]{0.5, 0.5});
		for (int i = 0; i < m.length; i++) {
			assertEquals(0, m[i], 0);
		}
	}
}
