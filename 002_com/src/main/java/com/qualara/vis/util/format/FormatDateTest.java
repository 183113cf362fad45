/*
 * Exercises a locale-aware date and time formatter, Format, by turning date and time strings into
 * doubles and rendering those doubles back through whichever fields are enabled. setUp builds five
 * formatters, three US and two French, over one shared DateBaseSynchronization and turns hidden
 * separators off on all of them. Most tests then enable fields with the use methods, call
 * setTimesAndDates to parse the fixture values, and compare format output to literal strings. The
 * two conversion tests pin the numeric scale: dates count days from 2000-01-01, and times count
 * seconds with milliseconds as the fraction.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.util.ExtendedTestCase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatDateTest extends ExtendedTestCase {
    /**
     * Day counts from 2000-01-01 parsed by specDate. For example, date1 (2001-05-12) is expected
     * to be 497: the 366 days of leap year 2000 plus the 131 days already passed in 2001.
     */
    private double date1;
    private double date2;
    private double date3;
    /**
     * Seconds since midnight parsed by specTime, with milliseconds as the fractional part. For
     * example, time3 (02:03:04.050) works out to 7200 + 180 + 4.05 = 7384.05 on the scale asserted
     * below.
     */
    private double time1;
    private double time2;
    private double time3;
    /**
     * Combined values parsed by specBoth from strings that join date and time with T. Their
     * numeric layout is never asserted; only their formatted output is.
     */
    private double dt1;
    private double dt2;
    private double dt3;
    /**
     * The three US formatters are built identically in setUp. They differ only in which fixture
     * strings they parse and which fields each test enables.
     */
    private Format specDate;
    private Format specTime;
    private Format specBoth;
    /**
     * French formatters. Unlike the US ones, they get an explicit base format, DATE or TIME,
     * before first use.
     */
    private Format specDateFR;
    private Format specTimeFR;

    @Override
	protected void setUp() throws Exception {
        // Parse a reference date; the result is not kept
        SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        parse.parse("2000-01-01");

        // Specification set for most of the tests
        DateBaseSynchronization dateBaseSynch = new DateBaseSynchronization();
        specDate = new Format(dateBaseSynch, Locale.US);
        specTime = new Format(dateBaseSynch, Locale.US);
        specBoth = new Format(dateBaseSynch, Locale.US);
        specDateFR = new Format(dateBaseSynch, Locale.FRENCH);
        specTimeFR = new Format(dateBaseSynch, Locale.FRENCH);
        // The base format is set before the dateToDouble calls below, whose returned doubles are
        // discarded.
        specDateFR.setBaseFormat(DateTimeType.DATE);
        specTimeFR.setBaseFormat(DateTimeType.TIME);
        specDateFR.dateToDouble(new Date());
        specTimeFR.dateToDouble(new Date());

        // Hidden separators start off everywhere, so the default expected strings keep their
        // commas, slashes and colons. The BySeparator tests switch this on for one formatter at a
        // time.
        specDate.setHiddenSeparator(false);
        specTime.setHiddenSeparator(false);
        specBoth.setHiddenSeparator(false);
        specDateFR.setHiddenSeparator(false);
        specTimeFR.setHiddenSeparator(false);
    }

    /**
     * Parses the nine fixture values with the formatters as they stand and stores them in the
     * fields. Dates go through specDate, times through specTime and combined values through
     * specBoth. A test that replaces one of these formatters first therefore changes which
     * instance parses. The -1400 strings exercise a negative year, which testYearAndEra expects to
     * render as 1401 BC.
     */
    private void setTimesAndDates() throws ParseException {
        date1 = specDate.toDouble("2001-05-12");
        date2 = specDate.toDouble("2001-01-01");
        date3 = specDate.toDouble("-1400-01-01");
        time1 = specTime.toDouble("11:12:01.0");
        time2 = specTime.toDouble("23:55:55.0");
        time3 = specTime.toDouble("02:03:04.050");
        dt1 = specBoth.toDouble("2001-05-12T11:12:01.0");
        dt2 = specBoth.toDouble("2001-01-01T23:55:55.0");
        dt3 = specBoth.toDouble("-1400-01-01T02:03:04.050");
    }

    /**
     * Pins the time scale at one unit per second, with minutes worth 60, hours 3600 and
     * milliseconds counted as thousandths. For example, 01:10:00.0 is 3600 + 600 = 4200.
     */
    public void testTimeConversions() throws Exception {


        // A fresh formatter with its own DateBaseSynchronization keeps these conversions apart
        // from the shared instance built in setUp. setTimesAndDates below then parses times with
        // this replacement.
        specTime = new Format(new DateBaseSynchronization(), Locale.US);

        assertEquals(0,    specTime.toDouble("00:00:00.0"), 0.0001);
        assertEquals(0.37, specTime.toDouble("00:00:00.370"), 0.0001);
        assertEquals(1,    specTime.toDouble("00:00:01.0"), 0.0001);
        assertEquals(60,   specTime.toDouble("00:01:00.0"), 0.0001);
        assertEquals(3660, specTime.toDouble("01:01:00.0"), 0.0001);
        assertEquals(4200, specTime.toDouble("01:10:00.0"), 0.0001);
        assertEquals(600.001, specTime.toDouble("00:10:00.001"), 0.0001);
        Date d = specTime.doubleToDate(1);
        // The dates are compared through toString, which for java.util.Date prints to the second.
        // The 50 ms in time3 is therefore not distinguished by these checks.
        assertEquals(specTime.toDate("00:00:01.0").toString(), d.toString());

        setTimesAndDates();

        d = specTime.doubleToDate(time1);
        assertEquals(specTime.toDate("11:12:01.0").toString(), d.toString());
        d = specTime.doubleToDate(time2);
        assertEquals(specTime.toDate("23:55:55.0").toString(), d.toString());
        d = specTime.doubleToDate(time3);
        assertEquals(specTime.toDate("02:03:04.050").toString(), d.toString());
    }

    /**
     * Pins the date scale, with 2000-01-01 as day 0. 2100-01-01 is 36525 because 2000 to 2099
     * holds 25 leap years. 1900-01-01 is -36524 because 1900 to 1999 holds only 24, since 1900
     * itself is not a leap year.
     */
    public void testDateConversions() throws Exception {

        specDate = new Format(new DateBaseSynchronization(), Locale.US);

        // Single-digit day strings such as 2000-01-1 are expected to parse the same as zero-padded
        // ones.
        assertEquals(0,      specDate.toDouble("2000-01-1"), 0.1);
        assertEquals(1,      specDate.toDouble("2000-01-2"), 0.1);
        assertEquals(31,     specDate.toDouble("2000-02-1"), 0.1);
        assertEquals(365,    specDate.toDouble("2000-12-31"), 0.1);
        assertEquals(366,    specDate.toDouble("2001-01-01"), 0.1);
        assertEquals(3653,   specDate.toDouble("2010-01-01"), 0.1);
        assertEquals(36525,  specDate.toDouble("2100-01-01"), 0.1);
        assertEquals(-36524, specDate.toDouble("1900-01-01"), 0.1);

        setTimesAndDates();

        assertEquals(497,        date1, 0.1);
        assertEquals(366,        date2, 0.1);
        // The leading minus year is expected to parse to a large negative day count rather than
        // fail.
        assertEquals(-1241837.0, date3, 0.1);

        Date d = specDate.doubleToDate(1);
        assertEquals(specDate.toDate("2000-01-02").toString(), d.toString());
        d = specDate.doubleToDate(date1);
        assertEquals(specDate.toDate("2001-05-12").toString(), d.toString());
        d = specDate.doubleToDate(date2);
        assertEquals(specDate.toDate("2001-01-01").toString(), d.toString());
        d = specDate.doubleToDate(date3);
        assertEquals(specDate.toDate("-1400-01-01").toString(), d.toString());
    }

    /**
     * The US locale puts the month first, so 2001-05-12 with day, month and two-digit year reads
     * 5/12/01. The French test below expects 12/5/01 from the same settings.
     */
    public void testDMYAllNumericInUS() throws Exception {
        specDate.useDay(true, DayRepresentationType.MONTH, true);
        specDate.useMonth(true, MonthRepresentationType.NUMBER);
        specDate.useYear(true, true);
        setTimesAndDates();
        assertEquals("5/12/01", specDate.format(date1));
    }

    public void testDMYAllNumericInFrance() throws Exception {
        specDateFR.useDay(true, DayRepresentationType.MONTH, true);
        specDateFR.useMonth(true, MonthRepresentationType.NUMBER);
        specDateFR.useYear(true, true);
        setTimesAndDates();
        assertEquals("12/5/01", specDateFR.format(date1));
    }

    public void testDayMonth() throws Exception {
        specDate.useDay(true, DayRepresentationType.MONTH, true);
        specDate.useMonth(true, MonthRepresentationType.NUMBER);
        setTimesAndDates();
        assertEquals("5/12", specDate.format(date1));
    }

    public void testDayMonthInFrance() throws Exception {
        specDateFR.useDay(true, DayRepresentationType.MONTH, true);
        specDateFR.useMonth(true, MonthRepresentationType.NUMBER);
        setTimesAndDates();
        assertEquals("12/5", specDateFR.format(date1));
    }

    /**
     * Day of year: 2001-05-12 is day 31+28+31+30+12 = 132. The padding flag turns January 1 into
     * 001.
     */
    public void testDayYear() throws Exception {
        specDate.useDay(true, DayRepresentationType.YEAR, true);
        specDate.useYear(true,false);
        setTimesAndDates();
        assertEquals("132/2001", specDate.format(date1));
        assertEquals("001/2001", specDate.format(date2));
    }

    /**
     * The expected strings show the second useQuarter argument placed before the quarter digit and
     * the third placed after it. May falls in quarter 2.
     */
    public void testQuarterPostfix() throws Exception {
        specDate.useQuarter(true, "", "Q");
        specDate.useYear(true, false);
        setTimesAndDates();
        assertEquals("2Q2001", specDate.format(date1));
        assertEquals("1Q2001", specDate.format(date2));
    }

    public void testQuarterPrefix() throws Exception {
        specDate.useQuarter(true, "Q", ", ");
        specDate.useYear(true, false);
        setTimesAndDates();
        assertEquals("Q2, 2001", specDate.format(date1));
        assertEquals("Q1, 2001", specDate.format(date2));
    }

    /**
     * Year -1400 is expected as 1401 BC, so the era numbering treats year 0 as 1 BC.
     */
    public void testYearAndEra() throws Exception {
        specDate.useYear(true, false);
        specDate.useEra(true);
        setTimesAndDates();
        assertEquals("2001 AD", specDate.format(date1));
        assertEquals("1401 BC", specDate.format(date3));
    }

    /**
     * A null suffix and an empty suffix are expected to give the same bare week number.
     * 2001-01-01, a Monday, lands in week 1.
     */
    public void testWeekOnly() throws Exception {
        specDate.useWeek(true, false, null);
        setTimesAndDates();
        assertEquals("19", specDate.format(date1));
        assertEquals("1", specDate.format(date2));

        specDate.useWeek(true, false, "");
        assertEquals("19", specDate.format(date1));
        assertEquals("1", specDate.format(date2));
    }

    public void testWeekSuffix() throws Exception {
        specDate.useWeek(true, false, " WK");
        setTimesAndDates();
        assertEquals("19 WK", specDate.format(date1));
        assertEquals("1 WK", specDate.format(date2));

        specDate.useWeek(true, false, " WEEK");
        assertEquals("19 WEEK", specDate.format(date1));
        assertEquals("1 WEEK", specDate.format(date2));
    }

    public void testNumericMonth() throws Exception {
        specDate.useMonth(true, MonthRepresentationType.NUMBER);
        specDate.useYear(true, true);
        setTimesAndDates();
        assertEquals("5/01", specDate.format(date1));
        assertEquals("1/01", specDate.format(date2));
    }

    /**
     * In the US locale a comma separates the month name from the year. In the French tests only a
     * space does, and the short French name keeps its trailing period.
     */
    public void testShortStringMonth() throws Exception {
        specDate.useMonth(true, MonthRepresentationType.SHORT_NAME);
        specDate.useYear(true, true);
        setTimesAndDates();
        assertEquals("May, 01", specDate.format(date1));
        assertEquals("Jan, 01", specDate.format(date2));
    }

    public void testShortStringMonthInFrance() throws Exception {
        specDateFR.useMonth(true, MonthRepresentationType.SHORT_NAME);
        specDateFR.useYear(true, true);
        setTimesAndDates();
        assertEquals("mai 01", specDateFR.format(date1));
        assertEquals("janv. 01", specDateFR.format(date2));
    }

    /**
     * May has no shorter form, so the long and short outputs match for date1. Only January tells
     * the two representations apart.
     */
    public void testLongStringMonth() throws Exception {
        specDate.useMonth(true, MonthRepresentationType.LONG_NAME);
        specDate.useYear(true, true);
        setTimesAndDates();
        assertEquals("May, 01", specDate.format(date1));
        assertEquals("January, 01", specDate.format(date2));
    }

    public void testLongStringMonthInFrance() throws Exception {
        specDateFR.useMonth(true, MonthRepresentationType.LONG_NAME);
        specDateFR.useYear(true, true);
        setTimesAndDates();
        assertEquals("mai 01", specDateFR.format(date1));
        assertEquals("janvier 01", specDateFR.format(date2));
    }

    /**
     * Day of month and day of week are both enabled. The expected order is weekday first, then
     * month name, day and year, each separated by a comma or a space.
     */
    public void testDayTwice() throws Exception {
        specDate.useDay(true, DayRepresentationType.MONTH, true);
        specDate.useDayOfWeek(true, true);
        specDate.useMonth(true, MonthRepresentationType.LONG_NAME);
        specDate.useYear(true, false);
        setTimesAndDates();
        assertEquals("Sat, May 12, 2001", specDate.format(date1));
        assertEquals("Mon, January 01, 2001", specDate.format(date2));
    }

    public void testFilledHMS() throws Exception {
        specTime.useHour(true, HourRepresentationType.AS_24, true);
        specTime.useMinute(true, true);
        specTime.useSecond(true, true);
        setTimesAndDates();
        assertEquals("11:12:01", specTime.format(time1));
        assertEquals("23:55:55", specTime.format(time2));
        assertEquals("02:03:04", specTime.format(time3));
    }

    /**
     * AS_12 maps hour 23 to 11 without adding an AM/PM marker, unlike AMPM in the next test.
     */
    public void testNot24HMS() throws Exception {
        specTime.useHour(true, HourRepresentationType.AS_12, true);
        specTime.useMinute(true, true);
        specTime.useSecond(true, true);
        setTimesAndDates();
        assertEquals("11:12:01", specTime.format(time1));
        assertEquals("11:55:55", specTime.format(time2));
        assertEquals("02:03:04", specTime.format(time3));
    }

    /**
     * With the fill flags off, single-digit hour, minute and second lose their leading zero, as
     * 2:3:4 AM shows.
     */
    public void testNot24WithAMPM() throws Exception {
        specTime.useHour(true, HourRepresentationType.AMPM, false);
        specTime.useMinute(true, false);
        specTime.useSecond(true, false);
        setTimesAndDates();
        assertEquals("11:12:1 AM", specTime.format(time1));
        assertEquals("11:55:55 PM", specTime.format(time2));
        assertEquals("2:3:4 AM", specTime.format(time3));
    }

    /**
     * Only seconds and milliseconds are enabled. Milliseconds print as three digits here, so .0
     * becomes .000 and .050 keeps its zero.
     */
    public void testMillis() throws Exception {
        specTime.useSecond(true, true);
        specTime.useMillis(true);
        setTimesAndDates();
        assertEquals("01.000", specTime.format(time1));
        assertEquals("55.000", specTime.format(time2));
        assertEquals("04.050", specTime.format(time3));
    }

    /**
     * French uses a decimal comma before the milliseconds. Each field's fill flag applies on its
     * own: minutes pad to 03, while hour and second stay 2 and 4.
     */
    public void testSemifilledHMSWithMillisInFrance() throws Exception {
        specTimeFR.useHour(true, HourRepresentationType.AS_24, false);
        specTimeFR.useMinute(true, true);
        specTimeFR.useSecond(true, false);
        specTimeFR.useMillis(true);
        setTimesAndDates();
        assertEquals("11:12:1,000", specTimeFR.format(time1));
        assertEquals("23:55:55,000", specTimeFR.format(time2));
        assertEquals("2:03:4,050", specTimeFR.format(time3));
    }

    /**
     * Hour and minute alone in French are joined by a spaced h rather than a colon, unlike the
     * layout with seconds above.
     */
    public void testBasicInFrance() throws Exception {
        specTimeFR.useHour(true, HourRepresentationType.AS_24, false);
        specTimeFR.useMinute(true, true);
        setTimesAndDates();
        assertEquals("11 h 12", specTimeFR.format(time1));
        assertEquals("23 h 55", specTimeFR.format(time2));
        assertEquals("2 h 03", specTimeFR.format(time3));
    }

    /**
     * The era goes last, after the AM/PM marker. dt3 is expected to fall on a Thursday in 1401 BC
     * by the formatter's calendar.
     */
    public void testLongFormAll() throws Exception {
        specBoth.useDay(true, DayRepresentationType.MONTH, false);
        specBoth.useDayOfWeek(true, true);
        specBoth.useMonth(true, MonthRepresentationType.LONG_NAME);
        specBoth.useYear(true, false);
        specBoth.useHour(true, HourRepresentationType.AMPM, true);
        specBoth.useMinute(true, true);
        specBoth.useEra(true);
        setTimesAndDates();
        assertEquals("Sat, May 12, 2001 11:12 AM AD", specBoth.format(dt1));
        assertEquals("Mon, January 1, 2001 11:55 PM AD", specBoth.format(dt2));
        assertEquals("Thu, January 1, 1401 02:03 AM BC", specBoth.format(dt3));
    }

    /**
     * Hidden separators drop the commas and colons but keep the spaces between words and between
     * date and time, giving 1112 AM.
     */
    public void testLongFormAllBySeparator() throws Exception {
        specBoth.useDay(true, DayRepresentationType.MONTH, false);
        specBoth.useDayOfWeek(true, true);
        specBoth.useMonth(true, MonthRepresentationType.LONG_NAME);
        specBoth.useYear(true, false);
        specBoth.useHour(true, HourRepresentationType.AMPM, true);
        specBoth.useMinute(true, true);
        specBoth.useEra(true);
        specBoth.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("Sat May 12 2001 1112 AM AD", specBoth.format(dt1));
        assertEquals("Mon January 1 2001 1155 PM AD", specBoth.format(dt2));
        assertEquals("Thu January 1 1401 0203 AM BC", specBoth.format(dt3));
    }

    /**
     * With separators hidden, the all-numeric French date becomes 12501, so unpadded fields run
     * together with no way to tell where one ends.
     */
    public void testDMYAllNumericInFranceBySeparator() throws Exception {
        specDateFR.setHiddenSeparator(true);
        specDateFR.useDay(true, DayRepresentationType.MONTH, true);
        specDateFR.useMonth(true, MonthRepresentationType.NUMBER);
        specDateFR.useYear(true, true);
        setTimesAndDates();
        assertEquals("12501", specDateFR.format(date1));
    }

    /**
     * Padding keeps the day of year at three digits, so 0012001 still splits cleanly into day 001
     * and year 2001.
     */
    public void testDayYearBySeparator() throws Exception {
        specDate.useDay(true, DayRepresentationType.YEAR, true);
        specDate.useYear(true, false);
        specDate.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("1322001", specDate.format(date1));
        assertEquals("0012001", specDate.format(date2));
    }

    /**
     * Day and hour without month or year are joined by a plain space, with no comma or slash left
     * between them.
     */
    public void testNoBadSeparator() throws Exception {
        specBoth.useDay(true, DayRepresentationType.MONTH, false);
        specBoth.useHour(true, HourRepresentationType.AMPM, false);
        setTimesAndDates();
        assertEquals("12 11 AM", specBoth.format(dt1));
        assertEquals("1 11 PM", specBoth.format(dt2));
    }

    public void testNumericMonthBySeparator() throws Exception {
        specDate.useMonth(true, MonthRepresentationType.NUMBER);
        specDate.useYear(true, true);
        specDate.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("501", specDate.format(date1));
        assertEquals("101", specDate.format(date2));
    }

    public void testShortStringMonthBySeparator() throws Exception {
        specDate.useMonth(true, MonthRepresentationType.SHORT_NAME);
        specDate.useYear(true, true);
        specDate.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("May 01", specDate.format(date1));
        assertEquals("Jan 01", specDate.format(date2));
    }

    /**
     * The digits run together once separators are hidden, so the mix of padded and unpadded fields
     * gives strings of different length. For example, 02:03:04.050 becomes 2034050.
     */
    public void testSemifilledHMSWithMillisInFranceBySeparator() throws Exception {
        specTimeFR.useHour(true, HourRepresentationType.AS_24, false);
        specTimeFR.useMinute(true, true);
        specTimeFR.useSecond(true, false);
        specTimeFR.useMillis(true);
        specTimeFR.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("11121000", specTimeFR.format(time1));
        assertEquals("235555000", specTimeFR.format(time2));
        assertEquals("2034050", specTimeFR.format(time3));
    }

    /**
     * Only the space before the AM/PM marker survives; the unpadded hour, minute and second fuse,
     * as 234 AM for 02:03:04 shows.
     */
    public void testNot24WithAMPMBySeparator() throws Exception {
        specTime.useHour(true, HourRepresentationType.AMPM, false);
        specTime.useMinute(true, false);
        specTime.useSecond(true, false);
        specTime.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("11121 AM", specTime.format(time1));
        assertEquals("115555 PM", specTime.format(time2));
        assertEquals("234 AM", specTime.format(time3));
    }

    /**
     * With separators hidden, AS_12 and AS_24 produce the same digits except for time2, where 23
     * becomes 11.
     */
    public void testNot24HMSBySeparator() throws Exception {
        specTime.useHour(true, HourRepresentationType.AS_12, true);
        specTime.useMinute(true, true);
        specTime.useSecond(true, true);
        specTime.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("111201", specTime.format(time1));
        assertEquals("115555", specTime.format(time2));
        assertEquals("020304", specTime.format(time3));
    }

    public void testFilledHMSBySeparator() throws Exception {
        specTime.useHour(true, HourRepresentationType.AS_24, true);
        specTime.useMinute(true, true);
        specTime.useSecond(true, true);
        specTime.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("111201", specTime.format(time1));
        assertEquals("235555", specTime.format(time2));
        assertEquals("020304", specTime.format(time3));
    }

    /**
     * The space between a month name and the year is kept even when separators are hidden, while
     * the comma goes.
     */
    public void testLongStringMonthBySeparator() throws Exception {
        specDate.useMonth(true, MonthRepresentationType.LONG_NAME);
        specDate.useYear(true, true);
        specDate.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("May 01", specDate.format(date1));
        assertEquals("January 01", specDate.format(date2));
    }

    public void testDayTwiceBySeparator() throws Exception {
        specDate.useDay(true, DayRepresentationType.MONTH, true);
        specDate.useDayOfWeek(true, true);
        specDate.useMonth(true, MonthRepresentationType.LONG_NAME);
        specDate.useYear(true, false);
        specDate.setHiddenSeparator(true);
        setTimesAndDates();
        assertEquals("Sat May 12 2001", specDate.format(date1));
        assertEquals("Mon January 01 2001", specDate.format(date2));
    }

    /**
     * setHiddenSeparator accepts null, and the first block expects null to behave like false.
     * Switching to true afterwards changes the output of values already parsed, so the setting is
     * read when format runs, not when the value is parsed.
     */
    public void testNullSeparator() throws Exception {
        specBoth.useDay(true, DayRepresentationType.MONTH, false);
        specBoth.useDayOfWeek(true, true);
        specBoth.useMonth(true, MonthRepresentationType.LONG_NAME);
        specBoth.useYear(true, false);
        specBoth.useHour(true, HourRepresentationType.AMPM, true);
        specBoth.useMinute(true, true);
        specBoth.useEra(true);
        setTimesAndDates();
        specBoth.setHiddenSeparator(null);
        assertEquals("Sat, May 12, 2001 11:12 AM AD", specBoth.format(dt1));
        assertEquals("Mon, January 1, 2001 11:55 PM AD", specBoth.format(dt2));
        assertEquals("Thu, January 1, 1401 02:03 AM BC", specBoth.format(dt3));
        specBoth.setHiddenSeparator(true);
        assertEquals("Sat May 12 2001 1112 AM AD", specBoth.format(dt1));
        assertEquals("Mon January 1 2001 1155 PM AD", specBoth.format(dt2));
        assertEquals("Thu January 1 1401 0203 AM BC", specBoth.format(dt3));
    }

}
