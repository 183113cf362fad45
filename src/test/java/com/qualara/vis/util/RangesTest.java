/*
 * Checks Range and Ranges. Union must replace a NaN bound with the other range's bound and return
 * the other range itself when one side is Range.EMPTY. Emptiness and combineRanges are checked on
 * empty, inverted and unspecified ranges.
 */
package com.qualara.vis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangesTest {

	@Test
	public void unionTakesUnspecifiedBoundsFromTheOtherRange() {
		Range r = new Range(1, 2);
		assertEquals(new Range(1, 3), Ranges.union(new Range(Double.NaN, 3), r));
		assertSame(r, Ranges.union(Range.EMPTY, r));
		assertEquals(r, Ranges.union(Ranges.UNSPECIFIED, r));
	}

	@Test
	public void onlyEmptyAndInvertedRangesAreEmpty() {
		assertTrue(new Range(3, 1).isEmpty());
		assertFalse(Ranges.UNSPECIFIED.isEmpty());
		assertSame(Ranges.EMPTY, Ranges.combineRanges(Range.EMPTY, Ranges.UNSPECIFIED, false));
		// With true, (0, 2) and (NaN, 5) give (0, 5): the NaN lower bound yields to 0, and 5
		// becomes the upper bound.
		assertEquals(new Range(0, 5), Ranges.combineRanges(new Range(0, 2), new Range(Double.NaN, 5), true));
	}
}
