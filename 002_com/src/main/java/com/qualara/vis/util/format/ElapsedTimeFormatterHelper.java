/*
 * Formats a number of elapsed seconds, or of days when the base is a date, as text such as
 * 25:01:01 rather than a clock time. setBaseFormat, run from the constructor, decides which fields
 * are shown and picks the largest as the field that absorbs all overflow. It also asks a
 * DateFormatterHelper for a pattern. format splits the number into year, day, hour, minute, second
 * and millisecond, then walks that pattern token by token substituting the values; dateToDouble
 * turns a Date into the unit format expects.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;

import java.util.Date;
import java.util.Locale;

/**
 * Internal class for formatting elapsed times.
 */
class ElapsedTimeFormatterHelper {

    private final FormatSpecification spec;
    private final Locale locale;
    private String datePattern;
    private DateTimeType baseFormat;
    /**
     * Largest shown unit, one of y, d, h, m, s; format adds everything above it into this field.
     */
    private char maxField;

    ElapsedTimeFormatterHelper(FormatSpecification spec, Locale locale) {
        this.spec = spec;
        this.locale = locale;
        this.setBaseFormat(spec.getBaseFormat() == null ? DateTimeType.TIME : spec.getBaseFormat());
    }

    public void setBaseFormat(DateTimeType value) {
        // The elapsed-time base of a plain format counts seconds, as a time base does.
        if (value == DateTimeType.ELAPSEDTIME) {
            value = DateTimeType.TIME;
        }
        this.baseFormat = value;
        DateBaseSynchronization dateSynch = new DateBaseSynchronization();
        DateFormatterHelper dateHelper = new DateFormatterHelper(locale, dateSynch);
        dateHelper.setBaseFormat(value);
        Boolean showSecond = spec.getShowSecond();
        // Unset flags default from the base: minute and hour follow showTime, day follows
        // showDate, and year defaults to off.
        Boolean showMinute = getValue(spec.getShowMinute(), showTime());
        Boolean showHour = getValue(spec.getShowHour(), showTime());
        Boolean showDay = getValue(spec.getShowDay(), showDate());
        Boolean showYear = getValue(spec.getShowYear(), false);
        // getValue never returns null, so these flags can be unboxed here. The first shown field
        // from year downwards becomes maxField; if none of year, day, hour or minute is shown it
        // is seconds.
        if (showYear)
            maxField = 'y';
        else if (showDay)
            maxField = 'd';
        else if (showHour)
            maxField = 'h';
        else if (showMinute)
            maxField = 'm';
        else
            maxField = 's';
        dateHelper.useSecond(getValue(showSecond, showTime()), spec.getSecondPadding());
        dateHelper.useMinute(showMinute, spec.getMinutePadding());
        dateHelper.useHour(showHour,
                         HourRepresentationType.AS_24,
                         spec.getHourPadding());
        dateHelper.useDay(showDay, null, spec.getDayPadding());
        dateHelper.useYear(showYear, Boolean.FALSE);
        datePattern = dateHelper.getDatePattern();
    }
    
    private Boolean getValue(Boolean specified, boolean defaultValue) {
        if (specified != null)
            return specified;
        if (defaultValue)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
    
    public String format(double number) {
        int year = 0;
        int day = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        int milli = 0;
        // Milliseconds come from the fraction: 1.2345 gives (int)1234.5 = 1234, and 1234 % 1000 =
        // 234.
        milli = ((int)(number * 1000.0)) % 1000;
        int i, j;
        // i holds seconds within the current day and j whole days. A time base treats number as
        // seconds; a date base treats it as days, with the fraction scaled to seconds, so 1.5 days
        // gives j = 1 and i = 43200.
        if (showTime()) {
            i = (int)number % (24 * 3600);
            j = (int)(number / 3600.0 / 24.0);
        } else {
            j = (int)number;
            i = (int) Math.round((number - j) * 3600.0 * 24.0);
        }
        // Worked example with maxField 'h' and 90061 seconds: i = 3661, j = 1, sec = 1, min = 1,
        // then hour = 1 + 24 = 25, so the hours carry the whole day.
        if (maxField == 's')
            sec = i + j * 24 * 3600;
        else {
            sec = i % 60;
            i /= 60;
            if (maxField == 'm')
                min = i + j * 24 * 60;
            else {
                min = i % 60;
                i /= 60;
                if (maxField == 'h')
                    hour = i + j * 24;
                else {
                    // What is left of i is the hours within the day; j holds whole days.
                    hour = i;
                    if (maxField == 'd')
                        day = j;
                    else {
                        // Years are taken as 365 days here: j = 400 gives year 1 and day 35.
                        day = j % 365;
                        year = j / 365;
                    }
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        int p = 0;
        int q = 0;
        // p and q mark the current token; each pass takes one quoted string or one run of a
        // repeated letter from datePattern.
        while (q < datePattern.length()) {
            q = findEndOfToken(datePattern, q);
            String token = datePattern.substring(p, q);
            if (token.startsWith("\'"))
                builder.append(token.substring(1, token.length() - 1));
            else {
                switch(token.charAt(0)) {
                case 'y':{
                    // The year is printed without padding whatever the token length.
                    builder.append(toString(year, 1));
                    break;
                }
                case 'm':{
                    builder.append(toString(min, token.length()));
                    break;
                }
                case 'h':
                case 'H':
                case 'k':
                case 'K':{
                    builder.append(toString(hour, token.length()));
                    break;
                }
                case 'd':
                case 'D':{
                    builder.append(toString(day, token.length()));
                    break;
                }
                case 's':{
                    builder.append(toString(sec, token.length()));
                    break;
                }
                case 'S':{
                    // Milliseconds are always padded to three digits
                    builder.append(toString(milli, 3));
                    break;
                }
                // Other tokens, such as separators, are copied as they stand.
                default:{
                    builder.append(token);
                }
                }
            }
            p = q;
        }
        return builder.toString();
    }

    /**
     * Returns the index just past the token starting at p; for "HH:mm" it returns 2 from 0 and 3
     * from 2.
     */
    private int findEndOfToken(String input, int p) {
        if (input.charAt(p) == '\'') {
            // Look for the end of a quoted string e.g. ''. This test
            // must come before the test that looks for the end of a
            // sequence of one repeating character, else a quoted
            // character or string can get mistaken for a sequence.
            //
            for (int i = p + 1; i < input.length(); ++i) {
                if (input.charAt(i) == '\'')
                    return i + 1;
            }
        } else {
            // Look for the end of a sequence of one repeating character.
            //
            for (int i = p + 1; i < input.length(); ++i) {
                if (input.charAt(p) != input.charAt(i))
                    return i;
            }
        }
        // If no end found, use the end of the input.
        //
        return input.length();
    }
    
    /**
     * Left-pads with zeros up to padding digits but never shortens: (5, 2) gives 05 and (123, 2)
     * stays 123.
     */
    private String toString(int i, int padding) {
        String s = Integer.toString(i);
        while (s.length() < padding)
            s = "0" + s;
        return s;
    }
    
    private boolean showDate() {
        return baseFormat == DateTimeType.DATE ||
          baseFormat == DateTimeType.DATETIME;
    }
    
    private boolean showTime() {
        return baseFormat == DateTimeType.TIME ||
          baseFormat == DateTimeType.DATETIME;
    }

    /**
     * Returns seconds since the epoch for a time base and days otherwise, the unit format takes;
     * 90000000 ms gives 90000 or about 1.04.
     */
    public double dateToDouble(Date date) {
        if (showTime())
            return date.getTime() / 1000.0;
        return date.getTime() / 1000.0 / 24.0 / 3600.0;
    }
}
