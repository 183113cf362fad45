/*
 * Checks that FunctionalTransform keeps the ends of the unit range fixed, mapping 0 to 0 and 1 to
 * 1 within 0.0001. It covers the power, log and cosine kinds, each with second argument 1 and
 * third argument 0.5, 0.1 and 0.2.
 */
package com.qualara.vis.view.transform;

import junit.framework.TestCase;

public class TestFunctionalTransform extends TestCase {
	public void testUnitToUnitPower() {
		FunctionalTransform unit = new FunctionalTransform("power", 1, 0.5);
		// Only the two endpoints are asserted; values between 0 and 1 go unchecked, so any curve
		// through both ends passes.
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
		unit = new FunctionalTransform("power", 1, 0.1);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
		unit = new FunctionalTransform("power", 1, 0.2);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
	}

	public void testUnitToUnitLog() {
		FunctionalTransform unit = new FunctionalTransform("log", 1, 0.5);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
		unit = new FunctionalTransform("log", 1, 0.1);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
		unit = new FunctionalTransform("log", 1, 0.2);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
	}
	
	public void testUnitToUnitHyperbolic() {
		// Builds the cosine kind, with the same three third-argument values as the other tests.
		FunctionalTransform unit = new FunctionalTransform("cosine", 1, 0.5);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
		unit = new FunctionalTransform("cosine", 1, 0.1);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
		unit = new FunctionalTransform("cosine", 1, 0.2);
		assertEquals(0.0, unit.transformValue(0.0), 0.0001);
		assertEquals(1.0, unit.transformValue(1.0), 0.0001);
	}
}
