/*
 * Wraps one DecimalFormat: the setters and getters pass straight through to it, and format rounds
 * the value itself before handing it on. This matters because DecimalFormat rounds half-even by
 * default, so with zero fraction digits it would print 2.5 as 2, while this class prints 3.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.util.Copyright;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Rounds the number half away from zero to maximumFractionDigits before
 * formatting, unless the format is scientific or the fraction digits are unlimited.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")
public class RoundingFormat {
  private final DecimalFormat format;
  /**
   * This stays false for the two locale constructors, so there only an unlimited digit count skips
   * the rounding.
   */
  private boolean isScientific;
  
  public RoundingFormat() {
    format = (DecimalFormat)NumberFormat.getInstance();
  }
  
  public RoundingFormat(Locale locale) {
    format = (DecimalFormat)NumberFormat.getInstance(locale);
  }
  
  /**
   * A scientific pattern (one with an exponent) skips the manual rounding.
   */
  public RoundingFormat(String pattern, DecimalFormatSymbols symbols) {
    format = new DecimalFormat(pattern, symbols);
    isScientific = pattern.indexOf('E') >= 0;
  }
  
  public void setDecimalFormatSymbols(DecimalFormatSymbols newSymbols) {
    format.setDecimalFormatSymbols(newSymbols);
  }
  
  public void setMinimumFractionDigits(int newValue) {
    format.setMinimumFractionDigits(newValue);
  }
  
  public void setMaximumFractionDigits(int newValue) {
    format.setMaximumFractionDigits(newValue);
  }
  
  public void setMinimumIntegerDigits(int newValue) {
    format.setMinimumIntegerDigits(newValue);
  }
  
  public void setMaximumIntegerDigits(int newValue) {
    format.setMaximumIntegerDigits(newValue);
  }
  
  public void setGroupingUsed(boolean newValue) {
    format.setGroupingUsed(newValue);
  }
  
  public void setPositivePrefix(String newValue) {
    format.setPositivePrefix(newValue);
  }
  
  public void setPositiveSuffix(String newValue) {
    format.setPositiveSuffix(newValue);
  }
  
  public void setNegativePrefix(String newValue) {
    format.setNegativePrefix(newValue);
  }
  
  public void setNegativeSuffix(String newValue) {
    format.setNegativeSuffix(newValue);
  }
  
  public int getMinimumFractionDigits() {
    return format.getMinimumFractionDigits();
  }
  
  public int getMaximumFractionDigits() {
    return format.getMaximumFractionDigits();
  }
  
  public String format(double number) {
    int maxDigits = format.getMaximumFractionDigits();
    if (Integer.MAX_VALUE == maxDigits || isScientific) {    
      return format.format(number);
    }
    else {
      // Rounding the absolute value with Math.round, which rounds halves up, and then restoring
      // the sign gives half away from zero: -1.25 with one digit becomes 12.5, then 13, then -1.3.
      double sign = number < 0D ? -1D : 1D;
      double constant = Math.pow(10, maxDigits);
      double newNum = number * sign * constant;
      // Math.round returns a long and saturates at Long.MAX_VALUE, so larger magnitudes use
      // Math.rint instead, since doubles that large have no fraction anyway. NaN also fails this
      // test and passes through unchanged.
      if (newNum < Long.MAX_VALUE) {
        newNum = sign * Math.round(newNum) / constant;
      }
      else {
        newNum = Math.rint(newNum) * sign / constant;
      }
      return format.format(newNum);
    }
  }
  
}
