/*
 * Converts elapsed-time text to seconds by trying three shared parsers in turn: this package's ISO
 * 8601 duration format, the one from ColonDurationFormat.getInstance(), then a US-locale decimal
 * number. The first Number result wins, and Double.NaN means none gave one.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.util.Copyright;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Locale;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")
public final class ElapsedTimeParser {

  private static java.text.Format elapsedTimeFormat = ISO8601DurationFormat.getInstance();
  private static java.text.Format timeFormat = ColonDurationFormat.getInstance();
  private static java.text.Format numberFormat = DecimalFormat.getInstance(Locale.US);

  public static double parse(String elapsedTimeString) {
    ParsePosition pos = new ParsePosition(0);
    Object seconds = elapsedTimeFormat.parseObject(elapsedTimeString, pos);
    if(seconds instanceof Number) {
      return ((Number)seconds).doubleValue();
    }
    // A fresh position starts each attempt at index 0, with no error index carried over from the
    // last attempt.
    pos = new ParsePosition(0);
    seconds = timeFormat.parseObject(elapsedTimeString,pos);
    if(seconds instanceof Number) {
      return ((Number)seconds).doubleValue();
    }
    pos = new ParsePosition(0);
    // Only a leading number has to parse, so "12.5s" gives 12.5.
    seconds = numberFormat.parseObject(elapsedTimeString,pos);
    if(seconds instanceof Number) {
      return ((Number)seconds).doubleValue();
    }

    return Double.NaN;
  }
}
