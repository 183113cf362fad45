package com.qualara.vis.model.graphics.actionList;

import static org.junit.Assert.assertFalse;

import com.qualara.vis.model.facets.CellKey;

import java.util.Arrays;

import org.junit.Test;

public class IntersectionRuleTest {

	/** A key with one category has no entry for dimension 1, so an exclude rule there does not apply. */
	@Test
	public void excludeRuleOnDimensionBeyondTheKeyDoesNotApply() {
		IntersectionRule rule = new IntersectionRule();
		// The rule sits on dimension 1, past the single category the key below holds.
		rule.addExcludeRule(1, new String[] {"a"});
		assertFalse(rule.appliesTo(new CellKey(Arrays.asList("x"), 2)));
	}
}
