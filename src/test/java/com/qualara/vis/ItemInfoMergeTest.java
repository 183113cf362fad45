/*
 * Checks that merging a null first ItemInfo with a second one keeps the second's popup text.
 */
package com.qualara.vis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemInfoMergeTest {

	@Test
	public void mergeWithANullFirstInfoKeepsTheSecond() {
		ItemInfo b = ItemInfo.makeItemInfo("bars", ItemInfo.POPUP_KEY, "Amount = 3");
		assertEquals("Amount = 3", ItemInfo.merge(null, b).get(ItemInfo.POPUP_KEY));
	}
}
