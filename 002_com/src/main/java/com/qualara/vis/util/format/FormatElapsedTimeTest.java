/*
 * Checks how Format renders a number as elapsed time under an ElapsedTimeFormatSpecification. With
 * a DATE base the value is a count of days, and with a TIME base it is a count of seconds split
 * into hour, minute and second fields. Each test sets the specification's fields before handing
 * it, with a locale, to the Format constructor, then formats the same kind of values. The locale
 * tests show that the separators or unit markers change with the locale while the digits stay the
 * same.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.ElapsedTimeFormatSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.Locale;

public class FormatElapsedTimeTest extends ExtendedTestCase {
    public void testDays() {
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.DATE);
        Format f = new Format(spec, Locale.US);
        assertEquals("1", f.format(1.0));
        assertEquals("130", f.format(130.0));
        assertEquals("3662", f.format(3662.0));
        assertEquals("36062", f.format(36062.0));
        assertEquals("360062", f.format(360062.0));

    }

    /**
     * With years shown, the output is days then years, and a year counts as 365 days: 367 gives 2
     * days and 1 year, "2/1", and 3652 gives 2 days and 10 years (3650 days), "2/10".
     */
    public void testDaysWithYears() {
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setShowYear(Boolean.TRUE);
        spec.setBaseFormat(DateTimeType.DATE);
        Format f = new Format(spec, Locale.US);
        assertEquals("1/0", f.format(1.0));
        assertEquals("130/0", f.format(130.0));
        assertEquals("2/1", f.format(367.0));
        assertEquals("2/10", f.format(3652.0));

    }

    /**
     * Hours are not wrapped at 24: 360062 seconds is 100 hours (360000) plus 1 minute and 2
     * seconds, so the hour field grows to three digits while minutes and seconds stay padded to
     * two.
     */
    public void testSeconds() {
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.TIME);
        Format f = new Format(spec, Locale.US);
        assertEquals("0:00:01", f.format(1.0));
        assertEquals("0:02:10", f.format(130.0));
        assertEquals("1:01:02", f.format(3662.0));
        assertEquals("10:01:02", f.format(36062.0));
        assertEquals("100:01:02", f.format(360062.0));
    }

    /**
     * With the hour field hidden, whole hours fold into the minute count: 3662 seconds becomes 61
     * minutes and 2 seconds, and 360062 becomes 6001 minutes and 2 seconds.
     */
    public void testMinsAndSeconds() {
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.TIME);
        spec.setShowHour(Boolean.FALSE);
        Format f = new Format(spec, Locale.US);
        assertEquals("00:01", f.format(1.0));
        assertEquals("02:10", f.format(130.0));
        assertEquals("61:02", f.format(3662.0));
        assertEquals("601:02", f.format(36062.0));
        assertEquals("6001:02", f.format(360062.0));
    }

    public void testSecondsInFrance() {
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.TIME);
        Format f = new Format(spec, Locale.FRANCE);
        assertEquals("0:00:01", f.format(1.0));
        assertEquals("0:02:10", f.format(130.0));
        assertEquals("1:01:02", f.format(3662.0));
        assertEquals("10:01:02", f.format(36062.0));
        assertEquals("100:01:02", f.format(360062.0));
    }

    public void testSecondsInItaly() {
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.TIME);
        Format f = new Format(spec, Locale.ITALY);
        assertEquals("0.00.01", f.format(1.0));
        assertEquals("0.02.10", f.format(130.0));
        assertEquals("1.01.02", f.format(3662.0));
        assertEquals("10.01.02", f.format(36062.0));
        assertEquals("100.01.02", f.format(360062.0));
    }

    /**
     * The Chinese locale puts a unit character after each field instead of a separator between
     * fields.
     */
    public void testSecondsInChina() {
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.TIME);
        Format f = new Format(spec, Locale.CHINESE);
        assertEquals("0时00分01秒", f.format(1.0));
        assertEquals("0时02分10秒", f.format(130.0));
        assertEquals("1时01分02秒", f.format(3662.0));
        assertEquals("10时01分02秒", f.format(36062.0));
        assertEquals("100时01分02秒", f.format(360062.0));

    }


}
