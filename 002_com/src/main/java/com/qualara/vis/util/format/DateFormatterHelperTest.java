/*
 * Checks that deriveFormat on a DateFormatterHelper returns a specification matching the one the
 * helper was built from. Each test fills a fresh DateTimeFormatSpecification through
 * setTimeShowProperties or setDateShowProperties. It then builds the helper with the US locale and
 * this object's DateBaseSynchronization, and checks the derived result field by field with
 * compareTimeFormats or compareDateFormats.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;

import java.util.Locale;

import junit.framework.TestCase;

public class DateFormatterHelperTest extends TestCase {

  private Locale locale = Locale.US;
  /**
   * JUnit 3 creates a new test-case object for each test method, so each test gets its own
   * DateBaseSynchronization rather than one whose base was fixed by an earlier test.
   */
  private DateBaseSynchronization dbSynch = new DateBaseSynchronization();

  public void testTimeFormatWithPadding() {
    DateTimeFormatSpecification fs = new DateTimeFormatSpecification();
    setTimeShowProperties(fs);
    fs.setSecondPadding(Boolean.TRUE);
    fs.setHourPadding(Boolean.TRUE);
    fs.setMinutePadding(Boolean.TRUE);
    DateFormatterHelper helper = new DateFormatterHelper(fs, locale, dbSynch);
    DateTimeFormatSpecification derived = helper.deriveFormat();
    compareTimeFormats(fs, derived);

    // Padding is checked outside compareTimeFormats because only this test sets it; all three
    // paddings set to TRUE here must carry over to the derived specification.
    assertEquals(fs.getSecondPadding(), derived.getSecondPadding());
    assertEquals(fs.getHourPadding(), derived.getHourPadding());
    assertEquals(fs.getMinutePadding(), derived.getMinutePadding());
  }
  
  public void testTimeFormat() {
    DateTimeFormatSpecification fs = new DateTimeFormatSpecification();
    setTimeShowProperties(fs);
    DateFormatterHelper helper = new DateFormatterHelper(fs, locale, dbSynch);
    DateTimeFormatSpecification derived = helper.deriveFormat();
    compareTimeFormats(fs, derived);
    // With no hour padding set on the input, the derived specification must leave it null rather
    // than fill in a value.
    assertNull(derived.getHourPadding());
  }
  
  public void testDateFormat() {
    DateTimeFormatSpecification fs = new DateTimeFormatSpecification();
    setDateShowProperties(fs);
    DateFormatterHelper helper = new DateFormatterHelper(fs, locale, dbSynch);
    DateTimeFormatSpecification derived = helper.deriveFormat();
    compareDateFormats(fs, derived);
  }

  private void compareTimeFormats(DateTimeFormatSpecification fs, DateTimeFormatSpecification derived) {
	assertEquals(fs.getBaseFormat(), derived.getBaseFormat());
    assertEquals(fs.getShowHour(), derived.getShowHour());
    assertEquals(fs.getShowMinute(), derived.getShowMinute());
    assertEquals(fs.getShowSecond(), derived.getShowSecond());
    assertEquals(fs.getShowMillis(), derived.getShowMillis());
  }
  
  private void compareDateFormats(DateTimeFormatSpecification fs, DateTimeFormatSpecification derived) {
    assertEquals(fs.getBaseFormat(), derived.getBaseFormat());
	assertEquals(fs.getDayPadding(), derived.getDayPadding());
    assertEquals(fs.getShowYear(), derived.getShowYear());
    assertEquals(fs.getShowMonth(), derived.getShowMonth());
    assertEquals(fs.getShowDay(), derived.getShowDay());
    // setDateShowProperties never sets showMillis, so this requires the derived value to equal
    // whatever the fresh specification holds.
    assertEquals(fs.getShowMillis(), derived.getShowMillis());
  }
  
  private void setTimeShowProperties(DateTimeFormatSpecification fs) {
	fs.setBaseFormat(DateTimeType.TIME);  
	fs.setShowHour(Boolean.TRUE);
    fs.setShowMinute(Boolean.TRUE);
    fs.setShowSecond(Boolean.TRUE);
  }
  
  private void setDateShowProperties(DateTimeFormatSpecification fs) {
	fs.setBaseFormat(DateTimeType.DATE);
    fs.setShowDay(Boolean.TRUE);
    fs.setShowMonth(Boolean.TRUE);
    fs.setShowYear(Boolean.TRUE);
  }
}
