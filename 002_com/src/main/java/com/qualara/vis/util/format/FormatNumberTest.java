/*
 * Checks how Format turns doubles, and numeric strings, into text. A Format is built from a locale
 * or from a NumberFormatSpecification and then tuned through setters for range, digit counts,
 * prefix and suffix lists, sign display, scaling and threshold rules. The assertions pin down when
 * output switches to scientific notation, how fraction digits are padded or cut, how rules swap
 * the prefix and suffix and divide the value above a threshold, and how two formats combine
 * through merge. The setters change state that later format calls read, so each test sets
 * everything it needs before it asserts.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FormatNumberTest extends ExtendedTestCase {

    private Format formatter;

    /**
     * JUnit calls this before each test, so every test starts from a fresh US formatter and no
     * setter call carries over from another test.
     */
    @Override
    protected void setUp() throws Exception {
        formatter = new Format(Locale.US);
    }


    /**
     * Ensure the formatter uses the Locale for values like group separator and decimal point.
     */
    public void testLocales() {
        Format spec = new Format(Locale.US);
        assertEquals("10,000.5", spec.format(10000.5));

        spec = new Format(Locale.GERMAN);
        assertEquals("10.000,5", spec.format(10000.5), spec.format(10000.5));

    }


    /**
     * A range up to 1e40 with zero least digits forces scientific notation with one fraction
     * digit, so even 0.0 prints as "0.0E0" and the tiny excess in 1.0000000000000002E20 is
     * dropped.
     */
    public void testBasicFractionDigitsLargeScientific() {
        formatter.setRange(new Range(0, 1e40));
        formatter.setLeastDigits(0, false);

        assertEquals("0.0E0", formatter.format(0.0));
        assertEquals("1.0E20", formatter.format(1.0000000000000002E20));
        assertEquals("1.0E40", formatter.format(1.000000000000005E40));

    }

    /**
     * The minimum fraction digits only pads and never trims: 5 leaves the 15 fraction digits the
     * value needs, while 20 adds five trailing zeros.
     */
    public void testMinimumFractionDigitsLargeScientific() {
        formatter.setRange(new Range(1.000000000000004E15, 1.000000000000008E15));
        formatter.setLeastDigits(0, false);

        assertEquals("1.000000000000005E15", formatter.format(1.000000000000005E15));

        formatter.setMinimumFractionDigits(5);
        assertEquals("1.000000000000005E15", formatter.format(1.000000000000005E15));

        formatter.setMinimumFractionDigits(20);
        assertEquals("1.00000000000000500000E15", formatter.format(1.000000000000005E15));
    }


    /**
     * No least-digits call is made, so the formatter picks four fraction digits for this range;
     * 1.10687040039e12 rounds up to 1.1069E12.
     */
    public void testDefaultFractionDigitsLargeScientific() {
        formatter.setRange(new Range(1.10453760039e12, 1.10687040039e12));

        // The default number of digits is applied
        assertEquals("1.1045E12", formatter.format(1.10453760039e12));
        assertEquals("1.1069E12", formatter.format(1.10687040039e12));
    }

    /**
     * The same padding rule as the scientific case holds without an exponent once 15 least digits
     * are set for a range near 1.
     */
    public void testMinimumFractionDigitsNonScientific() {
        formatter.setRange(new Range(1.000000000000004, 1.000000000000008));
        formatter.setLeastDigits(15, false);

        assertEquals("1.000000000000005", formatter.format(1.000000000000005));

        formatter.setMinimumFractionDigits(5);
        assertEquals("1.000000000000005", formatter.format(1.000000000000005));

        formatter.setMinimumFractionDigits(20);
        assertEquals("1.00000000000000500000", formatter.format(1.000000000000005));
    }

    /**
     * The maximum fraction digits only cuts: 20 leaves the 15 digits the value needs, while 5
     * gives exactly five, "1.00000", keeping trailing zeros.
     */
    public void testMaximumFractionDigitsLargeScientific() {
        formatter.setRange(new Range(1.000000000000004E15, 1.000000000000008E15));

        assertEquals("1.000000000000005E15", formatter.format(1.000000000000005E15));

        formatter.setMaximumFractionDigits(20);
        assertEquals("1.000000000000005E15", formatter.format(1.000000000000005E15));

        formatter.setMaximumFractionDigits(5);
        assertEquals("1.00000E15", formatter.format(1.000000000000005E15));

    }

    public void testMaximumFractionDigitsNonScientific() {
        formatter.setRange(new Range(1.000000000000004, 1.000000000000008));
        formatter.setLeastDigits(15, false);

        assertEquals("1.000000000000005", formatter.format(1.000000000000005));

        formatter.setMaximumFractionDigits(20);
        assertEquals("1.000000000000005", formatter.format(1.000000000000005));

        formatter.setMaximumFractionDigits(5);
        assertEquals("1.00000", formatter.format(1.000000000000005));

    }

    /**
     * With the flag false, 0.0001 prints as "0", but with it true small values keep their digits,
     * so 0.0000001 prints in full and 1.01 drops to "1". Once a maximum of 3 fraction digits is
     * set, every value shows exactly three, so 0.0000001 becomes "0.000".
     */
    public void testSpecialRoundingNearZero() {

        formatter.setRange(new Range(.01, 100000));

        formatter.setLeastDigits(5, false);
        assertEquals("0", formatter.format(0.0001));

        formatter.setLeastDigits(5, true);
        assertEquals("1", formatter.format(1.01));
        assertEquals("0.01", formatter.format(.01));
        assertEquals("0.0000001", formatter.format(0.0000001));

        formatter.setMaximumFractionDigits(3);
        assertEquals("1.000", formatter.format(1.0001));
        assertEquals("0.010", formatter.format(0.01));
        assertEquals("0.000", formatter.format(0.0000001));
    }


    /**
     * A range whose lower end is 0.00001 gives scientific output with one fraction digit, while a
     * range starting at 0 gives plain decimals for the same values. NaN yields null, not text.
     */
    public void testZeroOneScale() {

        formatter.setRange(new Range(.00001, 1));
        formatter.setLeastDigits(1, false);

        double x = 0.0;
        assertEquals("0.0E0", formatter.format(x));
        assertEquals("2.0E-1", formatter.format(.2));
        assertEquals("4.0E-1", formatter.format(.4));
        assertEquals("6.0E-1", formatter.format(.6));
        assertEquals("8.0E-1", formatter.format(.8));
        assertEquals("1.0E0", formatter.format(1.0));

        formatter.setRange(new Range(0, 1));

        x = 0.0;
        assertEquals("0.0", formatter.format(x));
        assertEquals("0.2", formatter.format(.2));
        assertEquals("0.4", formatter.format(.4));
        assertEquals("0.6", formatter.format(.6));
        assertEquals("0.8", formatter.format(.8));
        assertEquals("1.0", formatter.format(1.0));

        assertNull(formatter.format(Double.NaN));

    }

    /**
     * Each rule has a threshold and replaces the " m" suffix for values at or above it, dividing
     * the value by that threshold: 5000 is 5 km and 150000000 is 150 oddballs. The 1e6 rule wins
     * over the 1000 rule for values of a million or more.
     */
    public void testLargeAbbreviations() {
        formatter.setSuffix(Collections.singletonList(new AString(" m")));
        formatter.setNegativesInParentheses(true);

        formatter.addRule(1000, "", " km");
        formatter.addRule(1e6, "", " oddballs");
        formatter.setRange(new Range(0, 3e8));
        formatter.setLeastDigits(-7, false);

        assertEquals("0 m", formatter.format(0));
        assertEquals("5 m", formatter.format(5));
        assertEquals("50 m", formatter.format(50));
        assertEquals("500 m", formatter.format(500));
        assertEquals("999 m", formatter.format(999));

        assertEquals("1 km", formatter.format(1000));
        assertEquals("5 km", formatter.format(5000));
        assertEquals("50 km", formatter.format(50000));
        assertEquals("500 km", formatter.format(500000));
        assertEquals("999 km", formatter.format(999000));

        assertEquals("1 oddballs", formatter.format(1000000));
        assertEquals("5 oddballs", formatter.format(5000000));
        assertEquals("50 oddballs", formatter.format(50000000));
        assertEquals("500 oddballs", formatter.format(500000000));
        assertEquals("100 oddballs", formatter.format(100000000));
        assertEquals("150 oddballs", formatter.format(150000000));
        assertEquals("200 oddballs", formatter.format(200000000));
        assertEquals("250 oddballs", formatter.format(250000000));
        assertEquals("300 oddballs", formatter.format(300000000));
    }

    /**
     * A range of tiny negative values gives scientific output with one fraction digit and the
     * minus sign kept.
     */
    public void testTinyNumberExample() {

        formatter.setRange(new Range(-2e-29, -1e-29));
        formatter.setLeastDigits(0, false);

        assertEquals("-1.0E-29", formatter.format(-1e-29));
        assertEquals("-1.2E-29", formatter.format(-1.2e-29));
        assertEquals("-1.4E-29", formatter.format(-1.4e-29));
        assertEquals("-1.6E-29", formatter.format(-1.6e-29));
        assertEquals("-1.8E-29", formatter.format(-1.8e-29));
        assertEquals("-2.0E-29", formatter.format(-2e-29));

    }


    /**
     * The sign shows by default, and hiding negatives can be switched on and off again between
     * calls.
     */
    public void testHideNegatives() {
        formatter.setRange(new Range(-100, 100));

        assertEquals("-1", formatter.format(-1));

        formatter.setHideNegatives(false);
        assertEquals("-1", formatter.format(-1));

        formatter.setHideNegatives(true);
        assertEquals("1", formatter.format(-1));

        formatter.setHideNegatives(false);
        assertEquals("-1", formatter.format(-1));

    }

    /**
     * With one integer digit allowed, a value that needs two, such as 12, comes out as "*".
     */
    public void testMaximumIntegerDigits() {
        formatter.setMaximumIntegerDigits(1);
        assertEquals("2", formatter.format(2));
        assertEquals("*", formatter.format(12));
    }

    /**
     * Each rule gives a threshold with a prefix and a suffix, and a null part keeps the base one:
     * 1 gets "x" from the base and "c" from its rule. Values below 1, such as 0.5, use only the
     * base parts. Above 100 the value is divided by 100 with no fraction digits, so 149 is 1.49
     * and prints "1", 151 prints "2", and 100000 switches to the "K" rule.
     */
    public void testRules() {

        formatter.setPrefix(Collections.singletonList(new AString("x")));
        formatter.setSuffix(Collections.singletonList(new AString("y")));

        formatter.addRule(1, null, "c");
        formatter.addRule(100, "$", null);
        formatter.addRule(100000, "$", "K");

        formatter.setMaximumFractionDigits(0);
        formatter.setRange(new Range(0, 1000));

        assertEquals("x1c", formatter.format(1));
        assertEquals("x0y", formatter.format(.5));   // Rounding rule!

        assertEquals("$1y", formatter.format(100));
        assertEquals("$1y", formatter.format(149));
        assertEquals("$2y", formatter.format(151));

        assertEquals("$500y", formatter.format(50049));
        assertEquals("$999y", formatter.format(99949));

        assertEquals("$1K", formatter.format(100000));

        // Transpose to negative range
        assertEquals("x-1c", formatter.format(-1));
        assertEquals("x0y", formatter.format(-.5)); // Rounding rule!

        assertEquals("$-1y", formatter.format(-100));
        assertEquals("$-1y", formatter.format(-149));
        assertEquals("$-2y", formatter.format(-151));

        assertEquals("$-500y", formatter.format(-50049));
        assertEquals("$-999y", formatter.format(-99949));

        assertEquals("$-1K", formatter.format(-100000));


        // With negatives outside, the minus sign goes before the prefix.
        formatter.setNegativesOutside(true);
        assertEquals("-x1c", formatter.format(-1));
        assertEquals("x0y", formatter.format(-.5)); // Rounding rule!

        assertEquals("-$1y", formatter.format(-100));
        assertEquals("-$1y", formatter.format(-149));
        assertEquals("-$2y", formatter.format(-151));

        assertEquals("-$500y", formatter.format(-50049));
        assertEquals("-$999y", formatter.format(-99949));

        assertEquals("-$1K", formatter.format(-100000));

        // Parentheses take the place of the minus sign and wrap the whole text, prefix and suffix
        // included.
        formatter.setNegativesOutside(true);
        formatter.setNegativesInParentheses(true);
        assertEquals("(x1c)", formatter.format(-1));
        assertEquals("x0y", formatter.format(-.5)); // Rounding rule!

        assertEquals("($1y)", formatter.format(-100));
        assertEquals("($1y)", formatter.format(-149));
        assertEquals("($2y)", formatter.format(-151));

        assertEquals("($500y)", formatter.format(-50049));
        assertEquals("($999y)", formatter.format(-99949));

        assertEquals("($1K)", formatter.format(-100000));

    }

    /**
     * The scaling factor 0.001 makes 20 print as 20,000, and with negatives inside, the
     * parentheses sit between "$" and " thousand". The two formats are first checked on their own,
     * then merged onto a default one.
     */
    public void testMerge() throws Exception {

        formatter.setMinimumFractionDigits(3);
        formatter.setMaximumFractionDigits(5);

        formatter.setNegativesInParentheses(true);
        formatter.setScalingFactor(.001);
        formatter.setPrefix(Collections.singletonList(new AString("$")));
        formatter.setSuffix(Collections.singletonList(new AString(" thousand")));
        formatter.setRange(new Range(-80, 60));

        assertEquals("$0.000 thousand", formatter.format(0));
        assertEquals("$20,000.000 thousand", formatter.format(20));
        assertEquals("$(20,000.000) thousand", formatter.format(-20));

        // To be merged with the existing one
        Format other = new Format(Locale.US);
        other.setMaximumFractionDigits(3);
        other.setNegativesInParentheses(false);
        other.setScalingFactor(.001);
        other.setPrefix(Collections.singletonList(new AString("dollars = ")));
        other.setSuffix(Collections.singletonList(new AString(" thousand")));
        other.setRange(new Range(-80, 60));

        assertEquals("dollars = 0 thousand", other.format(0));
        assertEquals("dollars = 20,000 thousand", other.format(20));
        assertEquals("dollars = -20,000 thousand", other.format(-20));

        // merge returns a Format; the assertions show the prefixes joined in merge order, "
        // thousand" appearing once, three fraction digits, and the minus sign from the second
        // format in place of parentheses. The range is set again on the result before formatting.
        Format defaultSpec = new Format(Locale.US);
        Format merged = defaultSpec.merge(formatter);

        merged = merged.merge(other);
        merged.setRange(new Range(-80, 60));

        assertEquals("$dollars = 0.000 thousand", merged.format(0));
        assertEquals("$dollars = 20,000.000 thousand", merged.format(20));
        assertEquals("$dollars = -20,000.000 thousand", merged.format(-20));


    }

    /**
     * With grouping off, 2000 prints without a group separator.
     */
    public void testNoGrouping() {
        Format defaultSpec = new Format(Locale.US);
        defaultSpec.setUseGrouping(false);
        double value = 2e3;
        assertEquals("2000", defaultSpec.format(value));
    }


    /**
     * A prefix or suffix list is joined in order, so "$" and "X" give the prefix "$X" around each
     * number.
     */
    public void testFormatable() {

        Formatable formatable = new Formatable() {
            public AString format(Format format) {
                String s = "A = " + format.format(1) + ";B = " + format.format(2);
                return new AString(s);
            }
        };

        List s = new LinkedList();
        s.add(new AString("$"));
        s.add(new AString("X"));
        formatter.setPrefix(s);

        List t = new LinkedList();
        t.add(new AString("$"));
        t.add(new AString("Y"));
        formatter.setSuffix(t);

        assertEquals("A = $X1$Y;B = $X2$Y", formatable.format(formatter));

    }

    /**
     * A string that parses as a number is formatted as one, with grouping.
     */
    public void testFormatStringAsNumberIfPossible() throws BadParameterException {
        Format spec = new Format(new NumberFormatSpecification(), Locale.US);
        assertEquals("10,000.5", spec.format("10000.5"));
    }


    /**
     * Values below the small-value threshold of 0.001 switch to scientific notation with at least
     * one fraction digit: 0.0001 gives "1.0E-4" and 0.000345 gives "3.45E-4", while 0.001 itself
     * stays plain. Numeric strings follow the same path.
     */
    public void testSmallNumber() throws BadParameterException {
        NumberFormatSpecification formatSpec = new NumberFormatSpecification();
        formatSpec.setUseScientificOnSmallValues(Boolean.TRUE);
        formatSpec.setSmallValue(new Double(0.001));
        formatSpec.setMaximumFractionDigits(5);
        formatSpec.setMinimumFractionDigits(1);

        Format format = new Format(formatSpec, Locale.US);
        assertEquals("0.001", format.format(0.001));
        assertEquals("1.0E-4", format.format(0.0001));
        assertEquals("0.01", format.format(0.01));
        assertEquals("3.45E-4", format.format(0.000345));
        assertEquals("0.001", format.format("0.001"));
        assertEquals("1.0E-4", format.format("0.0001"));
        assertEquals("0.01", format.format("0.01"));
        assertEquals("3.45E-4", format.format("0.000345"));


    }

    /**
     * Without a threshold, no value switches to scientific notation, and the five-digit maximum
     * cuts 0.000345 to "0.00034".
     */
    public void testSmallNumberWithoutThreshold() throws BadParameterException {
        NumberFormatSpecification formatSpec = new NumberFormatSpecification();
        formatSpec.setUseScientificOnSmallValues(Boolean.TRUE);
        formatSpec.setMaximumFractionDigits(5);
        formatSpec.setMinimumFractionDigits(1);

        Format format = new Format(formatSpec, Locale.US);
        assertEquals("0.001", format.format(0.001));
        assertEquals("0.0001", format.format(0.0001));
        assertEquals("0.01", format.format(0.01));
        assertEquals("0.00034", format.format(0.000345));
        assertEquals("0.001", format.format("0.001"));
        assertEquals("0.0001", format.format("0.0001"));
        assertEquals("0.01", format.format("0.01"));


    }

}
