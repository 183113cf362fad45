/*
 * Standardizes two field names after resetting the standardizer's static debug state and checks
 * that their ids differ.
 */
package com.qualara.vis.accelerator;

import static org.junit.Assert.assertNotEquals;

import com.qualara.vis.accelerator.name.FieldName;

import org.junit.Test;

/**
 * Field names as the accelerator standardizes them for its queries.
 */
public class NameStandardizerTest {

	@Test
	public void aFieldNamedLikeAnAliasKeepsADistinctName() {
		// Resets the static state first, so names standardized by earlier tests cannot affect
		// these ids.
		NameStandardizer.StaticDebugger.reset();
		String named = NameStandardizer.standardize(new FieldName("F1")).getId();
		String aliased = NameStandardizer.standardize(new FieldName("unit price")).getId();
		assertNotEquals(named, aliased);
	}
}
