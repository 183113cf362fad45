/*
 * Checks that Attribute equality compares string forms across constructors. Also checks that a
 * date-built attribute returns its Date, formats through the shared datetime parser and yields a
 * DataValue.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.util.format.Format;

import java.util.Date;

import junit.framework.TestCase;

public class AttributeTest extends TestCase
{

	public void testEquals()
	{
		AestheticSpecification spec = new ColorAestheticSpecification();
		Length length = new Length(45f, UnitType.CM);
		// Both values format through the "0.########" formatter to "1", so the attributes compare
		// equal.
		assertEquals(new Attribute(1), new Attribute(1.0));
		assertEquals(new Attribute(1), new Attribute("1"));
		assertEquals(new Attribute(true), new Attribute("true"));
		// A specification attribute stores no string, so its string form falls back to the
		// specification's id.
		assertEquals(new Attribute(spec), new Attribute(spec.getId()));
		assertEquals(new Attribute(length).asLength().getUnit(), UnitType.CM);
	}

	public void testDate()
	{
		Date date = new Date(100000);
		Attribute attr = new Attribute(date);

		// Check the stored date and its string form
		Date asDate = attr.asDate();
		assertTrue(asDate != null);
		assertEquals(date, asDate);
		assertEquals(Format.DATETIME_PARSER.format(date), attr.asString());
		// asDataValue builds the value from the Date, not from its string.
		assertTrue(attr.asDataValue() != null);
	}
}
