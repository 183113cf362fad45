/*
 * Tests SetTicksLengthAction on the shared fixture, built from a ticks specification and from
 * DimensionType.X with the minor flag true and false, checking where the 3 px length lands on
 * axis11.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class SetTicksLengthActionTest extends SetTicksActionTest {
	Length length;

	public void setUp() {
		super.setUp();
		length = new Length(3f, UnitType.PX);
	}

	public void testWithSpecification() throws VisualizationException {
		MajorTicksSpecification ticksSpec = new MajorTicksSpecification();
		axis11.setMajorTickChild(ticksSpec);
		assertNull(ticksSpec.getLength());
		// Built from a major ticks specification, the action sets only the major length, on that
		// specification's parent axis.
		SetTicksLengthAction action = new SetTicksLengthAction(ticksSpec, length);
		action.modify(visSpec);
		assertEquals(length, ticksSpec.getLength());
	}

	public void testAddingTicksSpecAndLengthWithIndex() throws VisualizationException {
		assertNull(axis11.getMinorTickChild());
		// With TRUE only the minor branch runs; axis11 has no minor ticks yet, so one is created.
		SetTicksLengthAction action = new SetTicksLengthAction(DimensionType.X, length, Boolean.TRUE);
		action.modify(visSpec);
		MinorTicksSpecification minorTicks = axis11.getMinorTickChild();
		assertNotNull(minorTicks);
		assertEquals(length, minorTicks.getLength());
	}

	public void testAddingLengthWithIndex() throws VisualizationException {
		assertNull(axis11.getMinorTickChild());
		SetTicksLengthAction action = new SetTicksLengthAction(DimensionType.X, length, Boolean.FALSE);
		action.modify(visSpec);
		// axis11 already has the fixture's major ticks, so the length is set on that existing
		// object.
		MajorTicksSpecification majorTicks = axis11.getMajorTickChild();
		assertNotNull(majorTicks);
		assertEquals(length, majorTicks.getLength());
	}

}
