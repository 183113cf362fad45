/*
 * Tests ItemInfo in two ways. Construction must reject a Rectangle given for the shape key.
 * Merging must keep the larger value under the maximum keys and the smaller under the minimum
 * keys, for plain numbers, dates, times of day and date-times. Each merge check builds two
 * single-key items with the same name, merges them, and compares the merged key with the expected
 * string.
 */
package com.qualara.vis;

import com.qualara.vis.ItemInfo.Key;

import java.awt.Rectangle;
import java.util.Collections;

import junit.framework.TestCase;

public class ItemInfoTest extends TestCase {
	
	/**
	 * makeItemInfo must throw IllegalArgumentException when the value for SHAPE_KEY is a
	 * Rectangle; reaching fail() means the value was accepted.
	 */
	public void testAssertIfBadParameterType() {
		try {
			ItemInfo.makeItemInfo("a", Collections.singletonMap(ItemInfo.SHAPE_KEY, new Rectangle()));
			fail();
		} catch (IllegalArgumentException e) {
			/* good */
		}
		
	}
	
	public void testMergeScales() {
		checkMax(ItemInfo.SCALE_MAXIMUM_KEY);
		checkMax(ItemInfo.DATA_MAXIMUM_KEY);
		checkMin(ItemInfo.SCALE_MINIMUM_KEY);
		checkMin(ItemInfo.DATA_MINIMUM_KEY);
	}

	/**
	 * Each pair lists the expected maximum first. The equal pairs check that merging identical
	 * values keeps that value, and the others check ordering for a number, a date whose month and
	 * day have a single digit, a time and a date-time.
	 */
	private void checkMax(Key key) {
		assertMaxCorrect("5", "5", key);
		assertMaxCorrect("5", "2", key);
		assertMaxCorrect("2010-10-31", "2010-10-31", key);
		assertMaxCorrect("2010-10-31", "2003-1-27", key);
		assertMaxCorrect("10:35:26.21", "10:35:26.21", key);
		assertMaxCorrect("10:35:26.21", "10:35:20.0", key);
		assertMaxCorrect("2010-10-31T10:35:26.21", "2010-10-31T10:35:26.21", key);
		assertMaxCorrect("2010-10-31T10:35:26.21", "2010-10-31T10:35:20.0", key);
	}
	
	private void checkMin(Key key) {
		assertMinCorrect("5", "5", key);
		assertMinCorrect("5", "2", key);
		assertMinCorrect("2010-10-31", "2010-10-31", key);
		assertMinCorrect("2010-10-31", "2003-1-27", key);
		assertMaxCorrect("10:35:26.21", "10:35:26.21", key);
		assertMinCorrect("10:35:26.21", "10:35:20.0", key);
		assertMinCorrect("2010-10-31T10:35:26.21", "2010-10-31T10:35:26.21", key);
		assertMinCorrect("2010-10-31T10:35:26.21", "2010-10-31T10:35:20.0", key);
	}
	
	/**
	 * Item a always holds the expected value and b the other, so ("5", "2") expects the merge to
	 * yield "5".
	 */
	private void assertMaxCorrect(String correctResult, String other, Key key) {
		ItemInfo a = ItemInfo.makeItemInfo("foo", key, correctResult);
		ItemInfo b = ItemInfo.makeItemInfo("foo", key, other);
		ItemInfo c = ItemInfo.merge(a, b);
		assertEquals(correctResult, c.get(key));
	}
	
	/**
	 * The parameters are in the opposite order to assertMaxCorrect, so ("5", "2") expects the
	 * merge to yield "2". Item a still holds the expected value, which means merge is called with
	 * it first in both helpers.
	 */
	private void assertMinCorrect(String other, String correctResult, Key key) {
		ItemInfo a = ItemInfo.makeItemInfo("foo", key, correctResult);
		ItemInfo b = ItemInfo.makeItemInfo("foo", key, other);
		ItemInfo c = ItemInfo.merge(a, b);
		assertEquals(correctResult, c.get(key));
	}

}
