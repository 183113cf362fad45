/*
 * Checks that SetTickPositionAction, run on the shared fixture, leaves CROSS on the ticks
 * specification it was built from.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.TickPositionType;

public class SetTickPositionTest extends SetTicksActionTest {

	public void testSetPostion() throws VisualizationException {
		MajorTicksSpecification ticksSpec = new MajorTicksSpecification();
		// Attaches a fresh major ticks specification to axis11 before building the action from it.
		axis11.setMajorTickChild(ticksSpec);
		SetTickPositionAction action = new SetTickPositionAction(ticksSpec, TickPositionType.CROSS);
		action.modify(visSpec);
		assertEquals(TickPositionType.CROSS, ticksSpec.getPosition());
	}

}
