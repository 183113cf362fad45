/*
 * Gregorian calendar whose week of year comes only from the day of year, ignoring
 * first-day-of-week settings, and whose week-of-year maxima are always 53.
 */
package com.qualara.vis.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@Copyright("")
public class SPSSCalendar extends GregorianCalendar {

  public SPSSCalendar() {
    super();
  }

  public SPSSCalendar(Locale locale) {
    super(locale);
  }

  public int get(int field) {
    // Weeks are counted in blocks of seven days from January 1st
    if (field == Calendar.WEEK_OF_YEAR) {
      // Day 8 gives (7 / 7) + 1 = 2, and day 365 gives (364 / 7) + 1 = 53.
      return ((get(Calendar.DAY_OF_YEAR) - 1) / 7) + 1;
    }
    return super.get(field);
  }

  public int getActualMaximum(int field) {
    if (field == Calendar.WEEK_OF_YEAR) {
      // 53 matches the formula in get, where days 365 and 366 both land in week 53.
      return 53;
    }
    return super.getActualMaximum(field);
  }

  public int getLeastMaximum(int field) {
    if (field == Calendar.WEEK_OF_YEAR) {
      return 53;
    }
    return super.getLeastMaximum(field);
  }

}
