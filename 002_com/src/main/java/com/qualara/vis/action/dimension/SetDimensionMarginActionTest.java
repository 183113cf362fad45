/*
 * Checks that SetDimensionMarginsAction turns an integer into a percent Length on the matching
 * margin of dim11.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

public class SetDimensionMarginActionTest extends AbstractDimensionActionTestCase {

	public void testLowerMargin() throws VisualizationException {
		// Passing 10 for lower and null for upper should yield a lower margin of 10.0 in
		// UnitType.PERCENT; the 0.01 delta allows for the double comparison.
		SetDimensionMarginsAction action = new SetDimensionMarginsAction(this.dim11, new Integer(10), null);
		action.modify(this.visSpec);
		Length length = this.dim11.getLowerMargin();
		assertEquals(10d, length.getValue(), 0.01);
		assertEquals(UnitType.PERCENT, length.getUnit());
	}

	public void testUpperMargin() throws VisualizationException {
		SetDimensionMarginsAction action = new SetDimensionMarginsAction(this.dim11, null, new Integer(10));
		assertNull(this.dim11.getUpperMargin());
		action.modify(this.visSpec);
		Length length = this.dim11.getUpperMargin();
		assertEquals(10d, length.getValue(), 0.01);
		assertEquals(UnitType.PERCENT, length.getUnit());
	}
}
