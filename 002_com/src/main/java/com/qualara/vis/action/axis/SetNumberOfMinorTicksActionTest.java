/*
 * Checks that a count of 99 reaches the minor-ticks child attached to axis11.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.exception.VisualizationException;

public class SetNumberOfMinorTicksActionTest extends SetTicksActionTest {
	
	public void testSetNumberOfTicks() throws VisualizationException {
		
		Integer numTicks = new Integer(99);
		// Attaching minorTicks first makes it the child the action updates, rather than a newly
		// created one.
		axis11.setMinorTickChild(minorTicks);
		
		SetNumberOfMinorTicksAction action = new SetNumberOfMinorTicksAction(axis11, numTicks);
		action.modify(visSpec);
		
		assertEquals(numTicks, minorTicks.getNumber());
	}

}
