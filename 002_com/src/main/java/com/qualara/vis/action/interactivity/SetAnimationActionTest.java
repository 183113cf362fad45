/*
 * Checks SetAnimationAction against a spec parsed from the XML of AddTooltipsActionTest.getXml().
 * Each test builds a fresh spec and runs the action with no sourceID, so the source comes from the
 * target or the spec's only source. Together the tests check that an animation with a frame is
 * created, that the filter flag defaults to FALSE, that repeated actions reuse one interaction,
 * and that start and end values are passed through.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;

import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

public class SetAnimationActionTest extends TestCase {

	public SetAnimationActionTest() {
		super();
	}
	
	public void testBasic() throws Exception {
		VisualizationSpecification top = new VisualizationSpecification(new StringReader(AddTooltipsActionTest.getXml()));
		SpecificationActionResult result = new SetAnimationAction("B", AnimationModeType.FULL_ANIMATION).modify(top);
		assertTrue(result.getPrimarySpecification() instanceof AnimationSpecification);
		
		// The test expects the new animation to be the spec's first interaction.
		AnimationSpecification spec = (AnimationSpecification)top.getInteractionSpecifications()[0];
		assertNotNull(spec.getTargetFrame());
		// With no setStart or setEnd call, both values stay null on the spec.
		assertNull(spec.getStart());
		assertNull(spec.getEnd());
	}
	
	public void testFilterFlag() throws Exception {
		VisualizationSpecification top = new VisualizationSpecification(new StringReader(AddTooltipsActionTest.getXml()));
		SpecificationActionResult result = new SetAnimationAction("B", AnimationModeType.FULL_ANIMATION).modify(top);
		assertTrue(result.getPrimarySpecification() instanceof AnimationSpecification);
		
		AnimationSpecification spec = (AnimationSpecification)top.getInteractionSpecifications()[0];
		assertNotNull(spec.getTargetFrame());
		// The two-argument constructor defaults isFilter to FALSE, and setValues copies it across
		// unchanged.
		assertTrue(spec.getIsFilter().equals(Boolean.FALSE));
	}
	
	public void testRepeated() throws Exception {
		VisualizationSpecification top = new VisualizationSpecification(new StringReader(AddTooltipsActionTest.getXml()));
		
		new SetAnimationAction("B", AnimationModeType.FULL_ANIMATION).modify(top);
		assertEquals(1, top.getInteractionSpecifications().length);
		// Both actions resolve to the same source, so the second one rewrites the first animation
		// (now column "C") and the count stays at 1.
		new SetAnimationAction("C", AnimationModeType.FULL_ANIMATION).modify(top);
		assertEquals(1, top.getInteractionSpecifications().length);
	}
	
	public void testStartAndEnd() throws IOException, VisualizationException {
		DataValue start = new DataValue(10.);
		DataValue end = new DataValue(100.);
		VisualizationSpecification top = new VisualizationSpecification(new StringReader(AddTooltipsActionTest.getXml()));
		
		SetAnimationAction action = new SetAnimationAction("B", AnimationModeType.FULL_ANIMATION);
		// Start and end have to be set before modify, because setValues reads them while modifying
		// the spec.
		action.setStart(start);
		action.setEnd(end);
		SpecificationActionResult result = action.modify(top);
		assertTrue(result.getPrimarySpecification() instanceof AnimationSpecification);
		
		AnimationSpecification spec = (AnimationSpecification)top.getInteractionSpecifications()[0];
		assertNotNull(spec.getTargetFrame());
		assertEquals(start, spec.getStart());
		assertEquals(end, spec.getEnd());
	}

}
