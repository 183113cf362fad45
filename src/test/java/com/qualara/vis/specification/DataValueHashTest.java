/*
 * Checks that DataValues of different types that count as equal also hash alike, so a HashSet
 * holding the number 3.0 finds the string "3", and one holding a date finds that date's
 * DATETIME_PARSER text.
 */
package com.qualara.vis.specification;

import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import com.qualara.vis.util.format.Format;

import org.junit.Test;

public class DataValueHashTest {

	@Test
	public void equalValuesOfOtherTypesAreFoundInAHashSet() {
		Date date = new Date(1635640200000L);
		Set<DataValue> values = new HashSet<DataValue>();
		values.add(new DataValue(3.0));
		values.add(new DataValue(date));
		assertTrue(values.contains(new DataValue("3")));
		assertTrue(values.contains(new DataValue(Format.DATETIME_PARSER.format(date), DataValueType.STRING)));
	}
}
