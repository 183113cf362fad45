/*
 * Checks that a Date-built Attribute returns that very Date instance, not an equal copy, through
 * asDataValue().toDate().
 */
package com.qualara.vis.specification;

import static org.junit.Assert.assertSame;

import java.util.Date;

import org.junit.Test;

public class AttributeConversionTest {

	@Test
	public void dateAttributeGivesItsOwnDateAsDataValue() {
		Date date = new Date(1635640200000L);
		assertSame(date, new Attribute(date).asDataValue().toDate());
	}
}
