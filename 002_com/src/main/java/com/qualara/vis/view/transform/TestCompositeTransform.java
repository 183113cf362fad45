/*
 * Runs the inherited checks on a CompositeTransform built from a scale by 2 in x and 0.5 in y and
 * a translation by (1, 0.5).
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

public class TestCompositeTransform extends AbstractTestTransform {

	protected Transform makeTransform() {
		OurAffineTransform first = new OurAffineTransform();
		first.scale(2, 0.5f);
		OurAffineTransform second = new OurAffineTransform();
		second.translate(1, 0.5f);
		return new CompositeTransform(first, second);
	}

	protected PointArray makeExpected() {
		return new PointArray(new float[][] { {1.6f, 2.0f, 2.6f}, { 0.6f, 0.8f, 0.95f} });
	}

}
