/*
 * Tests how scales are built, how their ranges are widened to nice bounds, how ticks are placed
 * and labelled, and how values map to canonical 0..1 coordinates and back. Scales come from the
 * Scale constructor or from ScaleFactory and cover linear numbers, dates, elapsed time, log and
 * power transforms, derived scales and merged scales. setUp builds shared formats, case tables and
 * a default 28-day date scale. Table-driven tests loop over rows of testData and the boundary
 * tables and check each row with assertTicksCorrect or the Tick overload of assertEquals. Several
 * tests overwrite the scale and range fields with their own scales before asserting.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.model.scales.transform.ScaleTransformLinear;
import com.qualara.vis.model.scales.transform.ScaleTransformPercent;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.ElapsedTimeFormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.Format;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The fixture fields are filled in setUp; tests such as testLinearCoordinates, testInvertedRange
 * and testElapsedScaleTicks assign new values to scale and range, so those fields keep their setUp
 * values only until a test replaces them.
 */
public class ScaleTest extends ExtendedTestCase {

    /**
     * Default scale from setUp: a linear date scale over the 28 days from 2002-11-01, exact at
     * both ends and without margins; the date tick tests and testFromCanonicalCoordinates read it
     * as built.
     */
    private Scale scale;
    /**
     * Date-only format with an unpadded day, as the expected label 11/3/2002 shows; it also parses
     * the date-time strings in setUp and testFromCanonicalCoordinates.
     */
    private Format dateFormat;
    /**
     * Same date parts as dateFormat plus an AM/PM hour and minutes, which yields labels such as
     * 11/3/2002 12:00 AM.
     */
    private Format dateTimeFormat;
    /**
     * Shows padded hours and minutes only; testElapsedScaleTicks treats values as seconds, so 2400
     * is formatted as 00:40.
     */
    private Format elapsedTimeFormat;
    /**
     * The 28-day span of the default scale, in the day units of dateFormat; later tests reuse the
     * field for plain numeric ranges.
     */
    private Range range;
    /**
     * Data access over 1999-01-01..1999-04-29, shared through makeDateScale by testDateExact,
     * testDateExactDelta, testDateExactDeltaMonth and testDateNice.
     */
    private DataAccess dateAccess;
    /**
     * Pads both day and month; the date tests pass null as the tick format yet expect labels in
     * this padded form, such as 01/10/1999.
     */
    private Format dateFormat2;
    /**
     * Offset 0 and factor 1, so a derived scale keeps the base values;
     * testDerivedFromSemiNiceInterval expects 0..99 unchanged.
     */
    private ScaleTransform identityTransform;
    /**
     * Maps x to 1000 + 20x, as the derived tests show: the nice range 0..100 becomes 1000..3000
     * and 99 becomes 2980.
     */
    private ScaleTransform scalingTransform;
    /**
     * Maps x to 32 + 1.8x, so 0..100 becomes 32..212; the derived major tick tests count labels
     * inside that span.
     */
    private ScaleTransform scalingTransform2;
    /**
     * One row per case for the interval tests. Row 0 (1.3..99.4) widens to 0..100 with 6 ticks
     * every 20. Rows 9 to 13 have min equal to max and exercise zero-width ranges.
     */
    private double[][] testData;
    /**
     * Uses the default locale, the same locale in which assertTicksCorrect parses labels, so
     * labels and parser agree on separators.
     */
    private Format formatSpecification;
    /**
     * US locale, so the log tests see grouped labels such as 1,000.
     */
    private Format numberFormat;
    /**
     * Only columns 0 to 3 are read, by testLogScaleNice; row 3 (1100..1200) widens to the decades
     * 1000..10000.
     */
    private double[][] niceBoundaryTestData;
    /**
     * Read by testPowerScaleNice for columns 2 and 3 and by testPowerNiceTicks for columns 4 and
     * 5.
     */
    private double[][] niceBoundaryPowerTestData;
    /**
     * Same layout as the nice power table but with ranges that stay exact; only
     * testPowerExactTicks reads it, and only columns 4 and 5.
     */
    private double[][] exactBoundaryPowerTestData;

    /**
     * Order matters where one value feeds the next: dateBaseSynch must hold its zero date before
     * the date formats are made, dateFormat2 must exist before dateAccess, and dateFormat before
     * range and the default scale.
     */
    protected void setUp() throws Exception {
        /*
         Columns:
         - input range (min, max)
         - expected nice range (min, max)
         - expected tick count
         - expected first tick value
         */
        niceBoundaryPowerTestData = new double[][]{
                {1.3, 99.4, 1.3, 100, 5, 30},
                {3, 4, 3, 4, 6, 3}
        };


        // Its nice-range columns equal the input; row 1 (3..10) expects 8 ticks starting at 3, row
        // 0 (1..100) 5 ticks starting at 30.
        exactBoundaryPowerTestData = new double[][]{
                {1, 100, 1, 100, 5, 30},
                {3, 10, 3, 10, 8, 3}
        };

        /*
         Columns 0-3:
         - input range (min, max)
         - expected nice range (min, max)
         */
        this.niceBoundaryTestData = new double[][]{
                {1.3, 99.4, 1, 100, 3, 1},
                {3, 4, 1, 10, 3, 2},
                {0.05, 0.09, 0.01, 0.1, 4, 0.04},
                {1100, 1200, 1000, 10000, 3, 1000},
        };
        // US locale keeps grouping separators fixed in the log-scale label assertions, for example
        // "1,000".
        this.numberFormat = new Format(Locale.US);
        // Default locale rather than a fixed one, because assertTicksCorrect parses labels with
        // DecimalFormat.getInstance(), which also follows the default locale.
        this.formatSpecification = new Format(Locale.getDefault());

        /*
         Columns:
         - input range (min, max)
         - expected nice range (min, max)
         - nice tick count
         - nice tick delta
         - exact tick count, exact tick start
         - tick count and start for delta 0.5 and base 0.1
         - tick count and start for base 0.1
         - tick count and start for delta 0.5
         */
        this.testData = new double[][]{
                {1.3, 99.4, 0, 100, 6, 20, 4, 20, 196, 1.6, 4, 20.1, 196, 1.5}, // 0
                {3, 4, 3, 4, 6, 0.2, 6, 3, 2, 3.1, 5, 3.1, 3, 3}, // 1
                {1, 9, 0, 10, 6, 2, 4, 2, 16, 1.1, 8, 1.1, 17, 1}, // 2
                {0, 100, 0, 100, 6, 20, 6, 0, 200, 0.1, 5, 0.1, 201, 0}, // 3
                {2001, 2003, 2001, 2003, 5, 0.5, 5, 2001, 4, 2001.1, 4, 2001.1, 5, 2001}, // 4
                {2001, 2009, 2000, 2010, 6, 2, 4, 2002, 16, 2001.1, 8, 2001.1, 17, 2001}, // 5
                {-99, 99, -100, 100, 5, 50, 3, -50, 396, -98.9, 3, -49.9, 397, -99}, // 6
                {-99, -5, -100, 0, 6, 20, 4, -80, 188, -98.9, 4, -79.9, 189, -99}, //7
                {-1, 2, -1, 2, 7, 0.5, 7, -1, 6, -.9, 6, -.9, 7, -1}, // 8
                {25, 25, 0, 50, 6, 10, 1, 25, 1, 25, 1, 25, 1, 25}, // 9
                {23, 23, 0, 50, 6, 10, 1, 23, 1, 23, 1, 23, 1, 23}, // 10
                {-23, -23, -50, 0, 6, 10, 1, -23, 1, -23, 1, -23, 1, -23}, // 11
                {0, 0, -1, 1, 5, 0.5, 1, 0, 1, 0, 1, 0, 1, 0}, // 12
                {0.6, 0.6, 0, 1.2, 7, 0.2, 1, .6, 1, .6, 1, .6, 1, .6},
                {0.3, 131.1, 0, 140, 8, 20, 6, 20, 262, 0.6, 6, 20.1, 262, 0.5},
                {9.505811553919594, 10.550746785383243, 9.4, 10.6, 7, 0.2, 5, 9.6, 2, 9.6, 5, 9.7, 2, 10},  // 15
        };

        // The three transforms are reused by the derived-scale tests; a transform built with (a,
        // b) maps x to a + b·x in their expectations.
        identityTransform = new ScaleTransformLinear(0, 1);
        scalingTransform = new ScaleTransformLinear(1000, 20);
        scalingTransform2 = new ScaleTransformLinear(32, 1.8);

        // One zero date shared by dateFormat, dateFormat2 and dateTimeFormat, so all three convert
        // dates to the same day numbers.
        DateBaseSynchronization dateBaseSynch = new DateBaseSynchronization();
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so this zero date is 1 February 1999 at 12:00.
        calendar.set(1999, 1, 1, 12, 0, 0);
        dateBaseSynch.setZeroDate(calendar.getTime());
        // Unlike dateFormat, the day here is padded (third argument TRUE), which gives the
        // 01/10/1999 style of the date tests.
        this.dateFormat2 = new Format(dateBaseSynch, Locale.US);
        this.dateFormat2.useDay(Boolean.TRUE, DayRepresentationType.MONTH, Boolean.TRUE);
        this.dateFormat2.useMonth(Boolean.TRUE, MonthRepresentationType.PADDED_NUMBER);
        this.dateFormat2.useYear(Boolean.TRUE, Boolean.FALSE);
        // Converts the bounds to day numbers; the span from min to max is 118 days (31 + 28 + 31 +
        // 28), as testDateExact asserts.
        double min = this.dateFormat2.toDouble("1999-01-01");
        double max = this.dateFormat2.toDouble("1999-04-29");
        Range baseRange = new Range(min, max);
        // baseRange is passed for both range arguments, so EXACT scales built on dateAccess run
        // from 1999-01-01 to 1999-04-29 as asserted in testDateExact.
        this.dateAccess = DataAccess.makeDateScaleDataAccess(baseRange, baseRange, this.dateFormat2);

        // Year is shown and the month padded, but the day is not, giving 11/3/2002 rather than
        // 11/03/2002.
        this.dateFormat = new Format(dateBaseSynch, Locale.US);
        this.dateFormat.setBaseFormat(DateTimeType.DATE);
        this.dateFormat.useDay(Boolean.TRUE, DayRepresentationType.MONTH, Boolean.FALSE);
        this.dateFormat.useMonth(Boolean.TRUE, MonthRepresentationType.PADDED_NUMBER);
        this.dateFormat.useYear(Boolean.TRUE, Boolean.FALSE);
        // Unpadded month number here, so labels read 11/3/2002 12:00 AM.
        this.dateTimeFormat = new Format(dateBaseSynch, Locale.US);
        this.dateTimeFormat.setBaseFormat(DateTimeType.DATETIME);
        this.dateTimeFormat.useDay(Boolean.TRUE, DayRepresentationType.MONTH, Boolean.FALSE);
        this.dateTimeFormat.useMonth(Boolean.TRUE, MonthRepresentationType.NUMBER);
        this.dateTimeFormat.useYear(Boolean.TRUE, Boolean.FALSE);
        this.dateTimeFormat.useHour(Boolean.TRUE, HourRepresentationType.AMPM, Boolean.FALSE);
        this.dateTimeFormat.useMinute(Boolean.TRUE, Boolean.TRUE);
        // Seconds are hidden while hours and minutes are padded, so 3600 seconds prints as 01:00.
        ElapsedTimeFormatSpecification spec = new ElapsedTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.TIME);
        spec.setShowHour(Boolean.TRUE);
        spec.setShowMinute(Boolean.TRUE);
        spec.setShowSecond(Boolean.FALSE);
        spec.setHourPadding(Boolean.TRUE);
        spec.setMinutePadding(Boolean.TRUE);
        this.elapsedTimeFormat = new Format(spec, Locale.US);
        // Parsed with dateFormat although the string carries time fields; max is 28 units later,
        // and the labels in testDateScale show one unit is one day.
        min = this.dateFormat.toDouble("2002-11-1T0:00:000.0");
        max = min + 28;
        this.range = new Range(min, max);
        // The remaining parts of the default scale: linear method, exact mapping at both ends,
        // zero margins and an origin in the same text form that dateFormat parses.
        ScaleMethod scaleMethod = ScaleMethodFactory.makeLinear();
        DataAccess dataAccess = DataAccess.makeDateScaleDataAccess(this.range, this.range, this.dateFormat);
        // EXACT at both ends keeps the scale range equal to the 28-day data range, which is why
        // canonical 0.5 lands on 2002-11-15.
        NiceRange.MappingMethod mapMethod = NiceRange.EXACT;
        String origin = "2002-11-1T0:00:000.0";
        double margin = 0;
        // The three trailing booleans stay false here, as in most scales built directly in this
        // class.
        this.scale = new Scale(scaleMethod, dataAccess,
                margin, margin,
                origin,
                mapMethod, mapMethod,
                false, false, false);
    }

    /**
     * Range 1500..7500 seconds; ticks are expected every 1200 seconds (20 minutes) from 2400, and
     * each scaled value is (value − 1500) / 6000, e.g. 2400 gives 0.15 and 7200 gives 0.95.
     */
    public void testElapsedScaleTicks() throws Exception {
        Range elapsedTimeRange = new Range(1500, 7500);
        ScaleMethod scaleMethod = ScaleMethodFactory.makeLinear();
        DataAccess dataAccess =
                DataAccess.makeNumericScaleDataAccess(elapsedTimeRange, elapsedTimeRange, this.elapsedTimeFormat);
        // Null origin, exact ends and no margins, so canonical positions span exactly 1500..7500.
        this.scale = new Scale(scaleMethod, dataAccess,
                0,
                0,
                null,
                NiceRange.EXACT, NiceRange.EXACT,
                false, false, false);
        // A null delta with base 0 leaves the step to the scale; the elapsed format is passed
        // explicitly so labels come out as HH:MM.
        List list = this.scale.getMajorTicks(null, 0, null, this.elapsedTimeFormat);
        // Five 1200-second steps fit from 2400 to 7200; the next, 8400, is past 7500.
        assertEquals(list.toString(), 5, list.size());

        assertEquals(makeExpectedTick(2400.0, .15f, "00:40"), (Tick) list.get(0));
        assertEquals(makeExpectedTick(3600.0, .35f, "01:00"), (Tick) list.get(1));
        assertEquals(makeExpectedTick(4800.0, .55f, "01:20"), (Tick) list.get(2));
        assertEquals(makeExpectedTick(6000.0, .75f, "01:40"), (Tick) list.get(3));
        assertEquals(makeExpectedTick(7200.0, .95f, "02:00"), (Tick) list.get(4));
    }

    /**
     * A log scale paired with the zero-one scale gives Y dimension 1; once the special scale sits
     * in second place the result is 0, even with a zero-one scale after it.
     */
    public void testCorrectYDimension() throws Exception {
        Scale[] scales = new Scale[]{
                ScaleFactory.createLog(new Range(1, 100), 10),
                ScaleFactory.makeZeroOne()
        };
        assertEquals(1, ScaleSystem.getYDimension(scales));
        scales = new Scale[]{
                ScaleFactory.createLog(new Range(1, 100), 10),
                ScaleFactory.createSpecial()
        };
        assertEquals(0, ScaleSystem.getYDimension(scales));
        scales = new Scale[]{
                ScaleFactory.createLog(new Range(1, 100), 10),
                ScaleFactory.createSpecial(),
                ScaleFactory.makeZeroOne()
        };
        assertEquals(0, ScaleSystem.getYDimension(scales));
    }

    /**
     * Delta 7 days with base −0.5 is expected to place ticks at min + 2, 9, 16 and 23; the next,
     * min + 30, is past the 28-day range, so there are four.
     */
    public void testDateScale() {
        List list = this.scale.getMajorTicks(new Double(7), -0.5, null, this.dateFormat);
        assertEquals(list.toString(), 4, list.size());

        double min = this.range.getMin();
        // r is a float so the expected scaled values 2 / r etc. are computed in float, matching
        // the exact comparison in the Tick overload of assertEquals.
        float r = (float) this.range.getRange();
        assertEquals(makeExpectedTick(min + 2.0, 2 / r, "11/3/2002"), (Tick) list.get(0));
        assertEquals(makeExpectedTick(min + 9.0, 9 / r, "11/10/2002"), (Tick) list.get(1));
        assertEquals(makeExpectedTick(min + 16.0, 16 / r, "11/17/2002"), (Tick) list.get(2));
        assertEquals(makeExpectedTick(min + 23.0, 23 / r, "11/24/2002"), (Tick) list.get(3));
    }

    /**
     * Same tick values and positions as testDateScale; only the format passed to getMajorTicks
     * differs, and with it only the labels.
     */
    public void testFormattedDateScale() {
        List list = this.scale.getMajorTicks(new Double(7), -0.5, null, this.dateTimeFormat);
        assertEquals(list.toString(), 4, list.size());

        double min = this.range.getMin();
        float r = (float) this.range.getRange();
        assertEquals(makeExpectedTick(min + 2.0, 2 / r, "11/3/2002 12:00 AM"), (Tick) list.get(0));
        assertEquals(makeExpectedTick(min + 9.0, 9 / r, "11/10/2002 12:00 AM"), (Tick) list.get(1));
        assertEquals(makeExpectedTick(min + 16.0, 16 / r, "11/17/2002 12:00 AM"), (Tick) list.get(2));
        assertEquals(makeExpectedTick(min + 23.0, 23 / r, "11/24/2002 12:00 AM"), (Tick) list.get(3));
    }

    /**
     * Canonical 0, 0.5 and 1 map to the start, midpoint and end: 0.5 × 28 days after 2002-11-01 is
     * 2002-11-15, and 1 is 2002-11-29. The tolerance is 0, so the mapping must be exact.
     */
    public void testFromCanonicalCoordinates() throws ParseException {
        assertEquals(
                this.dateFormat.toDouble("2002-11-1T00:00:000.0"),
                this.scale.fromCanonicalCoordinates(0), 0
        );
        assertEquals(
                this.dateFormat.toDouble("2002-11-15T00:00:000.0"),
                this.scale.fromCanonicalCoordinates(0.5f), 0
        );
        assertEquals(
                this.dateFormat.toDouble("2002-11-29T00:00:000.0"),
                this.scale.fromCanonicalCoordinates(1), 0
        );
    }

    /**
     * The expectations treat a margin as a fraction of the final span: with lower margin 0.2 on
     * 10..90 the span is 80 / 0.8 = 100, so canonical 0 gives 90 − 100 = −10 and 0.5 gives 40.
     */
    public void testLinearCoordinates() throws Exception {
        this.range = new Range(10, 90);
        Format spec = new Format(Locale.US);

        this.scale = new Scale(ScaleMethodFactory.makeLinear(),
                DataAccess.makeDouble(this.range, this.range, spec),
                .2, 0,
                null,
                NiceRange.EXACT, NiceRange.EXACT,
                false, false, false);
        assertEquals(-10, this.scale.fromCanonicalCoordinates(0), 0);
        assertEquals(40, this.scale.fromCanonicalCoordinates(0.5f), 0);
        assertEquals(90, this.scale.fromCanonicalCoordinates(1), 0);

        // Margin moved to the upper side: the span is again 100 but extends upward, so canonical 1
        // gives 10 + 100 = 110 and 0.5 gives 60.
        this.scale = new Scale(ScaleMethodFactory.makeLinear(),
                DataAccess.makeDouble(this.range, this.range, spec),
                0, .2,
                null,
                NiceRange.EXACT, NiceRange.EXACT,
                false, false, false);
        assertEquals(10, this.scale.fromCanonicalCoordinates(0), 0);
        assertEquals(60, this.scale.fromCanonicalCoordinates(0.5f), 0);
        assertEquals(110, this.scale.fromCanonicalCoordinates(1), 0);
    }

    /**
     * Range(100, 0) is given maximum first; canonical 0 is expected at 100 and 1 at 0, so the
     * order given is kept, not sorted.
     */
    public void testInvertedRange() throws VisualizationException {
        this.range = new Range(100, 0);
        Format spec = new Format(Locale.US);

        this.scale = new Scale(ScaleMethodFactory.makeLinear(),
                DataAccess.makeDouble(this.range, this.range, spec),
                0, 0,
                null,
                NiceRange.EXACT, NiceRange.EXACT,
                false, false, false);
        assertEquals(100, this.scale.fromCanonicalCoordinates(0), 0);
        assertEquals(50, this.scale.fromCanonicalCoordinates(0.5f), 0);
        assertEquals(0, this.scale.fromCanonicalCoordinates(1), 0);
    }

    /**
     * On a log scale fromCanonicalCoordinates returns transformed values: 10..1000 becomes log10
     * 1..3, so canonical 0.5 yields 2 rather than a data value.
     */
    public void testLogCoordinates() throws Exception {
        this.range = new Range(10, 1000);
        Format spec = new Format(Locale.US);

        this.scale = new Scale(ScaleMethodFactory.makeLog(10, false),
                DataAccess.makeDouble(this.range, this.range, spec),
                0, 0,
                null,
                NiceRange.EXACT, NiceRange.EXACT,
                false, false, false);
        assertEquals(1, this.scale.fromCanonicalCoordinates(0), .0001);
        assertEquals(2, this.scale.fromCanonicalCoordinates(0.5f), .0001);
        assertEquals(3, this.scale.fromCanonicalCoordinates(1), .0001);
    }

    /**
     * The label carries the DATE_OR_NUMBER alignment attribute because the Tick comparison below
     * checks labels with equals on the whole AString.
     */
    private static Tick makeExpectedTick(final double value, final float scaledValue, final String date) {
        AString label = new AString(date);
        label.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
        return new Tick(value, scaledValue, label);
    }

    /**
     * Chosen over the inherited overloads when both arguments are typed Tick, hence the casts at
     * the call sites. Data value and scaled value must match exactly (delta 0); label and value
     * are compared with equals.
     */
    private static void assertEquals(final Tick expected, final Tick actual) {
        assertEquals(expected.getDataValue(), actual.getDataValue(), 0);
        assertEquals(expected.getLabel(), actual.getLabel());
        assertEquals(expected.getScaledValue(), actual.getScaledValue(), 0);
        assertEquals(expected.getValue(), actual.getValue());
    }

    /**
     * Delta chosen by the scale and base −0.5 give ticks every 14 days from 01/10 to 04/18, eight
     * in all; the following one, 05/02, is past 04/29.
     */
    public void testDateExact() throws Exception {
        Scale scale = makeDateScale(NiceRange.EXACT);
        Range range = scale.getRange();
        assertEquals(118, range.getRange(), 0.5);
        assertEquals(this.dateFormat2.toDouble("1999-01-01"), range.getMin(), .01);
        assertEquals(this.dateFormat2.toDouble("1999-04-29"), range.getMax(), .01);
        // Null format: labels come out in dateFormat2's padded form.
        List ticks = scale.getMajorTicks(null, -0.5, null, null);
        assertEquals(ticks.toString(), 8, ticks.size());
        assertEquals("01/10/1999", ((Tick) ticks.get(0)).getLabel());
        assertEquals("01/24/1999", ((Tick) ticks.get(1)).getLabel());
        assertEquals("02/07/1999", ((Tick) ticks.get(2)).getLabel());
        assertEquals("02/21/1999", ((Tick) ticks.get(3)).getLabel());
        assertEquals("03/07/1999", ((Tick) ticks.get(4)).getLabel());
        assertEquals("03/21/1999", ((Tick) ticks.get(5)).getLabel());
        assertEquals("04/04/1999", ((Tick) ticks.get(6)).getLabel());
        assertEquals("04/18/1999", ((Tick) ticks.get(7)).getLabel());
    }

    /**
     * Linear scale over dateAccess with the same mapping method at both ends, zero margins and no
     * origin; the date tests vary only the mapping method.
     */
    private Scale makeDateScale(final NiceRange.MappingMethod mappingMethod) throws VisualizationException {
        return new Scale(ScaleMethodFactory.makeLinear(), this.dateAccess,
                0, 0,
                null,
                mappingMethod, mappingMethod,
                false, false, false);
    }

    /**
     * Delta 30 with base 0 is expected to give month starts 02/01, 03/01 and 04/01, not dates
     * exactly 30 days apart (1 January + 30 days would be 31 January).
     */
    public void testDateExactDelta() throws Exception {
        final Scale scale = makeDateScale(NiceRange.EXACT);
        Range range = scale.getRange();
        assertEquals(this.dateFormat2.toDouble("1999-01-01"), range.getMin(), .01);
        assertEquals(this.dateFormat2.toDouble("1999-04-29"), range.getMax(), .01);
        Double userDelta = new Double(30);
        List ticks = scale.getMajorTicks(userDelta, 0, null, null);
        // Only three month starts fit; 01/01 itself is not among the expected ticks and 05/01 is
        // past 04/29.
        assertEquals(ticks.toString(), 3, ticks.size());
        assertEquals("02/01/1999", ((Tick) ticks.get(0)).getLabel());
        assertEquals("03/01/1999", ((Tick) ticks.get(1)).getLabel());
        assertEquals("04/01/1999", ((Tick) ticks.get(2)).getLabel());
    }

    /**
     * An explicit delta of 1 with DurationUnitType.MONTH gives the same three month starts as the
     * 30-day delta above.
     */
    public void testDateExactDeltaMonth() throws Exception {
        final Scale scale = makeDateScale(NiceRange.EXACT);
        Range range = scale.getRange();
        assertEquals(this.dateFormat2.toDouble("1999-01-01"), range.getMin(), .01);
        assertEquals(this.dateFormat2.toDouble("1999-04-29"), range.getMax(), .01);
        Double userDelta = new Double(1);
        List ticks = scale.getMajorTicks(userDelta, 0, DurationUnitType.MONTH, null);
        assertEquals(ticks.toString(), 3, ticks.size());
        assertEquals("02/01/1999", ((Tick) ticks.get(0)).getLabel());
        assertEquals("03/01/1999", ((Tick) ticks.get(1)).getLabel());
        assertEquals("04/01/1999", ((Tick) ticks.get(2)).getLabel());
    }

    /**
     * NICE widens 1999-01-01..04-29 out to 1998-12-27 and 1999-05-02, each expected half a unit
     * below the parsed date. Ten biweekly ticks then cover both ends: 12/27 plus 9 × 14 = 126 days
     * is 05/02.
     */
    public void testDateNice() throws Exception {
        final Scale scale = makeDateScale(NiceRange.NICE);
        Range range = scale.getRange();
        // min and max only feed the failure messages, showing the actual bound as a Date.
        Date min = this.dateFormat2.doubleToDate(range.getMin());
        assertEquals("Expected 1998-12-27 but got " + min,
                this.dateFormat2.toDouble("1998-12-27") - 0.5, range.getMin(), .01);
        Date max = this.dateFormat2.doubleToDate(range.getMax());
        assertEquals("Expected 1999-05-02 but got " + max,
                this.dateFormat2.toDouble("1999-05-02") - 0.5, range.getMax(), .01);
        List ticks = scale.getMajorTicks(null, -0.5, null, null);
        assertEquals(ticks.toString(), 10, ticks.size());
        assertEquals("12/27/1998", ((Tick) ticks.get(0)).getLabel());
        assertEquals("01/10/1999", ((Tick) ticks.get(1)).getLabel());
        assertEquals("01/24/1999", ((Tick) ticks.get(2)).getLabel());
        assertEquals("02/07/1999", ((Tick) ticks.get(3)).getLabel());
        assertEquals("02/21/1999", ((Tick) ticks.get(4)).getLabel());
        assertEquals("03/07/1999", ((Tick) ticks.get(5)).getLabel());
        assertEquals("03/21/1999", ((Tick) ticks.get(6)).getLabel());
        assertEquals("04/04/1999", ((Tick) ticks.get(7)).getLabel());
        assertEquals("04/18/1999", ((Tick) ticks.get(8)).getLabel());
        assertEquals("05/02/1999", ((Tick) ticks.get(9)).getLabel());
    }

    /**
     * NICE at both ends turns 1.3..99 into 0..100; the identity derived scale keeps that range,
     * and 1000 + 20x gives the transformed range 1000..3000 (1000 + 20 × 100).
     */
    public void testDerivedFromNiceInterval() throws Exception {

        NiceRange data = new NiceRange(1.3, 99.0);

        final Scale niceBase = ScaleFactory.createInterval(
                data, data,
                NiceRange.NICE, NiceRange.NICE,
                0, 0,
                new Format(Locale.US),
                null
        );
        ScaleTransform transform = new ScaleTransformLinear(0, 1);
        // The data range is passed again when deriving; the niced bounds still come from niceBase,
        // as the 0..100 expectation shows.
        Scale scale = niceBase.makeDerivedScale(transform, new Range(1.3, 99.0));
        assertEquals(
                new NiceRange(0.0, 100.0),
                scale.getRange()
        );
        transform = new ScaleTransformLinear(1000, 20);
        scale = niceBase.makeDerivedScale(transform, new Range(1.3, 99.0));
        assertEquals(
                new NiceRange(1000.0, 3000.0),
                scale.getTransformedRange()
        );
    }

    /**
     * Lower end nice, upper end exact: the base becomes 0..99, so the identity gives 0..99 and
     * 1000 + 20x gives 1000..2980 (1000 + 20 × 99).
     */
    public void testDerivedFromSemiNiceInterval() throws Exception {

        NiceRange data = new NiceRange(1.3, 99.0);

        final Scale niceBase = ScaleFactory.createInterval(
                data, data,
                NiceRange.NICE, NiceRange.EXACT,
                0, 0,
                new Format(Locale.US),
                null
        );
        Scale scale = niceBase.makeDerivedScale(identityTransform, new Range(1.3, 99.0));
        assertEquals(
                new NiceRange(0, 99.0),
                scale.getTransformedRange()
        );
        scale = niceBase.makeDerivedScale(scalingTransform, new Range(1.3, 99.0));
        assertEquals(
                new NiceRange(1000.0, 2980.0),
                scale.getTransformedRange()
        );
    }

    /**
     * With log base 10 and NICE ends, 0.3..99 widens to the enclosing powers of ten 0.1..100; the
     * scaled derivation is expected to give a transformed range of 3..4.
     */
    public void testDerivedFromNiceLog() throws Exception {

        NiceRange data = new NiceRange(0.3, 99.0);

        final Scale niceBase = ScaleFactory.createLogScale(
                data, data,
                NiceRange.NICE, NiceRange.NICE,
                10, false,
                new Format(Locale.US),
                null,
                false
        );
        Scale scale = niceBase.makeDerivedScale(identityTransform, new Range(0.3, 99.0));
        assertEquals(0.1, scale.getRange().getMin(), 0.001);
        assertEquals(100.0, scale.getRange().getMax(), 0.001);
        scale = niceBase.makeDerivedScale(scalingTransform, new Range(0.3, 99.0));
        assertEquals(3.0, scale.getTransformedRange().getMin(), 0.001);
        assertEquals(4.0, scale.getTransformedRange().getMax(), 0.001);
    }

    /**
     * The percent transform on a nice 0..50 base is expected to yield a transformed range of
     * 0..100.
     */
    public void testDerivedPercent() throws Exception {

        NiceRange data = new NiceRange(0.0, 50.0);

        final Scale niceBase = ScaleFactory.createInterval(
                data, data,
                NiceRange.NICE, NiceRange.NICE,
                0, 0,
                new Format(Locale.US),
                null
        );

        Scale scale = niceBase.makeDerivedScale(new ScaleTransformPercent(), new Range(0.0, 50.0));
        assertEquals(
                new NiceRange(0.0, 100.0),
                scale.getTransformedRange()
        );
    }

    /**
     * Delta 20 is in percent units, i.e. 10 data units; with 2 subdivisions the minor ticks fall
     * at the midpoints 5, 15, 25, 35, 45, and none sit on the major positions 0, 10, ..., 50.
     */
    public void testDerivedPercentMinorTicks() throws Exception {

        NiceRange data = new NiceRange(0.0, 50.0);

        final Scale niceBase = ScaleFactory.createInterval(
                data, data,
                NiceRange.NICE, NiceRange.NICE,
                0, 0,
                new Format(Locale.US),
                null
        );

        final Scale scale = niceBase.makeDerivedScale(new ScaleTransformPercent(), new Range(0.0, 50.0));
        final List ticks = scale.getMinorTicks(new Double(20.0), 0, null, 2);
        assertEquals(ticks.toString(), 5, ticks.size());
        // Scaled value is the data value over the 0..50 span: 5 / 50 = 0.1, up to 45 / 50 = 0.9.
        assertEquals(5.0, ((Tick) ticks.get(0)).getDataValue(), .001);
        assertEquals(0.1f, ((Tick) ticks.get(0)).getScaledValue(), 0.001f);
        assertEquals(15.0, ((Tick) ticks.get(1)).getDataValue(), .001);
        assertEquals(0.3f, ((Tick) ticks.get(1)).getScaledValue(), 0.001f);
        assertEquals(25.0, ((Tick) ticks.get(2)).getDataValue(), .001);
        assertEquals(0.5f, ((Tick) ticks.get(2)).getScaledValue(), 0.001f);
        assertEquals(35.0, ((Tick) ticks.get(3)).getDataValue(), .001);
        assertEquals(0.7f, ((Tick) ticks.get(3)).getScaledValue(), 0.001f);
        assertEquals(45.0, ((Tick) ticks.get(4)).getDataValue(), .001);
        assertEquals(0.9f, ((Tick) ticks.get(4)).getScaledValue(), 0.001f);
    }

    /**
     * Nice 0..100 through 32 + 1.8x spans 32..212; the automatic major ticks land on the multiples
     * of 50 inside it, 50 to 200.
     */
    public void testDerivedMajorTicks() throws Exception {

        NiceRange data = new NiceRange(0, 100);

        final Scale niceBase = ScaleFactory.createInterval(
                data, data,
                NiceRange.NICE, NiceRange.NICE,
                0, 0,
                new Format(Locale.US),
                null
        );

        final Scale scale = niceBase.makeDerivedScale(scalingTransform2, new Range(0.0, 100.0));
        final List ticks = scale.getMajorTicks(null, 0.0, null, new Format(Locale.US));
        assertEquals(ticks.toString(), 4, ticks.size());
        assertEquals("50", ((Tick) ticks.get(0)).getLabel());
        assertEquals("100", ((Tick) ticks.get(1)).getLabel());
        assertEquals("150", ((Tick) ticks.get(2)).getLabel());
        assertEquals("200", ((Tick) ticks.get(3)).getLabel());
    }

    /**
     * Delta 20 and base 32 in transformed units give 32, 52, ..., 212: ten ticks, both ends
     * included since 32 + 9 × 20 = 212.
     */
    public void testDerivedSpecifiedMajorTicks() throws Exception {

        final NiceRange data = new NiceRange(0, 100);

        final Scale niceBase = ScaleFactory.createInterval(
                data, data,
                NiceRange.NICE, NiceRange.NICE,
                0, 0,
                new Format(Locale.US),
                null
        );

        final Scale scale = niceBase.makeDerivedScale(scalingTransform2, new Range(0.0, 100.0));
        final List ticks = scale.getMajorTicks(new Double(20.0), 32.0, null, new Format(Locale.US));
        assertEquals(ticks.toString(), 10, ticks.size());
        assertEquals("32", ((Tick) ticks.get(0)).getLabel());
        assertEquals("52", ((Tick) ticks.get(1)).getLabel());
        assertEquals("72", ((Tick) ticks.get(2)).getLabel());
        assertEquals("92", ((Tick) ticks.get(3)).getLabel());
        assertEquals("112", ((Tick) ticks.get(4)).getLabel());
        assertEquals("132", ((Tick) ticks.get(5)).getLabel());
        assertEquals("152", ((Tick) ticks.get(6)).getLabel());
        assertEquals("172", ((Tick) ticks.get(7)).getLabel());
        assertEquals("192", ((Tick) ticks.get(8)).getLabel());
        assertEquals("212", ((Tick) ticks.get(9)).getLabel());
    }

    /**
     * Under 1000 + 20x a transformed delta of 200 equals 10 data units, so the 2-subdivision minor
     * ticks match the percent case: 5, 15, ..., 45.
     */
    public void testDerivedMinorTicks() throws Exception {

        NiceRange data = new NiceRange(0, 50);

        final Scale niceBase = ScaleFactory.createInterval(
                data, data,
                NiceRange.NICE, NiceRange.NICE,
                0, 0,
                new Format(Locale.US),
                null
        );

        final Scale scale = niceBase.makeDerivedScale(scalingTransform, new Range(0.0, 50.0));
        final List ticks = scale.getMinorTicks(new Double(200.0), 0, null, 2);
        assertEquals(ticks.toString(), 5, ticks.size());
        assertEquals(5.0, ((Tick) ticks.get(0)).getDataValue(), .001);
        assertEquals(0.1f, ((Tick) ticks.get(0)).getScaledValue(), 0.001f);
        assertEquals(15.0, ((Tick) ticks.get(1)).getDataValue(), .001);
        assertEquals(0.3f, ((Tick) ticks.get(1)).getScaledValue(), 0.001f);
        assertEquals(25.0, ((Tick) ticks.get(2)).getDataValue(), .001);
        assertEquals(0.5f, ((Tick) ticks.get(2)).getScaledValue(), 0.001f);
        assertEquals(35.0, ((Tick) ticks.get(3)).getDataValue(), .001);
        assertEquals(0.7f, ((Tick) ticks.get(3)).getScaledValue(), 0.001f);
        assertEquals(45.0, ((Tick) ticks.get(4)).getDataValue(), .001);
        assertEquals(0.9f, ((Tick) ticks.get(4)).getScaledValue(), 0.001f);
    }


    /**
     * Each row must nice to columns 2 and 3, e.g. row 8 (−1..2) stays −1..2 and row 12 (0..0)
     * widens to −1..1; every interval scale must report itself as not categorical.
     */
    public void testIntervalScaleNice() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.NICE, NiceRange.NICE, 0, 0, this.formatSpecification, null);
            assertEquals(false, scale.isCategorical());
            assertEquals(input.toString(), this.testData[i][2], scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), this.testData[i][3], scale.getRange().getMax(), 0.001);
        }
    }

    /**
     * Exact lower end keeps column 0, the nice upper end gives column 3; row 0 becomes 1.3..100.
     */
    public void testIntervalScaleNiceUpper() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.EXACT, NiceRange.NICE, 0, 0, this.formatSpecification, null);
            assertEquals(input.toString(), this.testData[i][0], scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), this.testData[i][3], scale.getRange().getMax(), 0.001);
        }
    }

    /**
     * Nice lower end gives column 2, exact upper end keeps column 1; row 0 becomes 0..99.4.
     */
    public void testIntervalScaleNiceLower() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.NICE, NiceRange.EXACT, 0, 0, this.formatSpecification, null);
            assertEquals(input.toString(), this.testData[i][2], scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), this.testData[i][1], scale.getRange().getMax(), 0.001);
        }
    }

    /**
     * The exact range must equal the input, checked against the NiceRange and again against the
     * table columns.
     */
    public void testIntervalScaleExact() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.EXACT, NiceRange.EXACT, 0, 0, this.formatSpecification, null);
            assertEquals(input.toString(), input.getMin(), scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), input.getMax(), scale.getRange().getMax(), 0.001);
            assertEquals(input.toString(), this.testData[i][0], scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), this.testData[i][1], scale.getRange().getMax(), 0.001);
        }
    }

    /**
     * The expected range is the nice range widened by expand(0.1, 0.1); its ends must then map to
     * canonical 0 and 1, so the margins lie inside 0..1.
     */
    public void testIntervalScaleNiceWithBorder() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.NICE, NiceRange.NICE, 0.1, 0.1, this.formatSpecification, null);
            final Range expected = new NiceRange(this.testData[i][2], this.testData[i][3]).expand(0.1, 0.1);
            assertEquals(input.toString(), expected.getMin(), scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), expected.getMax(), scale.getRange().getMax(), 0.001);
            assertEquals(input.toString(), 0.0, scale.toCanonicalCoordinates(expected.getMin()), 0.001);
            assertEquals(input.toString(), 1.0, scale.toCanonicalCoordinates(expected.getMax()), 0.001);
        }
    }

    /**
     * Same check on exact ranges; the zero-width rows 9 to 13 cannot map to both 0 and 1, so their
     * single value must map to 0.5.
     */
    public void testIntervalScaleExactWithBorder() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.EXACT, NiceRange.EXACT, 0.1, 0.1, this.formatSpecification, null);
            final Range expected = input.expand(0.1, 0.1);
            assertEquals(input.toString(), expected.getMin(), scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), expected.getMax(), scale.getRange().getMax(), 0.001);
            if (expected.getRange() == 0) {
                assertEquals(input.toString(), 0.5, scale.toCanonicalCoordinates(expected.getMin()), 0.001);
            } else {
                assertEquals(input.toString(), 0.0, scale.toCanonicalCoordinates(expected.getMin()), 0.001);
                assertEquals(input.toString(), 1.0, scale.toCanonicalCoordinates(expected.getMax()), 0.001);
            }
        }
    }

    /**
     * Nice ticks start at the nice minimum (column 2) and take column 4 ticks of column 5 width;
     * row 0 gives 0, 20, ..., 100.
     */
    public void testIntervalNiceTicks() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.NICE, NiceRange.NICE, 0, 0, this.formatSpecification, null);
            final List tickList = scale.getMajorTicks(null, 0, null, null);
            final double start = this.testData[i][2];
            final int count = (int) this.testData[i][4];
            final double delta = this.testData[i][5];
            assertTicksCorrect(scale, count, tickList, start, delta);
        }
    }

    /**
     * Exact ranges take count and start from columns 6 and 7 and the step from column 5; row 0
     * gives 20, 40, 60, 80 inside 1.3..99.4.
     */
    public void testIntervalExactTicks() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.EXACT, NiceRange.EXACT, 0, 0, this.formatSpecification, null);
            final List tickList = scale.getMajorTicks(null, 0, null, null);
            int count = (int) this.testData[i][6];
            double start = this.testData[i][7];
            double delta = this.testData[i][5];
            // Rows 2 (1..9) and 5 (2001..2009) expect unit steps over every integer from end to
            // end, nine ticks, in place of the table's step of 2.
            if (i == 2) {
                count = 9;
                start = 1.0;
                delta = 1.0;
            }
            if (i == 5) {
                count = 9;
                start = 2001.0;
                delta = 1.0;
            }
            assertTicksCorrect(scale, count, tickList, start, delta);
        }
    }


    /**
     * Delta 0.5 and base 0.1 put ticks on 0.1 + 0.5k; row 0 starts at 1.6, the first such value
     * not below 1.3, and ends at 1.6 + 0.5 × 195 = 99.1, making 196 ticks.
     */
    public void testIntervalSpecifiedTicks() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.EXACT, NiceRange.EXACT, 0, 0, this.formatSpecification, null);
            final List tickList = scale.getMajorTicks(new Double(0.5), 0.1, null, null);
            final int count = (int) this.testData[i][8];
            final double start = this.testData[i][9];
            final double delta = 0.5;
            assertTicksCorrect(scale, count, tickList, start, delta);
        }
    }

    /**
     * Base 0.1 with a scale-chosen step: row 0 gives 20.1, 40.1, 60.1, 80.1 (count 4), since 100.1
     * exceeds 99.4.
     */
    public void testIntervalSpecifiedBase() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.EXACT, NiceRange.EXACT, 0, 0, this.formatSpecification, null);
            final List tickList = scale.getMajorTicks(null, 0.1, null, null);
            final int count = (int) this.testData[i][10];
            final double start = this.testData[i][11];
            double delta = this.testData[i][5];
            // Rows 2 and 5 use a unit step here too, as in testIntervalExactTicks.
            if (i == 2 || i == 5) {
                delta = 1.0;
            }
            assertTicksCorrect(scale, count, tickList, start, delta);
        }
    }

    /**
     * Delta 0.5 and base 0: row 0 runs from 1.5 to 99.0, 196 ticks; row 3 (0..100) includes both
     * ends, 201 ticks.
     */
    public void testIntervalSpecifiedDelta() throws Exception {
        for (int i = 0; i < this.testData.length; i++) {
            final NiceRange input = new NiceRange(this.testData[i][0], this.testData[i][1]);

            final Scale scale = ScaleFactory.createInterval(
                    input, null, NiceRange.EXACT, NiceRange.EXACT, 0, 0, this.formatSpecification, null);
            final List tickList = scale.getMajorTicks(new Double(0.5), 0, null, null);
            final int count = (int) this.testData[i][12];
            final double start = this.testData[i][13];
            final double delta = 0.5;
            assertTicksCorrect(scale, count, tickList, start, delta);
        }
    }

    /**
     * The expected 2.5..27.5 follows from margins being fractions of the final span: 20 / (1 −
     * 0.2) = 25, split 2.5 on each side.
     */
    public void testIntervalBorder() throws Exception {
        final Scale scale = ScaleFactory.createInterval(new NiceRange(5, 25), null,
                NiceRange.EXACT, NiceRange.EXACT,
                0.1, 0.1,
                this.formatSpecification, null);
        // A margin of 0.1 on each side extends the range 5..25 to 2.5..27.5
        assertEquals(0, scale.toCanonicalCoordinates(2.5), 0.001);
        assertEquals(1, scale.toCanonicalCoordinates(27.5), 0.001);
    }

    /**
     * Checks the count first, so a short list fails before indexing; then tick i must equal start
     * + delta × i both as its numeric value and as its parsed label, within 0.0001.
     */
    private void assertTicksCorrect(final Scale scale, final int count, final List tickList,
                                    final double start, final double delta) throws Exception {
        // Parses in the default locale, matching formatSpecification, which the table-driven tests
        // use to build their scales.
        final NumberFormat format = DecimalFormat.getInstance();
        assertEquals(scale.toString(), count, tickList.size());
        for (int i = 0; i < count; i++) {
            final Tick tick = ((Tick) tickList.get(i));
            final double expected = start + delta * i;
            // The tick value is cast to Double; this helper only suits scales whose tick values
            // are doubles.
            assertEquals(scale.toString(), expected, ((Double) tick.getValue()).doubleValue(), 0.0001);
            assertEquals(scale + " with tick " + tick, expected,
                    format.parse(tick.getLabel().toString()).doubleValue(), 0.0001);
        }
    }

    /**
     * On 0..100, 7 maps to 0.07. A zero-width range maps its only value to 0.5 and any other value
     * to NaN, for 0..0 and 5..5 alike.
     */
    public void testIntervalToCanonicalCoordinates() throws Exception {
        Scale scale = ScaleFactory.createInterval(new NiceRange(0, 100), null, NiceRange.EXACT, NiceRange.EXACT, 0, 0,
                this.formatSpecification, null);
        assertEquals(0.07, scale.toCanonicalCoordinates(7), 0.00001);
        scale = ScaleFactory.createInterval(new NiceRange(0, 0), null, NiceRange.EXACT, NiceRange.EXACT, 0, 0,
                this.formatSpecification, null);
        assertEquals(0.5, scale.toCanonicalCoordinates(0), 0.00001);
        assertTrue(Float.isNaN(scale.toCanonicalCoordinates(5)));
        scale = ScaleFactory.createInterval(new NiceRange(5, 5), null, NiceRange.EXACT, NiceRange.EXACT, 0, 0,
                this.formatSpecification, null);
        assertEquals(0.5, scale.toCanonicalCoordinates(5), 0.00001);
        assertTrue(Float.isNaN(scale.toCanonicalCoordinates(0)));
    }

    /**
     * A span of 8e-8 is expected to nice to 0.9999999..1.0 and still give six ticks.
     */
    public void testIntervalLittle() throws Exception {
        Scale scale = ScaleFactory.createInterval(new NiceRange(0.99999991, 0.99999999), null, NiceRange.NICE,
                NiceRange.NICE, 0, 0, this.formatSpecification, null);
        assertEquals(0.9999999, scale.getRange().getMin(), 0.00000001);
        assertEquals(1.0, scale.getRange().getMax(), 0.00000001);
        List list = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(6, list.size());
    }

    /**
     * Exact 1e-25..1e-24 with tolerance 1e-50: five ticks at 2e-25, 4e-25, ..., 1e-24, with the
     * step written as the double it comes out as.
     */
    public void testIntervalTiny() throws Exception {
        Scale scale = ScaleFactory.createInterval(new NiceRange(1e-25,
                1e-24), null, NiceRange.EXACT,
                NiceRange.EXACT, 0, 0, this.formatSpecification, null);
        assertEquals(1e-25, scale.getRange().getMin(), 1e-50);
        assertEquals(1e-24, scale.getRange().getMax(), 1e-50);
        List list = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(5, list.size());
        final int count = 5;
        final double start = 2e-25;
        final double delta = 1.9999999999999998e-25;
        assertTicksCorrect(scale, count, list, start, delta);
    }

    /**
     * Four subdivisions with a nice range: every minor tick must still lie inside the data range
     * 8..22, even where the nice range extends further.
     */
    public void testIntervalMinorTicksDontSpillOver() throws Exception {
        final Range range = new Range(8.0, 22.0);
        Scale scale = ScaleFactory.createInterval(range, range, NiceRange.NICE, NiceRange.NICE, 0, 0,
                this.formatSpecification, null);
        List list = scale.getMinorTicks(null, 0.0, null, 4);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Tick tick = (Tick) iterator.next();
            double value = (Double) tick.getValue();
            assertTrue(range.contains(value));
        }
    }

    /**
     * Exact 8.02..21.8 has majors every 2 from 10 to 20 (six). Four subdivisions make 0.5 steps,
     * majors skipped, and minors also run past the majors: 3 below 10, 5 gaps × 3 between, 3 above
     * 20, 21 in all.
     */
    public void testIntervalMinorTicksCanBeOutsideMajorTicks() throws Exception {
        Scale scale = ScaleFactory.createInterval(new Range(8.020, 21.8), new Range(8.020, 21.8), NiceRange.EXACT,
                NiceRange.EXACT, 0, 0, this.formatSpecification, null);
        List major = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(6, major.size());
        Tick first = (Tick) major.get(0);
        assertEquals(10.0, first.getDataValue(), 0.001);
        Tick second = (Tick) major.get(1);
        assertEquals(12.0, second.getDataValue(), 0.001);

        List list = scale.getMinorTicks(null, 0.0, null, 4);
        final double[] expected =
                new double[]{8.5, 9.0, 9.5, 10.5, 11.0, 11.5, 12.5, 13.0, 13.5, 14.5, 15.0, 15.5, 16.5, 17.0, 17.5,
                        18.5, 19.0, 19.5, 20.5, 21.0, 21.5};
        assertEquals(expected.length, list.size());
        int i = 0;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Tick tick = (Tick) iterator.next();
            double value = (Double) tick.getValue();
            // Exact equality: values like 8.5 and 21.5 must be produced without rounding error.
            assertEquals(expected[i++], value, 0.0);
        }
    }

    /**
     * Log base 10 with the boolean set to true, on dates with origin 1999-01-01: ticks fall at
     * origin + 1, 10 and 100 days, i.e. 01/02, 01/11 and 04/11 (90 days to 1 April, plus 10).
     */
    public void testLogDate() throws Exception {
        final ScaleMethod method = ScaleMethodFactory.makeLog(10, true);
        final Format spec = new Format(new DateBaseSynchronization(), Locale.US);
        spec.useDay(Boolean.TRUE, DayRepresentationType.MONTH, Boolean.TRUE);
        spec.useMonth(Boolean.TRUE, MonthRepresentationType.PADDED_NUMBER);
        spec.useYear(Boolean.TRUE, Boolean.FALSE);
        double min = spec.toDouble("1999-01-01");
        double max = spec.toDouble("1999-04-29");
        Range range = new Range(min, max);
        DataAccess access = DataAccess.makeDateScaleDataAccess(range, range, spec);
        Scale scale = new Scale(method, access, 0, 0, "1999-01-01", NiceRange.EXACT, NiceRange.EXACT,
                false, false, false);
        List ticks = scale.getMajorTicks(null, 0, null, null);
        assertEquals(ticks.toString(), 3, ticks.size());
        assertEquals("01/02/1999", ((Tick) ticks.get(0)).getLabel());
        assertEquals("01/11/1999", ((Tick) ticks.get(1)).getLabel());
        assertEquals("04/11/1999", ((Tick) ticks.get(2)).getLabel());
    }

    /**
     * Row 0 (1.3..99.4) widens to the decades 1..100, row 2 (0.05..0.09) to 0.01..0.1.
     */
    public void testLogScaleNice() throws Exception {
        for (int i = 0; i < this.niceBoundaryTestData.length; i++) {
            final NiceRange input = new NiceRange(this.niceBoundaryTestData[i][0],
                    this.niceBoundaryTestData[i][1]);

            final Scale scale = ScaleFactory.createLogScale(
                    input, null, NiceRange.NICE, NiceRange.NICE, 10, false, this.numberFormat, null, false);
            assertEquals(false, scale.isCategorical());
            assertEquals(input.toString(), this.niceBoundaryTestData[i][2], scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), this.niceBoundaryTestData[i][3], scale.getRange().getMax(), 0.001);
        }
    }

    /**
     * With the boolean set to true, −1..9924154 widens to −10..1e7 and yields 19 ticks: negative
     * decades from −10 down to −1e-7, then 0, then 0.1 up to 1e7.
     */
    public void testLogSafeTicks() throws Exception {
        NiceRange data = new NiceRange(-1, 9924154.0);
        NiceRange niced = new NiceRange(-10, 10000000);

        final Scale scale = ScaleFactory.createLogScale(
                data, null, NiceRange.NICE, NiceRange.NICE, 10, true, this.numberFormat, null, false);
        assertEquals(niced, scale.getRange(), .001);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 19, ticks.size());
        int i = 0;
        assertEquals(-10, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-1.0, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-0.1, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-0.01, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-0.001, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-0.0001, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-0.00001, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-0.000001, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(-0.0000001, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(0, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(0.1, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(1, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(10, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(100, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(1000, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(10000, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(100000, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(1000000, ((Tick) ticks.get(i++)).getDataValue(), .001f);
        assertEquals(10000000, ((Tick) ticks.get(i++)).getDataValue(), .001f);
    }

    /**
     * Merging takes the union of ranges: exact 100..1000 with 1..10 gives 1..1000, and nice inputs
     * 101..999 and 1.1..9 also merge to 1..1000.
     */
    public void testLogMerge() throws Exception {
        Scale scale = ScaleFactory.createLogScale(new NiceRange(100, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 10,
                false, this.numberFormat, "0.1", false);
        Scale scale2 = ScaleFactory.createLogScale(new NiceRange(1, 10), null, NiceRange.EXACT, NiceRange.EXACT, 10,
                false, this.numberFormat, "0.1", false);
        Scale scale3 = scale.merge(scale2);
        assertEquals(1, scale3.getRange().getMin(), 0.001);
        assertEquals(1000, scale3.getRange().getMax(), 0.001);

        scale = ScaleFactory.createLogScale(new NiceRange(101, 999), null, NiceRange.NICE, NiceRange.NICE, 10, false,
                this.numberFormat, null, false);
        scale2 = ScaleFactory.createLogScale(new NiceRange(1.1, 9), null, NiceRange.NICE, NiceRange.NICE, 10, false,
                this.numberFormat, null, false);
        scale3 = scale.merge(scale2);
        assertEquals(1.0, scale3.getRange().getMin(), .001);
        assertEquals(1000.0, scale3.getRange().getMax(), .001);
    }

    /**
     * transformValue subtracts the origin before taking the log: origin 0 gives log10(10) = 1;
     * origin 5 gives log10(15 − 5) = 1 and log10(1005 − 5) = 3.
     */
    public void testLogOrigin() throws Exception {
        Scale scale = ScaleFactory.createLogScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 10,
                false, this.numberFormat, "0", false);
        assertEquals(1.0, scale.transformValue(10), .001);
        assertEquals(2.0, scale.transformValue(100), .001);
        assertEquals(3.0, scale.transformValue(1000), .001);

        scale = ScaleFactory.createLogScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 10, false,
                this.numberFormat, "5", false);
        assertEquals(1, scale.transformValue(15), .001);
        assertEquals(2, scale.transformValue(105), .001);
        assertEquals(3, scale.transformValue(1005), .001);
    }

    /**
     * The merged scale maps 0 to 1.0, which is log10(0 − (−10)): the expectation matches the
     * origin −10 of scale2.
     */
    public void testLogMergedOrigin() throws Exception {
        Scale scale =
                ScaleFactory.createLogScale(new NiceRange(100, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 10, false,
                        this.numberFormat, "4", false);
        Scale scale2 = ScaleFactory.createLogScale(new NiceRange(1, 10), null, NiceRange.EXACT, NiceRange.EXACT, 10,
                false, this.numberFormat, "-10", false);
        Scale scale3 = scale.merge(scale2);
        assertEquals(1.0, scale3.getRange().getMin(), .001);
        assertEquals(1000.0, scale3.getRange().getMax(), .001);
        assertEquals(1.0, scale3.transformValue(0), 0.001);
    }

    /**
     * With the boolean set to true the values fit sign(x) · log10(|x| + 1): 9 gives 1, 99 gives 2,
     * −9 gives −1 and 0 gives 0, so zero and negatives stay finite.
     */
    public void testLogSafe() throws Exception {
        Scale scale = ScaleFactory.createLogScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 10,
                true, this.numberFormat, null, false);
        assertEquals(0.0, scale.transformValue(0), .001);
        assertEquals(1.0, scale.transformValue(9), .001);
        assertEquals(2.0, scale.transformValue(99), .001);
        assertEquals(-1.0, scale.transformValue(-9), .001);
        assertEquals(-2.0, scale.transformValue(-99), .001);
        // Round trip through transform and inverse must return every integer from −1000 to 999
        // within 0.001.
        for (int i = -1000; i < 1000; ++i) {
            assertEquals("Failed for " + i, i, scale.inverseTransformValue(scale.transformValue(i)), .001);
        }
    }

    /**
     * The same form around origin 100: 109 gives 1, 91 gives −1, 1 gives −log10(100) = −2 and −899
     * gives −log10(1000) = −3.
     */
    public void testLogSafeWithOrigin() throws Exception {
        Scale scale = ScaleFactory.createLogScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 10,
                true, this.numberFormat, "100", false);
        assertEquals(0.0, scale.transformValue(100), .001);
        assertEquals(1.0, scale.transformValue(109), .001);
        assertEquals(2.0, scale.transformValue(199), .001);
        assertEquals(-1.0, scale.transformValue(91), .001);
        assertEquals(-2.0, scale.transformValue(1), .001);
        assertEquals(-3.0, scale.transformValue(-899), .001);
        for (int i = -1000; i < 1000; ++i) {
            assertEquals("Failed for " + i, i, scale.inverseTransformValue(scale.transformValue(i)), .001);
        }
    }

    /**
     * Nice 11..1000 with origin 8: labels show data values 10, 100 and 1,000, the last grouped
     * because numberFormat is US.
     */
    public void testLogTicksWithOrigin() throws Exception {
        Scale scale = ScaleFactory.createLogScale(new NiceRange(11, 1000), null, NiceRange.NICE, NiceRange.NICE, 10,
                false, this.numberFormat, "8", false);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 3, ticks.size());
        final Tick b = (Tick) ticks.get(0);
        final Tick c = (Tick) ticks.get(1);
        final Tick d = (Tick) ticks.get(2);

        assertEquals("10", b.getLabel());
        assertEquals("100", c.getLabel());
        assertEquals("1,000", d.getLabel());
    }

    /**
     * Origin 10 on the lower bound with the boolean set to true still yields plain decade labels.
     */
    public void testLogTicksWithSafeAndOrigin() throws Exception {
        final Scale scale = ScaleFactory.createLogScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT,
                10, true, this.numberFormat, "10", false);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 3, ticks.size());
        final Tick a = (Tick) ticks.get(0);
        final Tick b = (Tick) ticks.get(1);
        final Tick c = (Tick) ticks.get(2);
        assertEquals("10", a.getLabel());
        assertEquals("100", b.getLabel());
        assertEquals("1,000", c.getLabel());
    }

    /**
     * 108..829 with origin 30 is expected to give five ticks, the first two 200 and 400; the rest
     * are left unchecked.
     */
    public void testLogMoreTicksWithSafeAndOrigin() throws Exception {
        final Scale scale = ScaleFactory.createLogScale(new NiceRange(108, 829), null, NiceRange.NICE, NiceRange.NICE,
                10, true, this.numberFormat, "30", false);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 5, ticks.size());
        final Tick a = (Tick) ticks.get(0);
        final Tick b = (Tick) ticks.get(1);
        assertEquals("200", a.getLabel());
        assertEquals("400", b.getLabel());
    }

    /**
     * An origin of 200 lying inside 8..1429 still yields the decade labels 10, 100 and 1,000.
     */
    public void testLogTicksWithSafeAndInnerOrigin() throws Exception {
        final Scale scale = ScaleFactory.createLogScale(new NiceRange(8, 1429), null, NiceRange.EXACT, NiceRange.EXACT,
                10, true, this.numberFormat, "200", false);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 3, ticks.size());
        final Tick a = (Tick) ticks.get(0);
        final Tick b = (Tick) ticks.get(1);
        final Tick c = (Tick) ticks.get(2);
        assertEquals("10", a.getLabel());
        assertEquals("100", b.getLabel());
        assertEquals("1,000", c.getLabel());
    }

    /**
     * Mirror of the negative half of testLogSafeTicks: −990..0 gives decades from −1,000 to −0.1,
     * then 0; only the first six of the nine ticks are checked.
     */
    public void testLogNegativeTicksWithSafe() throws Exception {
        final Scale scale = ScaleFactory.createLogScale(new NiceRange(-990, 0), null, NiceRange.NICE, NiceRange.NICE,
                10, true, this.numberFormat, null, false);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 9, ticks.size());
        assertEquals("-1,000", ((Tick) ticks.get(0)).getLabel());
        assertEquals("-100", ((Tick) ticks.get(1)).getLabel());
        assertEquals("-10", ((Tick) ticks.get(2)).getLabel());
        assertEquals("-1", ((Tick) ticks.get(3)).getLabel());
        assertEquals("-0.1", ((Tick) ticks.get(4)).getLabel());
        assertEquals("0", ((Tick) ticks.get(5)).getLabel());
    }

    /**
     * EXACT at both ends leaves 3..100 unchanged even with the boolean set to true; the comparison
     * relies on Range equality.
     */
    public void testLogExact() throws Exception {
        final Scale scale =
                ScaleFactory.createLogScale(
                        new NiceRange(3, 100), null, NiceRange.EXACT, NiceRange.EXACT, 10, true, this.numberFormat,
                        null, false);
        assertEquals(new Range(3, 100), scale.getRange());
    }

    /**
     * An explicit delta of 1.0 on 3..100 is expected to give labels 20 to 100 in steps of 20; four
     * subdivisions then give 15 minor ticks.
     */
    public void testLogMinorTicksCanBeOutsideMajorTicks() throws Exception {
        Scale scale = ScaleFactory.createLogScale(new NiceRange(3, 100),
                null, NiceRange.EXACT, NiceRange.EXACT, 10, true, this.numberFormat, null, false);
        List ticks = scale.getMajorTicks(new Double(1.0), 0.0, null, null);
        assertEquals(ticks.toString(), 5, ticks.size());
        assertEquals("20", ((Tick) ticks.get(0)).getLabel());
        assertEquals("40", ((Tick) ticks.get(1)).getLabel());
        assertEquals("60", ((Tick) ticks.get(2)).getLabel());
        assertEquals("80", ((Tick) ticks.get(3)).getLabel());
        assertEquals("100", ((Tick) ticks.get(4)).getLabel());

        List list = scale.getMinorTicks(null, 0.0, null, 4);
        assertEquals(list.toString(), 15, list.size());
    }

    /**
     * The final true argument reverses the tick order, giving 100, 10, 1.
     */
    public void testLogInvertedLogScale() throws Exception {
        final Scale scale = ScaleFactory.createLogScale(new NiceRange(1, 100), null, NiceRange.EXACT, NiceRange.EXACT,
                10, false, this.numberFormat, null, true);
        final List ticks = scale.getMajorTicks(new Double(1.0), 0.0, null, null);
        assertEquals(ticks.toString(), 3, ticks.size());
        assertEquals("100", ((Tick) ticks.get(0)).getLabel());
        assertEquals("10", ((Tick) ticks.get(1)).getLabel());
        assertEquals("1", ((Tick) ticks.get(2)).getLabel());
    }

    /**
     * Base 3.3 with delta 1 is expected to give the same labels, 20 to 100, as the base-10 case
     * above.
     */
    public void testLogFractionalBase() throws Exception {
        Scale scale = ScaleFactory.createLogScale(new NiceRange(3, 100), null, NiceRange.EXACT, NiceRange.EXACT, 3.3,
                false, this.numberFormat, null, false);
        List ticks = scale.getMajorTicks(new Double(1.0), 0.0, null, null);
        assertEquals(ticks.toString(), 5, ticks.size());
        assertEquals("20", ((Tick) ticks.get(0)).getLabel());
        assertEquals("40", ((Tick) ticks.get(1)).getLabel());
        assertEquals("60", ((Tick) ticks.get(2)).getLabel());
        assertEquals("80", ((Tick) ticks.get(3)).getLabel());
        assertEquals("100", ((Tick) ticks.get(4)).getLabel());
    }


    /**
     * Exponent 2 with NICE ends: row 0 (1.3..99.4) keeps 1.3 and widens the top to 100, row 1
     * (3..4) stays as given.
     */
    public void testPowerScaleNice() throws Exception {
        for (int i = 0; i < this.niceBoundaryPowerTestData.length; i++) {
            final NiceRange input = new NiceRange(this.niceBoundaryPowerTestData[i][0],
                    this.niceBoundaryPowerTestData[i][1]);

            final Scale scale = ScaleFactory.createPowerScale(
                    input, null, NiceRange.NICE, NiceRange.NICE, 2, false, new Format(Locale.US), null
            );
            assertEquals(false, scale.isCategorical());
            assertEquals(input.toString(), this.niceBoundaryPowerTestData[i][2], scale.getRange().getMin(), 0.001);
            assertEquals(input.toString(), this.niceBoundaryPowerTestData[i][3], scale.getRange().getMax(), 0.001);
        }
    }

    /**
     * Row 0 expects five ticks starting at 30, row 1 six ticks starting at 3; only the count and
     * the first value are checked.
     */
    public void testPowerNiceTicks() throws Exception {
        for (int i = 0; i < this.niceBoundaryPowerTestData.length; i++) {
            final NiceRange input = new NiceRange(this.niceBoundaryPowerTestData[i][0],
                    this.niceBoundaryPowerTestData[i][1]);

            final Scale scale = ScaleFactory.createPowerScale(
                    input, null, NiceRange.NICE, NiceRange.NICE, 2, false, new Format(Locale.US), null
            );
            final List tickList = scale.getMajorTicks(null, 0, null, null);
            final double start = this.niceBoundaryPowerTestData[i][5];
            final int count = (int) this.niceBoundaryPowerTestData[i][4];
            assertEquals(input.toString(), count, tickList.size());
            assertEquals(input.toString(), start, ((Tick) tickList.get(0)).getDataValue(), .001);
        }
    }

    /**
     * Exact 1..100 expects five ticks from 30, exact 3..10 eight ticks from 3.
     */
    public void testPowerExactTicks() throws Exception {
        for (int i = 0; i < this.exactBoundaryPowerTestData.length; i++) {
            final NiceRange input = new NiceRange(this.exactBoundaryPowerTestData[i][0],
                    this.exactBoundaryPowerTestData[i][1]);

            final Scale scale = ScaleFactory.createPowerScale(
                    input, null, NiceRange.EXACT, NiceRange.EXACT, 2, false, new Format(Locale.US), null
            );
            final List tickList = scale.getMajorTicks(null, 0, null, null);
            final double start = this.exactBoundaryPowerTestData[i][5];
            final int count = (int) this.exactBoundaryPowerTestData[i][4];
            assertEquals(input.toString(), count, tickList.size());
            assertEquals(input.toString(), start, ((Tick) tickList.get(0)).getDataValue(), .001);
        }
    }

    /**
     * Exact ranges merge to the union 1..1000; the nice pair keeps its lower end at 1.1, unlike
     * the log merge, which gives 1.0.
     */
    public void testPowerMerge() throws Exception {
        Scale scale = ScaleFactory.createPowerScale(
                new NiceRange(100, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 2,
                false,
                new Format(Locale.US),
                "0.1"
        );
        Scale scale2 = ScaleFactory.createPowerScale(new NiceRange(1, 10), null, NiceRange.EXACT, NiceRange.EXACT, 2,
                false, new Format(Locale.US), "0.1");
        Scale scale3 = scale.merge(scale2);
        assertEquals(1.0, scale3.getRange().getMin(), .001);
        assertEquals(1000.0, scale3.getRange().getMax(), .001);

        scale = ScaleFactory.createPowerScale(new NiceRange(101, 999), null, NiceRange.NICE, NiceRange.NICE, 2,
                false, new Format(Locale.US), null);
        scale2 = ScaleFactory.createPowerScale(new NiceRange(1.1, 9), null, NiceRange.NICE, NiceRange.NICE, 2,
                false, new Format(Locale.US), null);
        scale3 = scale.merge(scale2);
        assertEquals(1.1, scale3.getRange().getMin(), .001);
        assertEquals(1000.0, scale3.getRange().getMax(), .001);
    }

    /**
     * The values fit (x − origin)^2: origin 0 gives 10 → 100 and 30 → 900; origin 5 gives 10 → 25,
     * 20 → 225 and 25 → 400.
     */
    public void testPowerOrigin() throws Exception {
        Scale scale = ScaleFactory.createPowerScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 2,
                false, new Format(Locale.US), "0");
        assertEquals(100.0, scale.transformValue(10), .001);
        assertEquals(400.0, scale.transformValue(20), .001);
        assertEquals(900.0, scale.transformValue(30), .001);

        scale = ScaleFactory.createPowerScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 2, false,
                new Format(Locale.US), "5");
        assertEquals(25, scale.transformValue(10), .001);
        assertEquals(225, scale.transformValue(20), .001);
        assertEquals(400, scale.transformValue(25), .001);
    }

    /**
     * The merged scale maps 0 to 100, which is (0 − (−10))^2, matching the origin −10 of scale2.
     */
    public void testPowerMergedOrigin() throws Exception {
        final Scale scale =
                ScaleFactory.createPowerScale(new NiceRange(100, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 2,
                        false, new Format(Locale.US), "4");
        final Scale scale2 =
                ScaleFactory.createPowerScale(new NiceRange(1, 10), null, NiceRange.EXACT, NiceRange.EXACT, 2, false,
                        new Format(Locale.US), "-10");
        final Scale scale3 = scale.merge(scale2);
        assertEquals(1.0, scale3.getRange().getMin(), .001);
        assertEquals(1000.0, scale3.getRange().getMax(), .001);
        assertEquals(100.0, scale3.transformValue(0), 0.001);
    }

    /**
     * With the boolean set to true the values fit sign(x) · ((|x| + 1)^2 − 1): 9 gives 99, 10
     * gives 120, −1 gives −3 and 0 gives 0.
     */
    public void testPowerSafe() throws Exception {
        Scale scale = ScaleFactory.createPowerScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 2,
                true, new Format(Locale.US), null);
        assertEquals(0.0, scale.transformValue(0), .001);
        assertEquals(99.0, scale.transformValue(9), .001);
        assertEquals(120.0, scale.transformValue(10), .001);
        assertEquals(-99.0, scale.transformValue(-9), .001);
        assertEquals(-3.0, scale.transformValue(-1), .001);
        // Round trip must return each integer from −1000 to 999 within 0.001.
        for (int i = -1000; i < 1000; ++i) {
            assertEquals("Failed for " + i, i, scale.inverseTransformValue(scale.transformValue(i)), .001);
        }
    }

    /**
     * The same form around origin 100: 101 gives 2^2 − 1 = 3, 102 gives 8, 98 gives −8, and 0
     * gives −(101^2 − 1) = −10200, written as −10100 − 100.
     */
    public void testPowerSafeWithOrigin() throws Exception {
        Scale scale = ScaleFactory.createPowerScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 2,
                true, new Format(Locale.US), "100");
        assertEquals(0.0, scale.transformValue(100), .001);
        assertEquals(3.0, scale.transformValue(101), .001);
        assertEquals(8.0, scale.transformValue(102), .001);
        assertEquals(-3.0, scale.transformValue(99), .001);
        assertEquals(-8.0, scale.transformValue(98), .001);
        assertEquals(-10100 - 100.0, scale.transformValue(0), .001);
        for (int i = -1000; i < 1000; ++i) {
            assertEquals("Failed for " + i, i, scale.inverseTransformValue(scale.transformValue(i)), .001);
        }
    }

    /**
     * Exponent 10 here, not 2; nice 11..1000 with origin 8 is expected to give ticks labelled 0,
     * 800 and 1,000.
     */
    public void testPowerTicksWithOrigin() throws Exception {
        final Scale scale = ScaleFactory.createPowerScale(new NiceRange(11, 1000), null, NiceRange.NICE, NiceRange.NICE,
                10, false, new Format(Locale.US), "8");
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 3, ticks.size());
        final Tick a = (Tick) ticks.get(0);
        final Tick b = (Tick) ticks.get(1);
        final Tick c = (Tick) ticks.get(2);

        assertEquals("0", a.getLabel());
        assertEquals("800", b.getLabel());
        assertEquals("1,000", c.getLabel());
    }

    /**
     * Exponent 2, the boolean set to true and origin 10 give five ticks, 300 to 1,000, spaced
     * unevenly in data values.
     */
    public void testPowerTicksWithSafeAndOrigin() throws Exception {
        final Scale scale =
                ScaleFactory.createPowerScale(new NiceRange(10, 1000), null, NiceRange.EXACT, NiceRange.EXACT, 2, true,
                        new Format(Locale.US), "10");
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 5, ticks.size());
        final Tick a = (Tick) ticks.get(0);
        final Tick b = (Tick) ticks.get(1);
        final Tick c = (Tick) ticks.get(2);
        final Tick d = (Tick) ticks.get(3);
        final Tick e = (Tick) ticks.get(4);
        assertEquals("300", a.getLabel());
        assertEquals("400", b.getLabel());
        assertEquals("600", c.getLabel());
        assertEquals("800", d.getLabel());
        assertEquals("1,000", e.getLabel());
    }

    /**
     * Exponent 10 with origin 200 inside 80..1429 gives only two ticks, 0 and 1,250.
     */
    public void testPowerTicksWithSafeAndInnerOrigin() throws Exception {
        final Scale scale = ScaleFactory.createPowerScale(new NiceRange(80, 1429), null, NiceRange.EXACT, NiceRange.EXACT,
                10, true, new Format(Locale.US), "200");
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 2, ticks.size());
        assertEquals("0", ((Tick) ticks.get(0)).getLabel());
        assertEquals("1,250", ((Tick) ticks.get(1)).getLabel());
    }

    /**
     * Exponent 5 on −900..0 widens to −1,000; four ticks from −1,000 to −400 in steps of 200 are
     * expected.
     */
    public void testPowerNegativeTicksWithSafe() throws Exception {
        final Scale scale = ScaleFactory.createPowerScale(new NiceRange(-900, 0), null, NiceRange.NICE, NiceRange.NICE,
                5, true, new Format(Locale.US), null);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 4, ticks.size());
        assertEquals("-1,000", ((Tick) ticks.get(0)).getLabel());
        assertEquals("-800", ((Tick) ticks.get(1)).getLabel());
        assertEquals("-600", ((Tick) ticks.get(2)).getLabel());
        assertEquals("-400", ((Tick) ticks.get(3)).getLabel());
    }

    /**
     * −900..929 with exponent 2 is expected to widen to ±1,000 with symmetric steps of 500.
     */
    public void testPowerMixedSignTicksWithSafe() throws Exception {
        final Scale scale = ScaleFactory.createPowerScale(new NiceRange(-900, 929), null, NiceRange.NICE, NiceRange.NICE,
                2, true, new Format(Locale.US), null);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 5, ticks.size());
        assertEquals("-1,000", ((Tick) ticks.get(0)).getLabel());
        assertEquals("-500", ((Tick) ticks.get(1)).getLabel());
        assertEquals("0", ((Tick) ticks.get(2)).getLabel());
        assertEquals("500", ((Tick) ticks.get(3)).getLabel());
        assertEquals("1,000", ((Tick) ticks.get(4)).getLabel());
    }

    /**
     * Majors start 30, 40. Minors are a quarter of each gap: 7.5 steps below 30, 2.5 between 30
     * and 40, then 5 in each following gap, so they imply majors at 30, 40, 60, 80 and 100 and
     * never fall on one.
     */
    public void testPowerMinorTicksCanBeOutsideMajorTicks() throws Exception {
        final Scale scale = ScaleFactory.createPowerScale(new NiceRange(3, 100), null, NiceRange.EXACT, NiceRange.EXACT,
                2, true, new Format(Locale.US), null);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 5, ticks.size());
        assertEquals("30", ((Tick) ticks.get(0)).getLabel());
        assertEquals("40", ((Tick) ticks.get(1)).getLabel());

        List list = scale.getMinorTicks(null, 0.0, null, 4);
        final double[] expected =
                new double[]{7.5, 15, 22.5, 32.5, 35, 37.5, 45, 50, 55, 65, 70, 75, 85, 90, 95};
        assertEquals(expected.length, list.size());
        int i = 0;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Tick tick = (Tick) iterator.next();
            double value = (Double) tick.getValue();
            assertEquals(expected[i++], value, 0.0);
        }
    }

    /**
     * Exponent 0.25 with an explicit second range 11..1000 and origin 8 is expected to give six
     * ticks from 200 to 1,000.
     */
    public void testPowerTicksWithSmallExponent() throws Exception {
        final Scale scale =
                ScaleFactory.createPowerScale(
                        new NiceRange(11, 1000), new Range(11, 1000), NiceRange.NICE, NiceRange.NICE, 0.25,
                        false, new Format(Locale.US), "8");
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 6, ticks.size());
        assertEquals("200", ((Tick) ticks.get(0)).getLabel());
        assertEquals("300", ((Tick) ticks.get(1)).getLabel());
        assertEquals("400", ((Tick) ticks.get(2)).getLabel());
        assertEquals("600", ((Tick) ticks.get(3)).getLabel());
        assertEquals("800", ((Tick) ticks.get(4)).getLabel());
        assertEquals("1,000", ((Tick) ticks.get(5)).getLabel());
    }

    /**
     * A negative exponent of −0.1 on 1..4 gives seven ticks every 0.5, each labelled with one
     * decimal, such as 1.0.
     */
    public void testPowerWithSmallNegativeExponent() throws Exception {
        final Scale scale =
                ScaleFactory.createPowerScale(new NiceRange(1, 4), null, NiceRange.NICE, NiceRange.NICE, -0.1,
                        false, new Format(Locale.US), null);
        final List ticks = scale.getMajorTicks(null, 0.0, null, null);
        assertEquals(ticks.toString(), 7, ticks.size());
        assertEquals("1.0", ((Tick) ticks.get(0)).getLabel());
        assertEquals("1.5", ((Tick) ticks.get(1)).getLabel());
        assertEquals("2.0", ((Tick) ticks.get(2)).getLabel());
        assertEquals("2.5", ((Tick) ticks.get(3)).getLabel());
        assertEquals("3.0", ((Tick) ticks.get(4)).getLabel());
        assertEquals("3.5", ((Tick) ticks.get(5)).getLabel());
        assertEquals("4.0", ((Tick) ticks.get(6)).getLabel());
    }

}
