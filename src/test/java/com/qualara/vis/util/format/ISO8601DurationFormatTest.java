/*
 * Checks that formatting 3723 seconds gives PT1H2M3S. It also checks that a FieldPosition for the
 * minute field spans the "2", from index 4 up to index 5.
 */
package com.qualara.vis.util.format;

import static org.junit.Assert.assertEquals;

import java.text.FieldPosition;

import org.junit.Test;

public class ISO8601DurationFormatTest {

	@Test
	public void fieldPositionMarksTheRequestedElement() {
		FieldPosition minutes = new FieldPosition(ISO8601DurationFormat.MINUTE_FIELD);
		String text = new ISO8601DurationFormat().format(3723.0, new StringBuffer(), minutes).toString();
		assertEquals("PT1H2M3S", text);
		assertEquals(4, minutes.getBeginIndex());
		assertEquals(5, minutes.getEndIndex());
	}
}
