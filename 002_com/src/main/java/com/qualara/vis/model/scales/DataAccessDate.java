package com.qualara.vis.model.scales;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisDateFormat;
import com.qualara.vis.util.format.VisElapsedTimeFormat;
import com.qualara.vis.util.format.VisFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The DataAccess object for date axes. These objects require special care,
 * since dates and times require special care.  Also, the object that we use to
 * represent dates and times is the java.util.Date.  But this does not
 * internally store timezone information.
 *
 * The timezone issues are handled by the VisDateFormat objects.  So this
 * code needs to be very aware of when it's manipulating numbers and when
 * it's manipulating times or dates.
 *
 */

class DataAccessDate extends ScaleDataAccess
{
  /**
   * Create the date data access object, with special checking for invalid ranges.
   * @param baseRange The base range.
   * @param dataRange The data range.
   * @param thisFormat The format.
   */
  public DataAccessDate(Range baseRange, Range dataRange, VisFormat thisFormat)
  {
    // Each range falls back to the other when its span is NaN, and to -0.5..0.5 when both are NaN;
    // the format is reset in that last case too.
    super(ensureValid(baseRange, dataRange),
          ensureValid(dataRange, baseRange),
          ensureValid((VisDateFormat) thisFormat, dataRange, baseRange));
    // If the base range that we get isn't the one that constructor has stored
    // (most likely because it's invalid), then we'll get that new range as the
    // range for our format.
    if (baseRange != this.getBaseRange() && dataRange != this.getBaseRange())
    {
      VisDateFormat dateFormat = (VisDateFormat) thisFormat;
      dateFormat.dateToDouble(new Date());
      dateFormat.setRange(getBaseRange());
    }
  }

  /**
   * Ensure that the date range is valid.
   * @param dateRange The new date range.
   * @param format The date format.
   * @param dataRange The old or data range.
   * @return A valid format.
   */
  private static VisFormat ensureValid(VisDateFormat format, Range dateRange, Range dataRange)
  {
    // The format is changed only when both spans are NaN, matching the case where the range itself
    // becomes -0.5..0.5.
    if (Double.isNaN(dateRange.getRange()) && Double.isNaN(dataRange.getRange()))
    {
      // Only reset the format's range when neither range is usable.
      format.dateToDouble(new Date());
      format.setRange(new Range(-.5, +.5));
    }
    return format;
  }

  /**
   * Ensure that the date range is valid.
   * @param dateRange The new date range.
   * @param dataRange The old or data range.
   * @return A valid range.
   */
  private static Range ensureValid(Range dateRange, Range dataRange)
  {
    if (!Double.isNaN(dateRange.getRange()))
      return dateRange;
    if (!Double.isNaN(dataRange.getRange()))
      return dataRange;
    return new Range(-.5, +.5);
  }

  public String toString()
  {
    return "date";
  }
  boolean isCategorical()
  {
    return false;
  }
  double stringToDouble(String value)
  {
    try {
      return ((VisDateFormat) format).stringToDouble(value);
    } catch (ParseException e)
    {
      return Double.NaN;
    }
  }

  /**
   * For dates, we need to round the ranges to tick boundaries, which must be
   * done very carefully. The minimum is truncated to the start of its tick
   * unit, and the maximum is moved up to a following tick boundary.
   *
   * For year ticks over large ranges, the maximum is rounded up to a multiple
   * of a power of ten years.
   *
   * @param testRange
   * @param minMethod
   * @param maxMethod
   * @return The new rounded range.
   */
  Range makeNiceRange(NiceRange testRange, NiceRange.MappingMethod minMethod, NiceRange.MappingMethod maxMethod)
  {
    // A zero span is widened by one on each side so that the tick field and rounding have a width
    // to work with.
    if (testRange.getRange() == 0)
      testRange = new NiceRange(testRange.getCenter() - 1, testRange.getCenter() + 1);

    if (minMethod == NiceRange.EXACT && maxMethod == NiceRange.EXACT)
      return testRange;

    VisDateFormat dateFormat = (VisDateFormat) format;

    // Find the tick granularity (seconds, minutes, hours, etc.)
    VisDateFormat.TickIncrement tick = dateFormat.getTickField(testRange.getRange() / 10);

    // Make a calendar with the correct locale.
    Calendar calendar = Calendar.getInstance(dateFormat.getLocale());

    // Start with the current min and max, in case something fails.
    double minDate = testRange.getMin();
    double maxDate = testRange.getMax();

    if (minMethod == NiceRange.NICE)
    {
      // Truncate the date to the start of its tick unit. So if we have a
      // medium level tick, this makes us January, the first of the month,
      // or midnight.
      calendar.setTime(dateFormat.doubleToDate(testRange.getMin()));
      // Clears every field finer than the tick unit, so the minimum only ever moves down or stays
      // the same.
      dateFormat.clearFieldsUpTo(calendar, tick);
      minDate = dateFormat.dateToDouble(calendar.getTime());
    }

    if (maxMethod == NiceRange.NICE)
    {
      calendar.setTime(dateFormat.doubleToDate(testRange.getMax()));

      if (tick.field == Calendar.YEAR)
      {
        // For large ranges, round up to a multiple of a power of ten years.
        double scaleYears = testRange.getRange() * dateFormat.getScaleMillis() / 3.0672E10;
        if (scaleYears > 10)
        {
          // The factor is the first power of ten not below years/100, e.g. 2500 years gives 25 and
          // a factor of 100.
          double temp = scaleYears / 100;
          int factor = 1;
          while (temp > factor)
            factor *= 10;
          // Rounds up to the next multiple of the factor, e.g. 1987 with factor 10 becomes 1990.
          calendar.set(Calendar.YEAR,
                       ((calendar.get(Calendar.YEAR) / factor) + 1) * factor);
        }
        else
          calendar.add(Calendar.YEAR, 1);

        dateFormat.clearFieldsUpTo(calendar, tick);
        maxDate = dateFormat.dateToDouble(calendar.getTime());
      }
      else
      {
        // This code implements the following logic.
        //  - Add a single tick to testRange.max
        //  - Round it to the most recent tick time.
        //  - Keep adding ticks until that number is >= testRange.max.
        //  - Subtract a single tick.
        //  - If that's still > testRange.max, we will use it.
        calendar.add(tick.field, tick.delta);
        dateFormat.clearFieldsUpTo(calendar, tick);
        maxDate = dateFormat.dateToDouble(calendar.getTime());
        // The small tolerance stops floating point noise from adding one extra tick step.
        while (maxDate < testRange.getMax()-0.000001)
        {
          calendar.add(tick.field, tick.delta);
          maxDate = dateFormat.dateToDouble(calendar.getTime());
        }
        calendar.add(tick.field, -tick.delta);
        double tempMaxDate = dateFormat.dateToDouble(calendar.getTime());
        // Takes the step back only when it still lies strictly beyond the maximum, keeping the
        // smallest boundary that is not below it.
        if (tempMaxDate > testRange.getMax()+0.000001)
          maxDate = tempMaxDate;
      }
    }

    Range resultRange = new Range(minDate, maxDate);
    return resultRange;
  }

  /**
   * Merge another data access object, using the merge code of VisFormat
   * to perform the merge.
   * @param dataAccess Information regarding the other data access object that we
   * are merging with.
   * @return The new merged access object.
   * @throws VisualizationException
   */
  ScaleDataAccess merge(ScaleDataAccess dataAccess) throws VisualizationException
  {
    if (!(dataAccess instanceof DataAccessDate))
      throw new IncompatibleDomainException(format.getType(),
                                            dataAccess.format.getType());

    DataAccessDate thatDataAccess = (DataAccessDate) dataAccess;
    // Units are compared by identity, so the two formats must carry the same units value to be
    // merged.
    if (this.format.getUnits() != dataAccess.format.getUnits())
      throw new IncompatibleDomainException(this.format.getType(),
                                            dataAccess.format.getType());
    Range newBaseDataRange = this.baseRange.union(thatDataAccess.baseRange);
    Range newDataRange;
    if (this.dataRange==null)
      newDataRange = dataAccess.dataRange;
    else if (dataAccess.dataRange == null)
      newDataRange = this.dataRange;
    else
      newDataRange = this.dataRange.union(thatDataAccess.dataRange);
    VisFormat newFormat = VisFormat.merge(this.format, dataAccess.format);
    return new DataAccessDate(newBaseDataRange, newDataRange, newFormat);
  }

  String getCanonicalLabel(double value)
  {
    Date date = ((VisDateFormat) format).doubleToDate(value);
    return format.getCanonicalFormatter().format(date);
  }

  List modifyTicks(List superTicks, VisFormat localFormat, ScaleCanonical superScale)
  {
    if (localFormat instanceof VisDateFormat)
    {
      return modifyDateTicks(superTicks, (VisDateFormat) localFormat, superScale);
    }
    else if (localFormat instanceof VisElapsedTimeFormat)
    {
      // Elapsed time ticks are left unchanged.
      return superTicks;
    }
    else
      return superTicks;
  }

  private List modifyDateTicks(List superTicks, VisFormat localFormat, ScaleCanonical superScale)
  {
    VisDateFormat dateFormat = (VisDateFormat) localFormat;
    Double fixedDistance = getLinearSeparation(superTicks);
    if (fixedDistance == null)
      return moveToGoodLocation(superTicks, dateFormat, superScale);
    else
    {
      // We know how far away from the previous tick we should be!
      double fixedMillis = fixedDistance;

      // We need to adjust that millis value, as the scale is based on the superformat.
      VisDateFormat superFormat = (VisDateFormat) superScale.getFormat();
      double scaleFactor = superFormat.getScaleMillis() / dateFormat.getScaleMillis();
      fixedMillis *= scaleFactor;

      // Now make the ticks.  We know that they will be "linear" in the canonical coordinates, which
      // means that they can be easily calculated from the canonical origin.
      return makeLinearTicks(fixedMillis, superScale, dateFormat);
    }
  }

  private List moveToGoodLocation(List superTicks, VisDateFormat localFormat, ScaleCanonical superScale)
  {
    // These are ticks that have been nonlinearly transformed.
    // Two ticks are needed to find their separation.
    if (superTicks == null || superTicks.size() < 2)
      return superTicks;

    Iterator tickIterator = superTicks.iterator();
    Tick firstTick = (Tick) tickIterator.next();
    double separation = Math.abs(((Tick) tickIterator.next()).getDataValue() - firstTick.getDataValue());

    List improvedTicks = new LinkedList();
    Calendar calendar = Calendar.getInstance(localFormat.getLocale());
    // Starts one separation before the first tick so that the first tick gets a gap to work with
    // too.
    double previousDate = firstTick.getDataValue() - separation;
    for (Iterator iterator = superTicks.iterator(); iterator.hasNext();)
    {
      Tick tick = (Tick) iterator.next();
      double thisDate = tick.getDataValue();
      double difference = Math.abs(thisDate - previousDate);
      VisDateFormat.TickIncrement field = localFormat.getTickField(difference / 10);
      calendar.setTime(localFormat.doubleToDate(thisDate));
      localFormat.clearFieldsUpTo(calendar, field);
      Date betterDate = calendar.getTime();
      double value = ((VisDateFormat) format).dateToDouble(betterDate);
      double modifiedValue = superScale.toCanonicalCoordinates(superScale.transformValue(value));


      // Don't ever display duplicate ticks.
      if (value > previousDate)
      {
        String label = localFormat.format(betterDate);
        improvedTicks.add(new Tick(value, (float) modifiedValue, label));
      }
      // Stores the unsnapped value, so the next gap is measured between raw tick positions.
      previousDate = thisDate;
    }
    return improvedTicks;
  }

  /**
   * Test whether all the ticks are roughly the same distance away.  We are actually
   * using the ratio of longest distance to smallest distance, since this is meaningful
   * in the date domain. <br>
   *
   * If these ticks are equally spaced, this will return the distance as a
   * Double object.  If these ticks are not equally spaced, this will return null.<br>
   *
   * @param ticks The ticks.
   */
  private Double getLinearSeparation(List ticks)
  {
    // Fewer than two ticks have no spacing, so callers fall back to moveToGoodLocation, which also
    // returns them unchanged.
    if (ticks.size() < 2)
      return null;

    double minDistance;
    double maxDistance;
    Iterator iterator = ticks.iterator();
    Tick nextTick = (Tick) iterator.next();
    Tick prevTick = (Tick) iterator.next();
    minDistance = maxDistance = Math.abs(prevTick.getDataValue() - nextTick.getDataValue());
    while (iterator.hasNext())
    {
      nextTick = (Tick) iterator.next();
      double distance = Math.abs(nextTick.getDataValue() - prevTick.getDataValue());
      minDistance = Math.min(minDistance, distance);
      maxDistance = Math.max(maxDistance, distance);
      prevTick = nextTick;
    }

    // Ticks count as equally spaced when the ratio is less than two.
    if ((maxDistance / minDistance) < 2.0)
      return new Double((maxDistance + minDistance) / 2);
    else
      return null;
  }

  /**
   * Assume that we have perfect linearity in canonical space, and therefore base
   * the ticks off the axis start point.
   */
  private List makeLinearTicks(double fixedMillis, ScaleCanonical superScale, VisDateFormat dateFormat)
  {
    VisDateFormat.TickIncrement field = dateFormat.getTickField(fixedMillis);
    List linearTicks = new ArrayList();
    Calendar calendar = Calendar.getInstance(dateFormat.getLocale());
    VisDateFormat localDateFormat = (VisDateFormat) format;

    boolean increasing = true;
    ScaleMethod scaleMethod = superScale.getMethod();
    // A negative power exponent reverses the axis, so ticks start from the maximum and step
    // downward.
    if ((scaleMethod instanceof ScaleMethodPower)
          && (((ScaleMethodPower) scaleMethod).getExponent() < 0))
      increasing = false;

    if (increasing)
      calendar.setTime(localDateFormat.doubleToDate(superScale.getRange().getMin()));
    else
      calendar.setTime(localDateFormat.doubleToDate(superScale.getRange().getMax()));
    // The first tick is snapped down to a tick boundary, so it may lie just outside 0..1.
    dateFormat.clearFieldsUpTo(calendar, field);
    Date nextDate = calendar.getTime();
    // Kind of a hack - we break if linear position > 1 so we only use
    // this to limit number of ticks - but not really necessary since
    // likely to break by then.
    for (int i = 0; i < 1000; i++)
    {
      // Convert the date back to a value in this object's format.
      double value = localDateFormat.dateToDouble(nextDate);

      double modifiedValue = superScale.transformValue(value);
      float linear = superScale.toCanonicalCoordinates(modifiedValue);
      // The transformed value is converted to a date and back in the display format, so the label
      // is built from the same value the axis shows.
      double displayValue = dateFormat.dateToDouble(localDateFormat.doubleToDate(modifiedValue));
      String label = dateFormat.format(displayValue);
      linearTicks.add(new Tick(value, linear, label));
      if (increasing)
      {
        // The tick that first passes the end is still added, so the list runs one tick past each
        // end.
        if (linear > 1.000001)
          break;
        calendar.add(field.field, field.delta);
      }
      else
      {
        if (linear < -0.000001)
          break;
        calendar.add(field.field, -field.delta);
      }
      nextDate = calendar.getTime();
    }
    return linearTicks;
  }

  double getDefaultOrigin()
  {
    Range range = getBaseRange();
    // With a zero range the origin moves back one unit; otherwise it moves back a tenth of the
    // span.
    if (range.getRange() == 0)
      return getBaseRange().getMin() - 1;
    else
      return getBaseRange().getMin() - range.getRange() / 10;
  }

  /**
   * Get the preferred number of minor ticks to use for this axis. Use the
   * default in most cases, but for nice date ticks use the delta of the
   * tick increment between the first two ticks.
   *
   * @param ticks The list of ticks.
   * @return The number of minor ticks.
   */
  public Integer getPreferredMinorTickCount(List ticks)
  {
    if (ticks.size() > 1)
    {
      Tick firstTick = (Tick) ticks.get(0);
      Tick secondTick = (Tick) ticks.get(1);
      double difference = Math.abs(firstTick.getDataValue() - secondTick.getDataValue());
      VisDateFormat localFormat = (VisDateFormat) format;
      VisDateFormat.TickIncrement field = localFormat.getTickField(difference);
      // Only multi-unit steps, such as 5 minutes, set a minor tick count; single-unit steps use
      // the default.
      if (field.delta > 1)
        return new Integer(field.delta);
    }
    return super.getPreferredMinorTickCount(ticks);
  }
}
