/*
 * Checks that DataValue's max and min return one of their own arguments, and that its date bounds
 * widen a moment to the start and end of its day in the default zone.
 */
package com.qualara.vis.specification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Calendar;

import org.junit.Test;

public class DataValueBoundsTest {

	@Test
	public void maxAndMinReturnOneOfTheirArguments() {
		DataValue two = new DataValue(2.0);
		DataValue ten = new DataValue("10");
		// The number 2.0 and the string "10" compare as numbers, so "10" is the larger; on a tie,
		// as in the third line, the receiver itself is returned.
		assertSame(ten, two.max(ten));
		assertSame(two, two.min(ten));
		assertSame(two, two.max(new DataValue(2.0)));
	}

	@Test
	public void dateBoundsSnapToTheWholeDay() {
		Calendar calendar = Calendar.getInstance();
		// 15:30:12 on 9 March: minDate should give midnight and maxDate 23:59:59.999 of the same
		// day, of which hour, millisecond and day are checked.
		calendar.set(2011, Calendar.MARCH, 9, 15, 30, 12);
		DataValue noon = new DataValue(calendar.getTime());

		Calendar start = Calendar.getInstance();
		start.setTime(DataValue.minDate(noon).toDate());
		assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(9, start.get(Calendar.DAY_OF_MONTH));
		Calendar end = Calendar.getInstance();
		end.setTime(DataValue.maxDate(noon).toDate());
		assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
		assertEquals(999, end.get(Calendar.MILLISECOND));
		assertEquals(9, end.get(Calendar.DAY_OF_MONTH));
	}
}
