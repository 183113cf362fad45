package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.converter.FormatConverter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

public class FormatBuilderTest extends ExtendedTestCase {

    /**
     * Root of the item tree handed to makeSpec; it is created with a null parent of its own.
     */
    private ChartItem parentItem;

    /**
     * Replaces the root before each test, so format items added by earlier tests do not end up in
     * the next spec.
     */
    protected void setUp() throws Exception {
        parentItem = new ChartItem("parent", null);
    }

    /**
     * With no attributes set, the range 0 to 10 allows at most two fraction digits and drops
     * trailing zeros: 2.012 rounds to "2.01" and 2.001 to "2".
     */
    public void testDefaultBuild() throws Exception {
        // The item is never passed anywhere else; it reaches the spec only by being created with
        // parentItem as its parent, and the later number tests rely on the same thing to apply
        // their attributes.
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        // Must run before format, since the expected digit counts depend on this range.
        formatter.setRange(new NiceRange(0D, 10D));
        assertEquals("2", formatter.format(2D));
        assertEquals("2.1", formatter.format(2.1D));
        assertEquals("2.01", formatter.format(2.01D));
        assertEquals("2.01", formatter.format(2.012D));
        assertEquals("2", formatter.format(2.001D));
        assertEquals("2", formatter.format(2.0001D));
        assertEquals("2", formatter.format(2.00001D));
    }

    /**
     * Shared by the number tests; it converts the whole parentItem tree, so the format item must
     * already be attached when this runs.
     */
    private Format build(FormatBuilder builder) throws VisualizationException {
        return builder.buildIfPresent(FormatConverter.makeSpec(parentItem));
    }

    public void testMinimumFractionDigits() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        // Four fraction digits are always printed under range 0 to 10: 2 becomes "2.0000", and
        // 2.00001 rounds to "2.0000".
        formatItem.setAttribute("minimumFractionDigits", "4");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 10D));
        assertEquals("2.0000", formatter.format(2D));
        assertEquals("2.1000", formatter.format(2.1D));
        assertEquals("2.0100", formatter.format(2.01D));
        assertEquals("2.0120", formatter.format(2.012D));
        assertEquals("2.0010", formatter.format(2.001D));
        assertEquals("2.0001", formatter.format(2.0001D));
        assertEquals("2.0000", formatter.format(2.00001D));

        // Narrowing the range to a width of 0.001 lets more fraction digits through. 2.00001 now
        // keeps five digits as "2.00001", while 2.0000001 still rounds to "2.0000". The four-digit
        // minimum still pads every other value.
        formatter.setRange(new NiceRange(2.001, 2.002));
        assertEquals("2.0000", formatter.format(2D));
        assertEquals("2.1000", formatter.format(2.1D));
        assertEquals("2.0100", formatter.format(2.01D));
        assertEquals("2.0120", formatter.format(2.012D));
        assertEquals("2.0010", formatter.format(2.001D));
        assertEquals("2.0001", formatter.format(2.0001D));
        assertEquals("2.00001", formatter.format(2.00001D));
        assertEquals("2.0000", formatter.format(2.0000001D));
    }

    /**
     * A maximum of 2 gives the same output as the default build under range 0 to 10.
     */
    public void testMaximumFractionDigits() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("maximumFractionDigits", "2");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 10D));
        assertEquals("2", formatter.format(2D));
        assertEquals("2.1", formatter.format(2.1D));
        assertEquals("2.01", formatter.format(2.01D));
        assertEquals("2.01", formatter.format(2.012D));
        assertEquals("2", formatter.format(2.001D));
        assertEquals("2", formatter.format(2.0001D));
        assertEquals("2", formatter.format(2.00001D));
    }

    /**
     * Padding and rounding combine here. 2.1 is padded to "2.10", and 2.012 keeps its three
     * digits. 2.0001 rounds to 2.000, which is trimmed back to the two-digit minimum, "2.00".
     */
    public void testMinimumAndMaximumFractionDigits() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("minimumFractionDigits", "2");
        formatItem.setAttribute("maximumFractionDigits", "3");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 10D));
        assertEquals("2.00", formatter.format(2D));
        assertEquals("2.10", formatter.format(2.1D));
        assertEquals("2.01", formatter.format(2.01D));
        assertEquals("2.012", formatter.format(2.012D));
        assertEquals("2.001", formatter.format(2.001D));
        assertEquals("2.00", formatter.format(2.0001D));
        assertEquals("2.00", formatter.format(2.00001D));
    }

    /**
     * The integer part is padded to two digits, so 2 prints "02" and values below 0.5 print "00".
     * Larger values are not cut and still get grouping, as in "2,222". Under range 0 to 100 one
     * fraction digit shows, so 22.1 keeps ".1" while 222.01 drops ".01".
     */
    public void testMimimumIntegerDigits() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("minimumIntegerDigits", "2");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("02", formatter.format(2D));
        assertEquals("22.1", formatter.format(22.1D));
        assertEquals("222", formatter.format(222.01D));
        assertEquals("2,222", formatter.format(2222.012D));
        assertEquals("00", formatter.format(0.001D));
        assertEquals("00", formatter.format(0.0001D));
        assertEquals("00", formatter.format(0.00001D));
    }

    public void testMaximumIntegerDigits() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("maximumIntegerDigits", "2");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("2", formatter.format(2D));
        assertEquals("22.1", formatter.format(22.1D));
        // Values whose integer part needs more than two digits print as "**" rather than a
        // shortened number.
        assertEquals("**", formatter.format(222.01D));
        assertEquals("**", formatter.format(2222.012D));
        assertEquals("0", formatter.format(0.001D));
        assertEquals("0", formatter.format(0.0001D));
        assertEquals("0", formatter.format(0.00001D));
    }

    /**
     * With grouping off, 1222333444.012 prints without commas, and its fraction is rounded away
     * under this range.
     */
    public void testUseGrouping() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("useGrouping", "false");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("2", formatter.format(2D));
        assertEquals("22.1", formatter.format(22.1D));
        assertEquals("222", formatter.format(222.01D));
        assertEquals("2222", formatter.format(2222.012D));
        assertEquals("1222333444", formatter.format(1222333444.012D));
        assertEquals("0", formatter.format(0.001D));
        assertEquals("0", formatter.format(0.0001D));
        assertEquals("0", formatter.format(0.00001D));
    }

    public void testPrefix() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("prefix", "$");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("$2", formatter.format(2D));
        assertEquals("$22.1", formatter.format(22.1D));
        assertEquals("$222", formatter.format(222.01D));
        assertEquals("$2,222", formatter.format(2222.012D));
        // By default the minus sign goes after the prefix, giving "$-".
        assertEquals("$-1,222,333,444", formatter.format(-1222333444.012D));
        assertEquals("$0", formatter.format(0.001D));
        assertEquals("$0", formatter.format(0.0001D));
        assertEquals("$0", formatter.format(0.00001D));
    }

    public void testSuffix() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("suffix", "m");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("2m", formatter.format(2D));
        assertEquals("22.1m", formatter.format(22.1D));
        assertEquals("222m", formatter.format(222.01D));
        assertEquals("2,222m", formatter.format(2222.012D));
        assertEquals("-1,222,333,444m", formatter.format(-1222333444.012D));
        assertEquals("0m", formatter.format(0.001D));
        assertEquals("0m", formatter.format(0.0001D));
        assertEquals("0m", formatter.format(0.00001D));
    }

    /**
     * With negativesOutside the sign moves ahead of the prefix, so -1222333444.012 prints
     * "-$1,222,333,444".
     */
    public void testNegativesOutside() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("prefix", "$");
        formatItem.setAttribute("negativesOutside", "true");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("$2", formatter.format(2D));
        assertEquals("$22.1", formatter.format(22.1D));
        assertEquals("$222", formatter.format(222.01D));
        assertEquals("$2,222", formatter.format(2222.012D));
        assertEquals("-$1,222,333,444", formatter.format(-1222333444.012D));
        assertEquals("$0", formatter.format(0.001D));
        assertEquals("$0", formatter.format(0.0001D));
        assertEquals("$0", formatter.format(0.00001D));
    }

    /**
     * The value is divided by the scaling factor before formatting. 2222.012 / 1000 = 2.222012,
     * shown with the three-digit minimum as "2.222". 22.1 becomes 0.0221, which rounds to "0.022".
     */
    public void testLargeScalingFactor() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("scalingFactor", "1000");
        formatItem.setAttribute("minimumFractionDigits", "3");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("0.002", formatter.format(2D));
        assertEquals("0.022", formatter.format(22.1D));
        assertEquals("0.222", formatter.format(222.01D));
        assertEquals("2.222", formatter.format(2222.012D));
        assertEquals("-1,222,333.444", formatter.format(-1222333444.012D));
        assertEquals("0.000", formatter.format(0.001D));
        assertEquals("0.000", formatter.format(0.0001D));
        assertEquals("0.000", formatter.format(0.00001D));
    }

    /**
     * A factor of 0.001 multiplies by 1000, so 22.1 becomes "22,100" and 0.001 becomes exactly
     * "1". 0.0001 gives 0.1, which rounds to "0".
     */
    public void testSmallScalingFactor() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("scalingFactor", "0.001");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("2,000", formatter.format(2D));
        assertEquals("22,100", formatter.format(22.1D));
        assertEquals("222,010", formatter.format(222.01D));
        assertEquals("2,222,012", formatter.format(2222.012D));
        assertEquals("-1,222,333,444,012", formatter.format(-1222333444.012D));
        assertEquals("1", formatter.format(0.001D));
        assertEquals("0", formatter.format(0.0001D));
        assertEquals("0", formatter.format(0.00001D));
    }

    /**
     * Only values still negative after rounding get parentheses. -2 prints "(2)", but -0.001
     * rounds to 0 and prints a plain "0" with no sign.
     */
    public void testNegativesInParentheses() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("negativesInParentheses", "true");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("(2)", formatter.format(-2D));
        assertEquals("(22.1)", formatter.format(-22.1D));
        assertEquals("(222)", formatter.format(-222.01D));
        assertEquals("2,222", formatter.format(2222.012D));
        assertEquals("(1,222,333,444)", formatter.format(-1222333444.012D));
        assertEquals("0", formatter.format(-0.001D));
        assertEquals("0", formatter.format(-0.0001D));
        assertEquals("0", formatter.format(0.00001D));
    }

    /**
     * With negativesOutside true, the parentheses enclose prefix and suffix together, as in
     * "($2!)". A value that rounds to zero keeps its prefix and suffix but gets no parentheses.
     */
    public void testAugmenteInsidedNegativesInParentheses() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("prefix", "$");
        formatItem.setAttribute("suffix", "!");
        formatItem.setAttribute("negativesOutside", "true");
        formatItem.setAttribute("negativesInParentheses", "true");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("($2!)", formatter.format(-2D));
        assertEquals("($22.1!)", formatter.format(-22.1D));
        assertEquals("($222!)", formatter.format(-222.01D));
        assertEquals("$2,222!", formatter.format(2222.012D));
        assertEquals("($1,222,333,444!)", formatter.format(-1222333444.012D));
        assertEquals("$0!", formatter.format(-0.001D));
        assertEquals("$0!", formatter.format(-0.0001D));
        assertEquals("$0!", formatter.format(0.00001D));
    }

    /**
     * With negativesOutside false, the parentheses sit between prefix and suffix, as in "$(2)!".
     */
    public void testAugmenteOutidedNegativesInParentheses() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("prefix", "$");
        formatItem.setAttribute("suffix", "!");
        formatItem.setAttribute("negativesOutside", "false");
        formatItem.setAttribute("negativesInParentheses", "true");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("$(2)!", formatter.format(-2D));
        assertEquals("$(22.1)!", formatter.format(-22.1D));
        assertEquals("$(222)!", formatter.format(-222.01D));
        assertEquals("$2,222!", formatter.format(2222.012D));
        assertEquals("$(1,222,333,444)!", formatter.format(-1222333444.012D));
        assertEquals("$0!", formatter.format(-0.001D));
        assertEquals("$0!", formatter.format(-0.0001D));
        assertEquals("$0!", formatter.format(0.00001D));
    }

    /**
     * Scientific form keeps one integer digit in the mantissa, exactly two fraction digits from
     * the matching min and max, and an exponent without a plus sign. -22.1 is -2.21 times 10 to
     * the 1, so it prints "-2.21E1"; 0.00001 prints "1.00E-5".
     */
    public void testScientific() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("maximumFractionDigits", "2");
        formatItem.setAttribute("minimumFractionDigits", "2");
        formatItem.setAttribute("scientific", "always");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("-2.00E0", formatter.format(-2D));
        assertEquals("-2.21E1", formatter.format(-22.1D));
        assertEquals("-2.22E2", formatter.format(-222.01D));
        assertEquals("2.22E3", formatter.format(2222.012D));
        assertEquals("-1.22E9", formatter.format(-1222333444.012D));
        assertEquals("-1.00E-3", formatter.format(-0.001D));
        assertEquals("-1.00E-4", formatter.format(-0.0001D));
        assertEquals("1.00E-5", formatter.format(0.00001D));
    }

    /**
     * Prefix and suffix wrap the whole scientific string, exponent included. The minus sign sits
     * after the prefix, as in "d = -2.00E0m".
     */
    public void testScientificWithSuffixAndPrefix() throws Exception {
        ChartItem formatItem = new ChartItem("numberFormat", parentItem);
        formatItem.setAttribute("prefix", "d = ");
        formatItem.setAttribute("suffix", "m");
        formatItem.setAttribute("maximumFractionDigits", "2");
        formatItem.setAttribute("minimumFractionDigits", "2");
        formatItem.setAttribute("scientific", "always");
        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = build(builder);
        formatter.setRange(new NiceRange(0D, 100D));
        assertEquals("d = -2.00E0m", formatter.format(-2D));
        assertEquals("d = -2.21E1m", formatter.format(-22.1D));
        assertEquals("d = -2.22E2m", formatter.format(-222.01D));
        assertEquals("d = 2.22E3m", formatter.format(2222.012D));
        assertEquals("d = -1.22E9m", formatter.format(-1222333444.012D));
        assertEquals("d = -1.00E-3m", formatter.format(-0.001D));
        assertEquals("d = -1.00E-4m", formatter.format(-0.0001D));
        assertEquals("d = 1.00E-5m", formatter.format(0.00001D));
    }

    /**
     * Date items nest two deep: dateTimeFormat holds dateFormat, which holds one child per field.
     * The expected text joins a long day of week, a two-digit week and a two-digit year with ", ".
     */
    public void testDateBuild() throws Exception {
        ChartItem formatItem = new ChartItem("dateTimeFormat", parentItem);
        ChartItem dateItem = new ChartItem("dateFormat", formatItem);
        ChartItem dayOfWeekItem = new ChartItem("dayOfWeek", dateItem);
        dayOfWeekItem.setAttribute("long", "true");
        ChartItem week = new ChartItem("week", dateItem);
        week.setAttribute("fill", "true");
        ChartItem yearItem = new ChartItem("year", dateItem);
        week.setAttribute("showCentury", "false");

        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = builder.buildIfPresent(FormatConverter.makeSpec(parentItem));
        // Parsing this date must give 0, so value 0 below is 1970-05-03, a Sunday. One unit is one
        // day here, so -1 is Saturday and 1 is Monday.
        assertEquals(0, (formatter.toDouble("1970-05-03")), 0D);
        assertEquals("Sunday, 19, 70", formatter.format(0D));
        assertEquals("Saturday, 18, 70", formatter.format(-1D));
        assertEquals("Monday, 19, 70", formatter.format(1D));
        // 77 days before 3 May falls in week 8, printed "08" because the week is filled to two
        // digits.
        assertEquals("Sunday, 08, 70", formatter.format(-77D));
        assertEquals("Monday, 19, 71", formatter.format(365D));
        // Because 1972 has a leap day, 2*365 days lands one day short of 3 May 1972, which is why
        // the weekday is Tuesday.
        assertEquals("Tuesday, 19, 72", formatter.format(2*365D));
        assertEquals("Wednesday, 18, 73", formatter.format(3*365D));
        // 32 years of 365 days plus the 8 leap days from 1972 to 2000 land exactly on 2002-05-03,
        // a Friday, and the year prints as "02".
        assertEquals("Friday, 18, 02", formatter.format(32*365+8D));
    }

    /**
     * A time-only format: hour, minute and second are each filled to two digits, with a 12-hour
     * clock and an AM/PM marker.
     */
    public void testTimeBuild() throws Exception {
        ChartItem formatItem = new ChartItem("dateTimeFormat", parentItem);
        ChartItem timeItem = new ChartItem("timeFormat", formatItem);
        ChartItem hourItem = new ChartItem("hour", timeItem);
        hourItem.setAttribute("fill", "true");
        hourItem.setAttribute("showAMPM", "true");
        ChartItem minuteItem = new ChartItem("minute", timeItem);
        minuteItem.setAttribute("fill", "true");
        ChartItem secondItem = new ChartItem("second", timeItem);
        secondItem.setAttribute("fill", "true");

        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = builder.buildIfPresent(FormatConverter.makeSpec(parentItem));
        // The parsed value is not checked here, but the expected strings put value 0 at 13:00:00
        // and count one unit as one second.
        formatter.toDouble("1970-05-03T13:00:00.00");
        // 13:00 on a 12-hour clock prints "01:00:00 PM".
        assertEquals("01:00:00 PM", formatter.format(0D));
        assertEquals("12:59:59 PM", formatter.format(-1D));
        assertEquals("01:00:01 PM", formatter.format(1D));
        // 2*61 = 122 seconds is two minutes and two seconds past 13:00.
        assertEquals("01:02:02 PM", formatter.format(2*61D));
        assertEquals("03:00:02 PM", formatter.format(2*3600+2D));
        // Going back 7201 seconds crosses noon, so the marker changes to AM.
        assertEquals("10:59:59 AM", formatter.format(-2*3600-1D));
        // A whole day later shows the same clock time, since only time fields are printed.
        assertEquals("01:00:00 PM", formatter.format(24*3600D));
    }

    /**
     * Date and time items sit side by side under one dateTimeFormat. The expected text joins a
     * long day of week, an unpadded day of month and a 24-hour time with milliseconds.
     */
    public void testDateAndTimeBuild() throws Exception {
        ChartItem formatItem = new ChartItem("dateTimeFormat", parentItem);
        ChartItem dateItem = new ChartItem("dateFormat", formatItem);
        ChartItem dayOfWeekItem = new ChartItem("dayOfWeek", dateItem);
        dayOfWeekItem.setAttribute("long", "true");
        ChartItem dayOfMonthItem = new ChartItem("dayOfMonth", dateItem);
        ChartItem timeItem = new ChartItem("timeFormat", formatItem);
        ChartItem hourItem = new ChartItem("hour", timeItem);
        hourItem.setAttribute("fill", "true");
        hourItem.setAttribute("twentyFour", "true");
        ChartItem minuteItem = new ChartItem("minute", timeItem);
        minuteItem.setAttribute("fill", "true");
        ChartItem secondItem = new ChartItem("second", timeItem);
        secondItem.setAttribute("fill", "true");
        secondItem.setAttribute("milliseconds", "true");

        FormatBuilder builder = new FormatBuilder(Locale.US);
        Format formatter = builder.buildIfPresent(FormatConverter.makeSpec(parentItem));
        formatter.toDouble("1970-05-03T13:00:00.000");
        // The expected strings again put value 0 at 13:00:00.000 on Sunday 3 May 1970, in units of
        // seconds.
        assertEquals("Sunday, 3, 13:00:00.000", formatter.format(0D));
        assertEquals("Sunday, 3, 12:59:59.000", formatter.format(-1D));
        // Fractional seconds show as three-digit milliseconds, so 0.05 prints ".050".
        assertEquals("Sunday, 3, 13:00:00.050", formatter.format(0.05D));
        assertEquals("Sunday, 3, 13:00:01.050", formatter.format(1.05D));
        // 10 hours, 11 minutes and 3.001 seconds after 13:00 is 23:11:03.001, still on Sunday the
        // 3rd.
        assertEquals("Sunday, 3, 23:11:03.001", formatter.format(10*3600+11*60+3.001D));
        // 2 days, 6 hours, 44 minutes and 59.123 seconds after Sunday 13:00 is Tuesday the 5th at
        // 19:44:59.123.
        assertEquals("Tuesday, 5, 19:44:59.123", formatter.format(2*24*3600+6*3600+44*60+59.123D));
    }
}
