/*
 * Checks that SetDimensionInvertScaleAction, run through modify on the test specification, creates
 * the missing scale of dim11 and stores the given flag.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.dimension.ScaleSpecification;

public class SetDimensionInvertScaleActionTest extends AbstractDimensionActionTestCase {

	public void testInvertTrue() throws VisualizationException {
		SetDimensionInvertScaleAction action = new SetDimensionInvertScaleAction(this.dim11, Boolean.TRUE);
		// dim11 starts with no scale, so both tests cover the branch that creates one.
		assertNull(this.dim11.getScaleChild());
		action.modify(this.visSpec);
		ScaleSpecification scaleSpec = this.dim11.getScaleChild();
		assertTrue(scaleSpec.getInvert().booleanValue());
	}
	public void testInvertFalse() throws VisualizationException {
		SetDimensionInvertScaleAction action = new SetDimensionInvertScaleAction(this.dim11, Boolean.FALSE);
		assertNull(this.dim11.getScaleChild());
		action.modify(this.visSpec);
		ScaleSpecification scaleSpec = this.dim11.getScaleChild();
		assertFalse(scaleSpec.getInvert().booleanValue());
	}

}
