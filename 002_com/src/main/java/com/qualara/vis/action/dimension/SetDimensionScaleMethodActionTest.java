/*
 * Checks that SetDimesionScaleMethodAction creates the missing scale child on dim11 and stores LOG
 * as its method once modify runs on visSpec.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;

public class SetDimensionScaleMethodActionTest extends AbstractDimensionActionTestCase {
	public void testLog() throws VisualizationException {
		SetDimesionScaleMethodAction action = new SetDimesionScaleMethodAction(dim11, ScaleMethodType.LOG);
		// There is no scale child yet, so this test covers the path that creates one.
		assertNull(dim11.getScaleChild());
		
		action.modify(visSpec);
		
		ScaleSpecification scaleSpecification = dim11.getScaleChild();
		assertEquals(ScaleMethodType.LOG, scaleSpecification.getMethod());
	}

}
