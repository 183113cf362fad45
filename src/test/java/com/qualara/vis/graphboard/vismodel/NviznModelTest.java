/*
 * Checks that removing the color cycle entry, when the last rule has no closing brace, drops that
 * rule and keeps the rule before it. The 20-second timeout turns a call that never returns into a
 * failure.
 */
package com.qualara.vis.graphboard.vismodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Style sheet edits of the designer's model.
 */
public class NviznModelTest {

	@Test(timeout = 20000)
	public void removingACycleEntryInAnUnclosedLastRuleDropsThatRule() throws Exception {
		NviznModel model = new NviznModel();
		model.setWorkingStyleSheet("point {color:red}\nline {cycle color=red;blue");

		model.removeStyleSheetCycleEntry("color");

		assertEquals("point {color:red}", model.getWorkingStyleSheet());
	}
}
