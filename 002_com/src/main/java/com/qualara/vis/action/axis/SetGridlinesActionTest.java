/*
 * Checks adding and removing gridlines on a single ticks child, and adding them across every axis
 * of the specification.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.exception.VisualizationException;

public class SetGridlinesActionTest extends SetTicksActionTest {
	
	// test gridlines on an axispec
	public void testAddingGridlineOnSpec() throws VisualizationException {
		//minorTicks has no gridlines, but is on an axis with gridlines
		axis11.setMinorTickChild(minorTicks);
		
		assertNull(minorTicks.getGridLinesChild());
		
		// The action is built after attaching minorTicks, because its constructor takes the axis
		// from minorTicks.getParent() and limits the action to minor ticks.
		SetGridlinesAction action = new SetGridlinesAction(minorTicks, Boolean.TRUE);
		action.modify(visSpec);
		
		assertNotNull(minorTicks.getGridLinesChild());
	}
	
	// test removing gridlines on an axispec
	public void testRemovingGridlineOnSpec() throws VisualizationException {
		assertNotNull(majorTicks.getGridLinesChild());
		
		// majorTicks is not a MinorTicksSpecification, so this action touches only major ticks,
		// and FALSE drops their gridlines child.
		SetGridlinesAction action = new SetGridlinesAction(majorTicks, Boolean.FALSE);
		action.modify(visSpec);
		
		assertNull(majorTicks.getGridLinesChild());
	}
	
	public void testAddGridlinesOnSpec() throws VisualizationException {
		
		assertNotNull(axis11.getMajorTickChild().getGridLinesChild());
		assertNull(axis22.getMajorTickChild());
		
		// With no axis and no minor flag, both tick kinds of every axis are handled. axis22 first
		// gains a new major-ticks child, then its gridlines.
		SetGridlinesAction action = new SetGridlinesAction(Boolean.TRUE);
		action.modify(visSpec);
		
		assertNotNull(axis11.getMajorTickChild().getGridLinesChild());
		assertNotNull(axis22.getMajorTickChild().getGridLinesChild());
	}

}
