/*
 * Computes date-axis endpoints that land on calendar tick boundaries. Both methods use the Format
 * to pick a tick field from one seventh of the range and to convert between doubles and dates.
 * They then step a Calendar by that field until the range edge is passed.
 */
package com.qualara.vis.util;

import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.TickDateIncrement;

import java.util.Calendar;

public class NiceDateEndpointMethod extends EndpointMethod{

  private Format format;

  public NiceDateEndpointMethod(Format format) {
    super("Date");
    this.format = format;
  }

  public double makeLower(Range range) {
    // The tick field and step are chosen from range/7, so roughly seven ticks span the range.
    TickDateIncrement tickField = format.getTickField(range.getRange()/7.0);
    Calendar cal = Calendar.getInstance(format.getLocale());
    cal.setTime(format.doubleToDate(range.getMin()));
    tickField.clearFieldsUpTo(cal, format);
    double min = format.dateToDouble(cal.getTime());
    while (min < range.getMin() - 0.000001) {
      cal.add(tickField.field, tickField.delta);
      min = format.dateToDouble(cal.getTime());
    }
    // After the loop, the date is at the first step not below the range minimum (with a 0.000001
    // tolerance). Stepping back one step returns the tick just before it.
    cal.add(tickField.field, - tickField.delta);
    min = format.dateToDouble(cal.getTime());
    return min;
  }

  public double makeUpper(Range range) {
    TickDateIncrement tickField = format.getTickField(range.getRange()/7.0);
    Calendar cal = Calendar.getInstance(format.getLocale());
    cal.setTime(format.doubleToDate(range.getMax()));
    double max;
    if (tickField.field == Calendar.YEAR) {
      //years are different than other fields because we want round numbers.
      double yearSpan = range.getRange() * format.getScaleMillis() / (355.0*24*60*60*1000);
      if (yearSpan > 10) {
        double yearLevel = yearSpan / 100.0;
        int rounder = 1;
        // The rounder becomes the smallest power of ten not below span/100. For example, a span of
        // 250 gives 2.5, so the rounder is 10.
        while (yearLevel > rounder)
          rounder *= 10;
        // With year value 47, a step of 5 and a rounder of 10: ceil(9.4)=10, times 5 is 50, then
        // integer division by 10 gives 5, plus 1 is 6, and times 10 gives 60.
        cal.set(Calendar.YEAR, ((int)(Math.ceil(cal.get(Calendar.YEAR) * 1.0 / tickField.delta) * (
            tickField.delta)) / rounder + 1) * rounder);
      }
      else {
        cal.add(Calendar.YEAR, 1);
      }
      tickField.clearFieldsUpTo(cal, format);
      max = format.dateToDouble(cal.getTime());
    }
    else {
      cal.add(tickField.field, tickField.delta);
      tickField.clearFieldsUpTo(cal, format);
      max = format.dateToDouble(cal.getTime());
      while (max < range.getMax() - 0.000001) {
        cal.add(tickField.field, tickField.delta);
        max = format.dateToDouble(cal.getTime());
      }
      cal.add(tickField.field, - tickField.delta);
      double previous = format.dateToDouble(cal.getTime());
      // Uses the earlier step only when it still lies above the range maximum. Otherwise it keeps
      // the first step that reached the maximum.
      if (previous > range.getMax() + 0.000001) {
        max = previous;
      }
    }
    return max;
  }
}
