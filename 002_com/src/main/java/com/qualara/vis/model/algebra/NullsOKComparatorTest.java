/*
 * Checks that NullsOKComparator puts null after any string, treats two nulls as equal, and orders
 * non-null strings naturally.
 */
package com.qualara.vis.model.algebra;

import junit.framework.TestCase;

public class NullsOKComparatorTest extends TestCase {
	public void test () {
		NullsOKComparator c = new NullsOKComparator();
		assertEquals(1, c.compare(null,"A"));
		assertEquals(-1, c.compare("A",null));
		assertEquals(0, c.compare(null, null));
		assertEquals(0, c.compare("A","A"));
		assertEquals(-1, c.compare("A","B"));
		assertEquals(1, c.compare("B","A"));
	}

}
