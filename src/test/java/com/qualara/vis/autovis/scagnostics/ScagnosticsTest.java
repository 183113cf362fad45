/*
 * Checks that scagnostic measures, made by hex-binning a pair of columns and triangulating the
 * bins, feed a Scagnostics table that ranks a curved monotone relation above random noise. Each
 * pair's measures are stored with setValues under a row index greater than its column index. They
 * are then read back by index or by variable name, with the names given in either order.
 */
package com.qualara.vis.autovis.scagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * How probable it is that a pair of variables is related, from its scagnostics and the shipped
 * critical values.
 */
public class ScagnosticsTest {

	/**
	 * Returns one measure per Scagnostics.Type, at the array position given by that type's index.
	 */
	private static double[] measures(double[] x, double[] y) {
		return new Triangulation().compute(new Binner().binHex(x, y, 40), false);
	}

	@Test
	public void aMonotonePairIsMoreProbablyRelatedThanNoise() {
		// The fixed seed 11 makes the sample, and so the asserted thresholds, the same on every
		// run.
		final Random random = new Random(11);
		final int n = 300;
		final double[] x = new double[n], curve = new double[n], noise = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = random.nextDouble();
			// Rescaled exponential: x=0 gives 0 and x=1 gives 1, and x=0.5 gives (4.48-1)/19.09 ≈
			// 0.18, so curve rises strictly with x but is not a line.
			curve[i] = (Math.exp(3 * x[i]) - 1) / (Math.exp(3) - 1);
			noise[i] = random.nextDouble();
		}
		// n is the point count the shipped critical values are chosen for.
		final Scagnostics scagnostics = new Scagnostics(new String[] {"x", "curve", "noise"}, n);
		scagnostics.setValues(1, 0, measures(x, curve));
		scagnostics.setValues(2, 0, measures(x, noise));
		scagnostics.setValues(2, 1, measures(curve, noise));

		// The values were stored under (1, 0) but are read at (0, 1), so the lookup must not
		// depend on the order of the indices.
		assertTrue(scagnostics.getScagnostics(0, 1)[Scagnostics.Type.MONOTONIC.index] > 0.99);
		assertTrue(scagnostics.getProbability("x", "curve") > 0.99);
		assertTrue(scagnostics.getProbability("x", "curve") > scagnostics.getProbability("noise", "x"));
		assertEquals(1 - 1e-5, scagnostics.getMaxP(), 1e-12);
	}

	@Test
	public void fewerPointsThanTheSmallestTableUseThatTable() {
		// Three points are fewer than the smallest table covers, and the probability must still
		// lie within [0, 1].
		final Scagnostics scagnostics = new Scagnostics(new String[] {"x", "y"}, 3);
		scagnostics.setValues(1, 0, measures(new double[] {0, 0.5, 1}, new double[] {0, 0.25, 1}));
		final double p = scagnostics.getProbability("x", "y");
		assertTrue(p >= 0 && p <= 1);
	}
}
