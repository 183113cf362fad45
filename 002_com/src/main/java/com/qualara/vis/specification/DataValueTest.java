/*
 * Exercises DataValue through its public conversions: dates are formatted and parsed back with
 * Format.DATETIME_PARSER, durations are built from doubles and from suffixed strings and read in
 * days, seconds or plain numbers, and values of different types are compared with equals. JUnit
 * calls setUp before each test, so every test gets three new fixtures: a date, the text "foo" and
 * the number 21.7. Failure cases call a conversion inside try, call fail() if no exception is
 * thrown, and catch the exception that is expected.
 */
package com.qualara.vis.specification;

import com.qualara.vis.util.format.Format;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

public class DataValueTest extends TestCase
{
  private DataValue dateData;
  private DataValue stringData;
  private DataValue doubleData;

  protected void setUp() throws Exception
  {
    Calendar c = Calendar.getInstance(Locale.US);
    c.set(2004, 0, 1, 0, 0, 0); // january 1, 2004
    dateData = new DataValue(c.getTime());

    stringData = new DataValue("foo");

    doubleData = new DataValue(21.7);
  }

  public void testToString() throws ParseException
  {
    assertFalse(dateData.toString() == null);

    Date parsedDate = Format.DATETIME_PARSER.parse(dateData.toString());
    assertEquals(dateData.toDate(), parsedDate);
  }

  public void testDurations() throws Exception {
    DataValue tenDays = new DataValue(10.0, DataValueType.DAYS);
    DataValue tenSeconds = new DataValue(10.0, DataValueType.SECONDS);

    assertEquals("10.0d", tenDays.toString());
    assertEquals("10.0s", tenSeconds.toString());

    assertEquals(10.0, tenDays.toDouble(), 0.001);
    assertEquals(10.0, tenSeconds.toDouble(), 0.001);

    assertEquals(10.0, tenDays.toDouble(DataValueType.DOUBLE), 0.001);
    assertEquals(10.0, tenSeconds.toDouble(DataValueType.DOUBLE), 0.001);

    assertEquals(10.0, tenDays.toDouble(DataValueType.DAYS), 0.001);
    // Ten days read as seconds are multiplied by SECONDS_PER_DAY: 10 × 86400 = 864000.
    assertEquals(864000.0, tenDays.toDouble(DataValueType.SECONDS), 0.001);

    // Ten seconds read as days are 10 / 86400 ≈ 0.000116, which the 0.001 tolerance accepts as 0.
    assertEquals(0.0, tenSeconds.toDouble(DataValueType.DAYS), 0.001);
    assertEquals(10.0, tenSeconds.toDouble(DataValueType.SECONDS), 0.001);

    try {
      tenDays.toDate();
      fail();
    } catch (Exception e) {}

    try {
      tenSeconds.toDate();
      fail();
    } catch (Exception e) {}

    try {
      tenSeconds.toDouble(DataValueType.STRING);
      fail();
    } catch (Exception e) {}

    try {
      stringData.toDouble(DataValueType.DAYS);
      fail();
    } catch (Exception e) {}

    try {
      dateData.toDouble(DataValueType.DAYS);
      fail();
    } catch (Exception e) {}

    // A DOUBLE value is returned unscaled for either unit, because only values whose type is DAYS
    // or SECONDS, or text ending in "d" or "s", are converted.
    assertEquals(21.7, doubleData.toDouble(DataValueType.DAYS), 0.001);
    assertEquals(21.7, doubleData.toDouble(DataValueType.SECONDS), 0.001);

    // check string args
    DataValue daysAsString = new DataValue("10d");
    // The one-argument constructor strips the "s", parses 10 and gives the value the SECONDS type,
    // so it reads and compares like a duration built from a double.
    DataValue secondsAsString = new DataValue("10s");
    assertEquals(10.0, daysAsString.toDouble(DataValueType.DOUBLE), 0.001);
    assertEquals(10.0, secondsAsString.toDouble(DataValueType.DOUBLE), 0.001);

    assertEquals(10.0, daysAsString.toDouble(DataValueType.DAYS), 0.001);
    assertEquals(864000.0, daysAsString.toDouble(DataValueType.SECONDS), 0.001);

    assertEquals(0.0, secondsAsString.toDouble(DataValueType.DAYS), 0.001);
    assertEquals(10.0, secondsAsString.toDouble(DataValueType.SECONDS), 0.001);

    // Both sides are DAYS, so equals compares 10.0 with the other value converted to days, which
    // is also 10.0.
    assertEquals(daysAsString, tenDays);
    assertEquals(secondsAsString, tenSeconds);
  }

  public void testEquals() throws Exception
  {
    assertEquals(new DataValue(3d), new DataValue("3"));
    assertEquals(new DataValue(3d), new DataValue("3.0"));

    // assertNotSame only checks that these are two separate objects.
    assertNotSame(new DataValue("3"), new DataValue("3.0"));
  }

  public void testToDate()
  {
    try {
      stringData.toDate();
      fail("Should have thrown an exception attempting to get a date on \"foo\"");
    } catch (ConversionException e) {
      // expected
    }

    assertFalse(dateData.toDate() == null);

    // The date is formatted and the text is passed back through the one-argument constructor, so
    // this checks that the parser reads what the formatter writes.
    DataValue newValue = new DataValue(Format.DATETIME_PARSER.format(dateData.toDate()));
    assertFalse(newValue.toDate() == null);
    assertEquals(newValue.toDate(), dateData.toDate());
  }

  public void testToDouble()
  {
    try {
      stringData.toDouble();
      fail("Shouldn't be able to turn foo into a double");
    } catch (ConversionException e) {
      // expected
    }

    assertTrue(doubleData.toDouble() > 0);

    DataValue dataVal = new DataValue("7");
    assertEquals(7, dataVal.toDouble(), 0);
  }
}
