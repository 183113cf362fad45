/*
 * Runs PolarTransform on two points, (0, 0.5) and (0.25, 0.25), since setUp's rows are dimensions.
 * Each test varies one constructor argument and checks both output points through one helper.
 * makeTransform and makeExpected feed the checks inherited from the base test.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

public class PolarTransformTest extends AbstractTestTransform {
	private PointArray data;

	protected void setUp() throws Exception {
		super.setUp();
		this.data = new PointArray(new float[][] {{0, 0.25f}, {0.5f, 0.25f}});
	}
	
	protected Transform makeTransform() {
		return new PolarTransform(0, 1, false);
	}

	protected PointArray makeExpected() {
		return new PointArray(new float [][] {{0.46909827f, 0.2f, 0.6390577f}, {0.40489435f, 0.5f, 0.9279754f}});
	}

	public void testBasicTransform() {
		PolarTransform t = new PolarTransform(1.5707964f, 1, false);
		testTransformPolar(0.5f, 0.75f, 0.625f, 0.5, t);
	}
	
	public void testStartAngle() {
		PolarTransform t = new PolarTransform(0, 1, false);
		// With the first argument 0, the expected values put (0, 0.5) 0.25 to the right of (0.5,
		// 0.5) and (0.25, 0.25) 0.125 below it. The true flag in the next test moves that second
		// point above instead.
		testTransformPolar(0.75f, 0.5f, 0.5f, 0.375, t);
	}
	
	public void testEngineeringStandard() {
		PolarTransform t = new PolarTransform(0, 1, true);
		testTransformPolar(0.75f, 0.5f, 0.5f, 0.625, t);
	}
	
	public void testCycles() {
		PolarTransform t = new PolarTransform(1.5707964f, 2, false);
		testTransformPolar(0.5f, 0.75f, 0.5f, 0.375, t);
	}

	private void testTransformPolar(float x1, float y1, float x2, double y2, Transform t) {
		PointArray result = t.transformArray(this.data, false, false);
		assertEquals(2, result.dimensionCount());
		assertEquals(2, result.length());
		assertEquals(x1, result.get(0, 0), 0.001);
		assertEquals(y1, result.get(1, 0), 0.001);
		assertEquals(x2, result.get(0, 1), 0.001);
		assertEquals(y2, result.get(1, 1), 0.001);
	}
}
