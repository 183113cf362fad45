package com.qualara.vis.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

public class ExpiringHashtableClearTest {

	/** clear is called while the purge thread waits to purge a bucket that holds a key. */
	@Test
	public void clearDuringAPurgeReturns() throws Exception {
		final ExpiringHashtable table = new ExpiringHashtable(2, 1);
		Field field = ExpiringHashtable.class.getDeclaredField("purgeThread");
		field.setAccessible(true);
		final Thread purge = (Thread) field.get(table);
		table.put("key", "value");
		Thread clearing = new Thread() {
			public void run() {
				synchronized (table) {
					while (purge.getState() != Thread.State.BLOCKED)
						Thread.yield();
					table.clear();
				}
			}
		};
		clearing.start();
		clearing.join(5000);
		assertFalse(clearing.isAlive());
		table.clean();
	}

	/** A stored entry is still found after the minimum life is changed. */
	@Test
	public void entriesSurviveSetMinLife() {
		ExpiringHashtable table = new ExpiringHashtable();
		table.put("key", "value");
		table.setMinLife(600);
		assertEquals("value", table.get("key"));
		table.clean();
	}
}
