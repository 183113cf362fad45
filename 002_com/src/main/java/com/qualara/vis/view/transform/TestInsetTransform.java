/*
 * Feeds the inherited checks an InsetTransform built from three two-value rows, 0.1, 0.2 and 0.3.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

public class TestInsetTransform extends AbstractTestTransform {

	protected Transform makeTransform() {
		return new InsetTransform(new float[][] { {0.1f, 0.1f}, {0.2f, 0.2f}, {0.3f, 0.3f} });
	}

	protected PointArray makeExpected() {
		return new PointArray(new float[][]{ {0.34f, 0.5f, 0.74f}, { 0.32f, 0.56f, 0.74f } });
	}
}
