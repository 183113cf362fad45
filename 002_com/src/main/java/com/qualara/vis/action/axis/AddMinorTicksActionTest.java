/*
 * Checks that the action adds minor ticks to axis22, whether it is given directly or chosen by the
 * Y dimension without a target graph.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.dimension.DimensionType;

public class AddMinorTicksActionTest extends SetTicksActionTest {

	public void testAddMinorTicks() throws VisualizationException {
		// Confirms axis22 starts with no minor ticks, so the later assertion proves the action
		// added them.
		assertNull(axis22.getMinorTickChild());
		
		AddMinorTicksAction action = new AddMinorTicksAction(axis22);
		action.modify(visSpec);
		
		assertNotNull(axis22.getMinorTickChild());
	}
	
	public void testAddMinorTicksWithIndex() throws VisualizationException {
		AddMinorTicksAction action = new AddMinorTicksAction(DimensionType.Y);
		action.modify(visSpec);
		
		assertNotNull(axis22.getMinorTickChild());
	}

}
