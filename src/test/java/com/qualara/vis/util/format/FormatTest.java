/*
 * Tests of number, elapsed-time and clock formatting built from FormatSpecification settings, of
 * RoundingFormat's rounding at large values and at halves, of reference tracking through affixes,
 * and of locale kept when string formats are merged.
 */
package com.qualara.vis.util.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.stats.StatResults;

import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class FormatTest {

	@Test
	public void plainSpecificationIsFormattedByTheSettingsItHolds() {
		FormatSpecification elapsed = new FormatSpecification();
		elapsed.setBaseFormat(DateTimeType.ELAPSEDTIME);
		// 3723 seconds is 1 hour, 2 minutes and 3 seconds, so the elapsed form is "1:02:03".
		assertEquals("1:02:03", new FormatBuilder(Locale.US, null).buildIfPresent(elapsed).format(3723.0).toString());

		FormatSpecification number = new FormatSpecification();
		number.setMaximumFractionDigits(1);
		number.setPrefix("$");
		// The string "2.54" is read as a number, cut to one fraction digit as 2.5, and then given
		// the "$" prefix.
		assertEquals("$2.5", new Format(number, Locale.US, null).format("2.54").toString());

		FormatSpecification relabeled = new FormatSpecification();
		relabeled.addRelabeling(new RelabelSpecification("1", "one"));
		Format format = new Format(relabeled, Locale.US, null);
		assertEquals("one", format.format("1").toString());
		// The relabeling matches only the exact value "1", so other values keep their ordinary
		// formatting.
		assertEquals("2.54", format.format("2.54").toString());
	}

	@Test
	public void textReadingAsNaNIsKeptAsText() {
		Format format = new Format(new FormatSpecification(), Locale.US, null);
		// Wrapped as AString, the text must come back as "NaN" text rather than being parsed as
		// the double NaN.
		assertEquals("NaN", format.format(new AString("NaN")).toString());
	}

	@Test
	public void roundingKeepsValuesBeyondTheLongRange() {
		RoundingFormat format = new RoundingFormat(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(2);
		// 1e20 is larger than Long.MAX_VALUE (about 9.22e18), so rounding must not pass through a
		// long; grouping is off so no separators appear in the expected digits.
		assertEquals("100000000000000000000", format.format(1e20));
	}

	@Test
	public void fixedPointPatternRoundsHalfUp() {
		RoundingFormat format = new RoundingFormat("0.0", new DecimalFormatSymbols(Locale.US));
		// 0.25 is exact in binary and lies halfway between 0.2 and 0.3; half-up gives 0.3, whereas
		// DecimalFormat's default half-even would give 0.2.
		assertEquals("0.3", format.format(0.25));
	}

	@Test
	public void referencesOfTheFormattedValueAreTracked() {
		FormatSpecification spec = new FormatSpecification();
		AffixSpecification affix = new AffixSpecification("*", true, null);
		affix.setDefinesReference("a");
		spec.addAffix(affix);
		SimpleReferenceTracker tracker = new SimpleReferenceTracker();
		new Format(spec, Locale.US, tracker).format(2.0);
		// The affix defines reference "a", so formatting one value through it should leave exactly
		// that reference in the tracker.
		assertEquals(Collections.singleton("a"), tracker.getReferences());
	}

	@Test
	public void elapsedTimeWithDaysShowsTheHoursLeftInTheDay() {
		FormatSpecification spec = new FormatSpecification();
		spec.setBaseFormat(DateTimeType.DATETIME);
		// One day, five hours, two minutes and three seconds.
		String text = new ElapsedTimeFormatterHelper(spec, Locale.US).format(86400 + 5 * 3600 + 123);
		assertTrue(text, text.endsWith(" 5:02:03"));
	}

	@Test
	public void twentyFourHourClockShowsAfternoonHoursUnpadded() throws Exception {
		// The US time pattern uses the 12-hour letter, which the 24-hour form must replace.
		Format format = new Format(new DateBaseSynchronization(), Locale.US);
		format.useHour(true, HourRepresentationType.AS_24, false);
		format.useMinute(true, true);
		// The time text is parsed to a double and formatted back; with 24-hour hours and minutes
		// on, 23:05 must appear with no AM/PM marker.
		assertEquals("23:05", format.format(format.toDouble("23:05:00.0")).toString());
	}

	@Test
	public void mergedStringFormatKeepsItsLocale() throws Exception {
		StatResults fit = new StatResults();
		fit.setCoefficients(new double[] {1.5, 2.25});
		VisFormat merged = VisFormat.merge(new VisStringFormat(Locale.GERMANY), new VisStringFormat(Locale.GERMANY));
		// In the German locale the decimal separator is a comma, so coefficients 1.5 and 2.25 read
		// "1,5" and "2,25"; merging two string formats must not lose that locale.
		assertEquals("y = 1,5 + 2,25*x", merged.format(fit.getDescription().get("equation")));
	}
}
