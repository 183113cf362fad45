package com.qualara.vis.util.format;

import java.util.Calendar;
import java.util.Date;

/**
*
* This class represents an object whose value is stored in elapsed time
* form.  Private methods exist that adjust the year and month fields if
* the seconds value is negative,
* <P>
* A java.util.Calendar object is internally used to assist in
* adjusting the fields when the internal seconds value is negative.

*/

public class ElapsedTime
{
 /** Seconds value
   *
   */

 private double seconds;

/** Months value
  *
  */

 private int months;

 /** Years value
   *
   */

 private int years;

/** Indicates whether or not years is used
   *
   */
 private boolean isYears;

/** Indicates whether or not months is used
   *
   */
 private boolean isMonths;

/** indicates the set of fields used for this object
  *
  */
 private int timeCase;

/** Calendar object wrapping the date value of this object
* Used to adjust the months and years values when the seconds value
* is negative.
  *
  */
 private Calendar calendar;

/** A temporary Calendar object used in various calculations
  *
  */
  private Calendar calcCalendar;

  /** Used to obtain an instance of ElapsedTime with the given date values
    *
    */
  public static ElapsedTime getInstance(Calendar cal,boolean isYears, boolean isMonths) {
    // The calendar is cloned so that later changes by the caller do not reach this object.
    return new ElapsedTime((Calendar)cal.clone(),isYears,isMonths);
  }

/**
 * Private constructor used to give access to this object.
 * Allocates an instance of this ElapsedTime object and
 * sets the time field to the Date argument.
 */

private ElapsedTime(Calendar gc,boolean isYears, boolean isMonths) {
    calendar = gc;
    this.isYears = isYears;
    this.isMonths = isMonths;
    // Bit 1 stands for years and bit 2 for months, so 0 means seconds only and 3 means both.
    this.timeCase = (isYears ? 1 : 0) + (isMonths ? 2 : 0);
    calcCalendar = (Calendar)calendar.clone();
    // The calendar's own time is pushed back through setDate so the fields are filled from the
    // start.
    setDate(gc.getTime());
 }

/**
 * Sets the time field to the given Date value.
 * <P>
 * Calendar objects are used to resolve the date into the various
 * fields used in an object of class ElapsedTime
 */

 public void setDate(Date d)
 {
   calendar.setTime(d);
   // Clearing sets every field to the epoch default, so calcCalendar becomes the start of the
   // chosen year or month and seconds is the offset from it.
   calcCalendar.clear();

   switch (timeCase) {
      // no fields present, seconds only
      case 0 :
         years = 0;
         months = 0;
         // With no year or month fields, seconds counts from the epoch, for example 90000 ms gives
         // 90.0.
         seconds = calendar.getTimeInMillis()/1000.0;
         break;
      case 1 :
          // years only
         years = calendar.get(Calendar.YEAR);
         calcCalendar.set(Calendar.YEAR,years);
         // Seconds are measured from the first instant of the year, so months stays 0 here.
         calcSeconds();
         months = 0;
         break;
      case 2 :
         // months only
         int x = years  = calendar.get(Calendar.YEAR);
         calcCalendar.set(Calendar.YEAR,years);
         months = calendar.get(Calendar.MONTH);
         calcCalendar.set(Calendar.MONTH,months);
         // Months count from year 0, e.g. March 2020 gives 2 + 2020 * 12 = 24242, and years is
         // then reset to 0.
         months += (x * 12);
         years = 0;
         calcSeconds();
         break;
      case 3 :
         // months and years
         years = calendar.get(Calendar.YEAR);
         calcCalendar.set(Calendar.YEAR,years);
         months = calendar.get(Calendar.MONTH);
         calcCalendar.set(Calendar.MONTH,months);
         calcSeconds();
         break;
   }
 }

/**
 * Given the value in the calcCalendar object, calculate the value
 * of the seconds field for this ElapsedTime object
 */

 private void calcSeconds()
 {
    // The offset is in seconds, including any fraction of a second from milliseconds.
    seconds = (double)(calendar.getTimeInMillis()-calcCalendar.getTimeInMillis())/1000d;
 }

/**
 * Returns the number of months in this ElapsedTime object
 */

public int getMonths()
{
  return months;
}

/**
 * Returns the number of years in this ElapsedTime object
 */

public int getYears()
{
  return years;
}

/**
 * Returns the number of seconds in this ElapsedTime object
 */

public double getSeconds()
{
  return seconds;
}

/**
 * Returns this ElapsedTime object as a decimal number of months.
 *
 */

public double getAsDecimalMonths()
{
  calcCalendar = (Calendar)calendar.clone();
  calcCalendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
  double milliSecondsInMonth = calcCalendar.getTimeInMillis()-calendar.getTimeInMillis();
  // The month length comes from the calendar's own month, so the fraction for a 28 day month
  // differs from one of 31 days.
  return years*12+months+(seconds*1000)/milliSecondsInMonth;
}

/**
 * Returns this ElapsedTime object as a decimal number of years.
 *
 */

public double getAsDecimalYears()
{
  calcCalendar = (Calendar)calendar.clone();
  calcCalendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)+1);
  double milliSecondsInYear = calcCalendar.getTimeInMillis()-calendar.getTimeInMillis();
  // The year length comes from the calendar's own year, so a leap year gives a slightly smaller
  // fraction for the same seconds.
  return years+(months/12.0)+(seconds*1000)/milliSecondsInYear;
}

/**
 * Gets an ElapsedTime object given this object, and the endTime argument.
 * <P> This method will calculate the difference in
 *  fields between this (start) object and the end object given by the argument.
 *
 * If the argument is null, a copy of the object is returned.
 *
 */

public ElapsedTime getElapsedTime(ElapsedTime end)
{
  // The result shares this object's calendar instead of cloning it, so its fields start as this
  // object's values and are then overwritten.
  ElapsedTime elapsedTime = new ElapsedTime(calendar,isYears,isMonths);
  if (end == null) return elapsedTime;
  populateElapsedTime(end,elapsedTime);
  return elapsedTime;
}

/**
 * Gets a Date object from this ElapsedTime object
 *
 **/

public Date toDate()
{
  if (timeCase == 0) return new Date((long)seconds * 1000L);
  calcCalendar.clear();
  calcCalendar.setLenient(true);
  calcCalendar.set(Calendar.YEAR,years);
  calcCalendar.set(Calendar.MONTH,months);
  // The calendar is lenient, so seconds beyond one minute roll into minutes, hours and days;
  // fractional seconds are dropped.
  calcCalendar.set(Calendar.SECOND,(int)seconds);
  return calcCalendar.getTime();
}


/**
 * Populates the elapsedTime object given this object, and the endTime object
 *
 */

private void populateElapsedTime(ElapsedTime endTime,ElapsedTime elapsedTime)
{
  switch (timeCase) {
     // No fields present, seconds only
     case 0 :
        elapsedTime.seconds = endTime.seconds - seconds;
        break;
     case 1 :
        // Years and seconds only
        elapsedTime.seconds = endTime.seconds - seconds;
        elapsedTime.years = endTime.years - years;
        break;
     case 2 :
        // Months and seconds only
        elapsedTime.seconds = endTime.seconds - seconds;
        elapsedTime.months = endTime.months - months;
        break;
     case 3 :
        // Months, years and seconds
        elapsedTime.seconds = endTime.seconds - seconds;
        elapsedTime.months = endTime.months - months;
        elapsedTime.years = endTime.years - years;
        break;
  }

  // adjust the year and month fields when the seconds value is negative
  adjustFieldsForNegativeSeconds(elapsedTime,endTime);

}

/**
 * Adjusts the year and month fields when the seconds value is negative
 */

private void adjustFieldsForNegativeSeconds(ElapsedTime elapsedTime,ElapsedTime endTime)
{
    // Only a negative seconds difference triggers borrowing; a zero or positive one is left
    // unchanged.
    if (elapsedTime.seconds >= 0) return;
    boolean monthSwitch = endTime.months > 0;
    boolean yearSwitch = endTime.years > 0;
    if (monthSwitch)
      // convert the month values to seconds, and update months and years
      handlePositiveMonthsAndNegativeSeconds(elapsedTime,endTime);
    else if (yearSwitch)
      // convert the last year value to seconds and update months and years
      handlePositiveYearsAndNegativeSeconds(elapsedTime,endTime);
}

/**
 * Handles adjusting the years and months values when the seconds value is
 * negative and the years value is positive
 */

private void handlePositiveYearsAndNegativeSeconds(ElapsedTime elapsedTime,ElapsedTime endTime)
{
  elapsedTime.years -= 1;
  if (isMonths) {
    // One year is borrowed as 11 months plus the length of the month before the end date, in
    // seconds.
    elapsedTime.months += 11;
    this.convertLastMonthToSecondsAndAddToElapsedSeconds(elapsedTime,endTime);
  }
  else {
    convertLastYearToSecondsAndAddToElapsedSeconds(elapsedTime,endTime);
  }
}



/**
 * Handles adjusting the years and months values when the seconds value is
 * negative and the months value is positive
 */

private void handlePositiveMonthsAndNegativeSeconds(ElapsedTime elapsedTime,ElapsedTime endTime)
{
    // With a non-negative year difference one month is borrowed into seconds; otherwise a year
    // becomes 12 months and seconds stay negative.
    if (elapsedTime.years >= 0) {
            convertLastMonthToSecondsAndAddToElapsedSeconds(elapsedTime,endTime);
            elapsedTime.months -= 1;
    }
       else {
        elapsedTime.years += 1;
        elapsedTime.months += 12;
   }
}

/**
 * Converts the last month to seconds and adds to seconds
 */

private void convertLastMonthToSecondsAndAddToElapsedSeconds(ElapsedTime elapsed,ElapsedTime endTime)
{
  Calendar gc = (Calendar)endTime.calendar.clone(); // clone reference date
  gc.set(Calendar.MONTH,endTime.calendar.get(Calendar.MONTH)-1); // decrement month
  // The borrowed amount is the real length of the month before the end date, so 28 to 31 days
  // depending on the calendar.
  double secs = (double)(endTime.calendar.getTimeInMillis()-gc.getTimeInMillis())/1000.0; // convert to seconds
  elapsed.seconds += secs; // add to seconds
}

/**
 * Converts the last year to seconds and adds to seconds
 */

private void convertLastYearToSecondsAndAddToElapsedSeconds(ElapsedTime elapsed,ElapsedTime endTime)
{
  Calendar gc = (Calendar)endTime.calendar.clone(); // clone reference date
  gc.set(Calendar.YEAR,endTime.calendar.get(Calendar.YEAR)-1); // decrement year
  // The borrowed amount is the length of the year before the end date, which is 365 or 366 days.
  double secs = (double)(endTime.calendar.getTimeInMillis()-gc.getTimeInMillis())/1000.0; // convert to seconds
  elapsed.seconds += secs; // add to seconds
}

   /**
   * Returns the time in milliseconds of this date object
   */

   public long getTime()
   {
      return calendar.getTimeInMillis();
   }

} // End of class definition
