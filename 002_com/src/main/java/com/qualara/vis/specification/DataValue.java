package com.qualara.vis.specification;

import com.qualara.vis.util.format.DateParser;
import com.qualara.vis.util.format.Format;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a single value on a data column.
 * Values can be converted into a number of Java data types.
 */
public final class DataValue
{
  /**
   * Kept as a double so converting seconds to days keeps fractions: 43200 seconds become 0.5 days.
   */
  private static final double SECONDS_PER_DAY = 60 * 60 * 24;
  private static final String DAY_SUFFIX = "d";
  private static final String SECOND_SUFFIX = "s";
  private String stringVal;
  private Date dateVal;
  private Double doubleVal;
  private DataValueType type;
  private static final DateParser DATE_PARSER = new DateParser();

  public DataValue(final String value)
  {
    if (value == null) {
      this.type = DataValueType.STRING;
      return;
    }

    // check first for date
    this.dateVal = DATE_PARSER.parse(value);
    if (this.dateVal != null) {
      this.type = DataValueType.DATE;
      return;
    }

    // try durations in seconds/days
    if (value.endsWith(SECOND_SUFFIX)) {
      try {
        // Drops the one-character suffix: "10s" becomes 10.0 with type SECONDS.
        this.doubleVal = new Double(value.substring(0, value.length() - 1));
        this.type = DataValueType.SECONDS;
        return;
      } catch (NumberFormatException e) {
        // just continue to try other formats
      }
    }

    if (value.endsWith(DAY_SUFFIX)) {
      try {
        this.doubleVal = new Double(value.substring(0, value.length() - 1));
        this.type = DataValueType.DAYS;
        return;
      } catch (NumberFormatException e) {
        // just continue to try other formats
      }
    }

    this.stringVal = value;
    type = DataValueType.STRING;
  }

  /**
   * Parses through the inferring constructor first, so units are converted: "1d" with SECONDS
   * stores 86400. Text that does not fit the type throws ConversionException. A type not listed
   * here leaves every value field null.
   */
  public DataValue(final String value, final DataValueType type)
  {
    if (type == DataValueType.STRING) {
      this.stringVal = value;
    } else if (type == DataValueType.DATE) {
      this.dateVal = new DataValue(value).toDate();
    } else if (type == DataValueType.DOUBLE) {
      this.doubleVal = new Double(new DataValue(value).toDouble());
    } else if (type == DataValueType.DAYS) {
      this.doubleVal = new Double(new DataValue(value).toDouble(DataValueType.DAYS));
    } else if (type == DataValueType.SECONDS) {
      this.doubleVal = new Double(new DataValue(value).toDouble(DataValueType.SECONDS));
    }
    this.type = type;
  }

  public DataValue(double value)
  {
    this(value, DataValueType.DOUBLE);
  }

  public DataValue(final Date value)
  {
    this.dateVal = value;
    this.type = DataValueType.DATE;
  }

  /**
   * 2nd constructor for time durations
   * @param type only accepts days, seconds or double
   */
  public DataValue(double value, DataValueType type) {
    this.doubleVal = new Double(value);
    if (type == DataValueType.SECONDS || type == DataValueType.DAYS || type == DataValueType.DOUBLE) {
      this.type = type;
    } else {
      throw new IllegalArgumentException("cannot use type as a duration: " + type);
    }
  }

  /**
   * The larger of this value and the other: compared as dates when this is a date and as numbers
   * otherwise. Equal values and a null other give this value, so the result is always one of the
   * two objects.
   */
  public DataValue max(DataValue other)
  {
    return other == null || compare(other) >= 0 ? this : other;
  }

  /**
   * The smaller of this value and the other, chosen as in max.
   */
  public DataValue min(DataValue other)
  {
    return other == null || compare(other) <= 0 ? this : other;
  }

  private int compare(DataValue other)
  {
    if (type == DataValueType.DATE) {
      return toDate().compareTo(other.toDate());
    }
    return Double.compare(toDouble(), other.toDouble());
  }

  /**
   * The first instant of the day of the date value, in the default time zone.
   */
  public static DataValue minDate(DataValue value)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(value.toDate());
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return new DataValue(calendar.getTime());
  }

  /**
   * The last instant of the day of the date value, in the default time zone.
   */
  public static DataValue maxDate(DataValue value)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(minDate(value).toDate());
    calendar.add(Calendar.DAY_OF_MONTH, 1);
    calendar.add(Calendar.MILLISECOND, -1);
    return new DataValue(calendar.getTime());
  }

  public DataValueType getType()
  {
    return type;
  }

  /**
   * Returns as a Date - only allowable if this is a string value representing a date
   * or a date value.
   */
  public Date toDate()
  {
    Date date;

    if (type == DataValueType.STRING) {

      // Reached by values built explicitly as STRING, whose text was never parsed as a date.
      date = DATE_PARSER.parse(stringVal);
      if (date == null) {
        throw new ConversionException("Unable to convert string data value into a date.  Either the String has an invalid format or does not represent a date.");
      }
    } else if (type == DataValueType.DATE) {
      date = dateVal;
    } else {
      throw new ConversionException("Unable to convert non-Date data value into a date");
    }

    return date;
  }

  /**
   * Returns as a double - only allowable if this is a string value representing
   * a double or a numeric value.
   */
  public double toDouble()
  {
    double result;
    if (type == DataValueType.STRING) {
      try {
        // Missing or empty text gives NaN rather than an error. A suffixed STRING only exists when
        // built explicitly as STRING, e.g. "10d", which yields 10.
        if (stringVal == null || stringVal.length() == 0) {
          return Double.NaN;
        } else if (stringVal.endsWith(SECOND_SUFFIX) || stringVal.endsWith(DAY_SUFFIX)) {
          // just return the numeric value without the day/seconds identifier
          return Double.parseDouble(stringVal.substring(0, stringVal.length() - 1));
        } else {
          result = Double.parseDouble(stringVal);
        }
      } catch (NumberFormatException e) {
        throw new ConversionException("Unable to convert string data value into a double.  Either the String has an invalid format or does not represent a double.");
      }
    } else if (type == DataValueType.DATE) {
      throw new ConversionException("Unable to convert date data value into a double");
    } else {
      // SECONDS and DAYS return their stored number without unit conversion.
      result = doubleVal.doubleValue();
    }
    return result;
  }

  /**
   * @param as type must be DOUBLE, SECONDS or DAYS
   * @return the double value as a time in the second/day
   */
  public double toDouble(DataValueType as) {
    if (as == DataValueType.DOUBLE) {
      return toDouble();
    } else if (as == DataValueType.DAYS || as == DataValueType.SECONDS) {
      if (type == DataValueType.DATE) {
        throw new ConversionException("Unable to convert date to a duration");
      } else {
        // A plain DOUBLE is taken to be in the requested unit already, so 21.7 stays 21.7 for
        // either unit.
        double v = toDouble(); // just get double
        DataValueType actualType = type;

        // handle suffixed strings
        if (type == DataValueType.STRING && stringVal != null && stringVal.endsWith(DAY_SUFFIX)) {
          // On an explicit STRING the suffix supplies the unit.
          actualType = DataValueType.DAYS;
        }
        if (type == DataValueType.STRING && stringVal != null && stringVal.endsWith(SECOND_SUFFIX)) {
          actualType = DataValueType.SECONDS;
        }

        // 10 days as SECONDS is 864000. 10 seconds as DAYS is about 0.000116.
        if (actualType == DataValueType.DAYS && as == DataValueType.SECONDS) {
          // convert from days to seconds
          v = v * SECONDS_PER_DAY;
        } else if (actualType == DataValueType.SECONDS && as == DataValueType.DAYS) {
          // convert from seconds to days
          v = v / SECONDS_PER_DAY;
        } // otherwise return as double

        return v;
      }
    } else {
      throw new ConversionException("Cannot attempt to convert to a duration of '" + as + "'");
    }
  }

  /**
   * The format applies only to numeric types. The suffix is appended after formatting, so "10.0d"
   * reads back through the String constructor as the same duration.
   */
  public String toString(NumberFormat format)
  {
    if (type == DataValueType.STRING) {
      return stringVal;
    } else if (type == DataValueType.DATE) {
      return Format.DATETIME_PARSER.format(dateVal);
    }

    final String value;
    if (format == null) {
      value = doubleVal.toString();
    } else {
      value = format.format(doubleVal.doubleValue());
    }

    if (type == DataValueType.DAYS) {
      return value + DAY_SUFFIX;
    } else if (type == DataValueType.SECONDS) {
      return value + SECOND_SUFFIX;
    }

    return value;
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (!(o instanceof DataValue)) return false;

    final DataValue other = (DataValue) o;

    // The type of this decides the comparison, and the other side is converted into it. An other
    // value that cannot be converted throws ConversionException instead of returning false. DOUBLE
    // 3 equals "3", and DAYS 10 equals "864000s".
    if (type == DataValueType.DATE) {
      return this.dateVal.equals(other.toDate());
    } else if (type == DataValueType.DOUBLE) {
      return this.doubleVal.doubleValue() == other.toDouble();
    } else if (type == DataValueType.SECONDS) {
      return this.doubleVal.doubleValue() == other.toDouble(DataValueType.SECONDS);
    } else if (type == DataValueType.DAYS) {
      return this.doubleVal.doubleValue() == other.toDouble(DataValueType.DAYS);
    } else {
      // 'this' is a String type
      if (other.type == DataValueType.DATE) {
        return other.dateVal.equals(this.toDate());
      } else if (other.type == DataValueType.DOUBLE) {
        return other.doubleVal.doubleValue() == this.toDouble();
      } else if (other.type == DataValueType.SECONDS) {
        return other.doubleVal.doubleValue() == this.toDouble(DataValueType.SECONDS);
      } else if (other.type == DataValueType.DAYS) {
        return other.doubleVal.doubleValue() == this.toDouble(DataValueType.DAYS);
      } else {
        // compare the strings
        return this.toString().equals(other.toString());
      }
    }
  }

  @Override
  public int hashCode()
  {
    // equals converts across types: DOUBLE 1 equals DAYS 1 and SECONDS 1, and DAYS 1 equals
    // SECONDS 86400, so no number can feed the hash. A date, or text read as one, hashes by its date.
    final Date date = type == DataValueType.STRING && stringVal != null ? DATE_PARSER.parse(stringVal) : dateVal;
    return date != null ? date.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return toString(null);

  }
}
