/*
 * Checks that the action adds major ticks to axis22, whether it is given directly or found through
 * the Y dimension of graphSpec2.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.dimension.DimensionType;

public class AddMajorTicksActionTest extends SetTicksActionTest {

	public void testAddMajorTicks() throws VisualizationException {
		// Confirms the fixture starts axis22 without major ticks, so the final assertion proves
		// the action added them.
		assertNull(axis22.getMajorTickChild());
		
		AddMajorTicksAction action = new AddMajorTicksAction(axis22);
		action.modify(visSpec);
		
		assertNotNull(axis22.getMajorTickChild());
	}
	
	public void testAddMajorTicksWithIndex() throws VisualizationException {
		AddMajorTicksAction action = new AddMajorTicksAction(DimensionType.Y);
		action.setTargetSpec(graphSpec2);
		action.modify(visSpec);
		
		assertNotNull(axis22.getMajorTickChild());
	}

}
