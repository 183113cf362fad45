/*
 * Checks IOConverter in both directions: fromString parses text under a given Format into a
 * Number, and asString renders a count of seconds as date or time text.
 */
package com.qualara.charteditor.util.iocv;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;

/**
 * IOConverter reads numeric text (OBIF) and writes date (OBOADA) and time (OBOTIM) values.
 */
public class IOConverterTest {

    @Test
    public void signAfterFractionDigitsStartsTheExponent() throws Exception {
        // Once fraction digits have been read, a sign opens the exponent, so 1.5-3 means 1.5 ×
        // 10^-3 = 0.0015.
        final Object value = new IOConverter().fromString(new InputConverterSpec(new Format(5, 8, 0), "1.5-3"));
        assertEquals(0.0015, ((Number) value).doubleValue(), 1e-12);
    }

    @Test
    public void dayCountThenTimeGivesSeconds() throws Exception {
        // A leading day count adds whole days to the clock time: 1 × 86400 + 12 × 3600 = 129600
        // seconds.
        final Object value = new IOConverter().fromString(new InputConverterSpec(new Format(22, 20, 0), "1 12:00:00"));
        assertEquals(129600.0, ((Number) value).doubleValue(), 1e-9);
    }

    /** The date value is in seconds since 14 October 1582. */
    @Test
    public void sortableDatePadsTheYearNotTheDay() throws Exception {
        // Whole days since the epoch times 86400 puts the value at midnight of the date.
        final double value = ChronoUnit.DAYS.between(LocalDate.of(1582, 10, 14), LocalDate.of(2024, 3, 5)) * 86400.0;
        assertEquals("2024/3/5", new IOConverter().asString(new IOutputConverterSpec(new Format(39, 10, 0), value)));
    }

    @Test
    public void minutesAndSecondsHaveTwoDigits() throws Exception {
        // 12 × 3600 + 3 × 60 + 4 = 43384 seconds.
        final double value = 12 * 3600 + 3 * 60 + 4;
        assertEquals("12:03:04", new IOConverter().asString(new IOutputConverterSpec(new Format(21, 8, 0), value)));
    }
}
