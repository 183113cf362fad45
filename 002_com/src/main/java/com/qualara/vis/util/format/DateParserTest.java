/*
 * Exercises DateParser built for the US locale with date-only, time-only and date-time strings in
 * several long and short styles plus the ISO forms, and with one string that no format accepts.
 * Each expected value is built on a Calendar in the same locale and default time zone that the
 * parser uses.
 */
package com.qualara.vis.util.format;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

public class DateParserTest extends TestCase {
    private DateParser parser;
    private Calendar calendar;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // setUp runs before every test, so each test starts with a new parser and a Calendar
        // holding the current time.
        parser = new DateParser(Locale.US);
        calendar = Calendar.getInstance(Locale.US);
    }

    public void testDate() {
        // Calendar months count from zero, so 5 is June; the millisecond is cleared separately
        // because set leaves the current time's milliseconds in place.
        calendar.set(2005, 5, 2, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date expectedDate = calendar.getTime();

        assertEquals(expectedDate, parser.parse("Thursday, June 2, 2005"));
        assertEquals(expectedDate, parser.parse("June 2, 2005"));
        assertEquals(expectedDate, parser.parse("Jun 2, 2005"));
        assertEquals(expectedDate, parser.parse("6/2/05"));
        assertEquals(expectedDate, parser.parse("2005-06-02"));
    }    
    
    public void testTime() {
        // Time-only strings parse to 1 January 1970 in the default time zone, so the expected
        // Calendar is set to that day.
        calendar.set(1970, 0, 1, 12, 34, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date expectedDate = calendar.getTime();

        assertEquals(expectedDate, parser.parse("12:34 PM"));

        // Only the second changes; the other fields set above stay, giving 12:34:56.000 on the
        // same day.
        calendar.set(Calendar.SECOND, 56);
        expectedDate = calendar.getTime();

        assertEquals(expectedDate, parser.parse("12:34:56 PM"));
        assertEquals(expectedDate, parser.parse("12:34:56.000"));

        calendar.set(Calendar.MILLISECOND, 789);
        expectedDate = calendar.getTime();

        assertEquals(expectedDate, parser.parse("12:34:56.789"));
    }

    public void testDateTime() {
        calendar.set(2005, 5, 2, 12, 34, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date expectedDate = calendar.getTime();

        assertEquals(expectedDate, parser.parse("Thursday, June 2, 2005 12:34 PM"));
        assertEquals(expectedDate, parser.parse("June 2, 2005 12:34 PM"));
        assertEquals(expectedDate, parser.parse("6/2/05 12:34 PM"));
        assertEquals(expectedDate, parser.parse("Jun 2, 2005 12:34 PM"));

        calendar.set(Calendar.SECOND, 56);
        expectedDate = calendar.getTime();

        assertEquals(expectedDate, parser.parse("Thursday, June 2, 2005 12:34:56 PM"));
        assertEquals(expectedDate, parser.parse("June 2, 2005 12:34:56 PM"));
        assertEquals(expectedDate, parser.parse("6/2/05 12:34:56 PM"));
        assertEquals(expectedDate, parser.parse("Jun 2, 2005 12:34:56 PM"));

        assertEquals(expectedDate, parser.parse("2005-06-02T12:34:56.000"));

        calendar.set(Calendar.MILLISECOND, 789);
        expectedDate = calendar.getTime();

        assertEquals(expectedDate, parser.parse("2005-06-02T12:34:56.789"));
    }
    
    public void testInvalid() {
        assertEquals(null, parser.parse("June Something, 2005 7:34:56 AM CDT"));
    }
}
