/*
 * Checks that SetDimensionNiceBoundsAction writes each bound's flag onto dim11. Each test first
 * asserts that the flag is null before the action runs.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;

public class SetDimensionNiceBoundsActionTest extends AbstractDimensionActionTestCase {

	public void testLowerNicenessFalse() throws VisualizationException {
		assertNull(this.dim11.getNiceLowerMapping());
		// Lower is FALSE while upper is TRUE here, which shows that the lower flag is set
		// independently of the upper one.
		SetDimensionNiceBoundsAction action = new SetDimensionNiceBoundsAction(this.dim11, Boolean.FALSE, Boolean.TRUE);
		action.modify(this.visSpec);
		assertFalse(this.dim11.getNiceLowerMapping().booleanValue());
	}

	public void testLowerNicenessTrue() throws VisualizationException {
		assertNull(this.dim11.getNiceLowerMapping());
		SetDimensionNiceBoundsAction action = new SetDimensionNiceBoundsAction(this.dim11, Boolean.TRUE, Boolean.TRUE);
		action.modify(this.visSpec);
		assertTrue(this.dim11.getNiceLowerMapping().booleanValue());
	}
	public void testUpperNicenessFalse() throws VisualizationException {
		assertNull(this.dim11.getNiceUpperMapping());
		// Both flags are FALSE, so the assertion must read a stored FALSE, distinct from the null
		// seen before modify.
		SetDimensionNiceBoundsAction action = new SetDimensionNiceBoundsAction(this.dim11, Boolean.FALSE, Boolean.FALSE);
		action.modify(this.visSpec);
		assertFalse(this.dim11.getNiceUpperMapping().booleanValue());
	}

	public void testUpperNicenessTrue() throws VisualizationException {
		assertNull(this.dim11.getNiceUpperMapping());
		// Uses the same arguments as the first test but checks the upper flag, which must now read
		// TRUE.
		SetDimensionNiceBoundsAction action = new SetDimensionNiceBoundsAction(this.dim11, Boolean.FALSE, Boolean.TRUE);
		action.modify(this.visSpec);
		assertTrue(this.dim11.getNiceUpperMapping().booleanValue());
	}
}
