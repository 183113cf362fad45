package com.qualara.vis.util.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/** class NumberFormatRule holds all data specific to the desired
 * formatting performed by a java.text.DecimalFormat object.
 *
 */


class NumberFormatRule implements Cloneable {

    /**
     * The locale is fixed at construction and is used again each time a value is formatted.
     */
    private final Locale locale;

/** factor is the divisor used to derive the digits to be
 * formatted based on datum value
 */

   private double   factor;

   /** defaultPrefix is the value prepended to every formatted
   * number as a prefix
   */

  private String defaultPrefix;


 /** defaultSuffix is the value appended to every formatted
   * number as a suffix
   */

  private  String  defaultSuffix;

/** positivePrefix is the value prepended to every positive
  * formatted number as a prefix
  */

 private String positivePrefix;

/** negativePrefix is the value prepended to every negative
  * formatted number as a prefix
  */

 private String negativePrefix;

/** positiveSuffix is the string appended to every positive
  * formatted number as a suffix
  */

 private String positiveSuffix;

/** negativeSuffix is the string appended to every negative
  * formatted number as a suffix
  */

 private String negativeSuffix;

/** minimum fraction digits to use in format patern
   *
   */

  int   minimumFractionDigits;

/** maximum fraction digits to use in format pattern
  */

  int   maximumFractionDigits;

/** minimum integer digits to use in format pattern
   *
   */

  private  int   minimumIntegerDigits;

/** maximum integer digits to use in format pattern
   *
   */

  private  int   maximumIntegerDigits;

/** will grouping be used in format pattern
   *
   */

  private  boolean   useGrouping;

/** The scientific format pattern. Null indicates standard formatting
* should be used; otherwise scientific notation is used with this pattern.
*/

private String scientificPattern;

/** Negative scaled values greater than this bound are formatted as 0,
* so that for example 0 is displayed instead of -0.
*/

private double displayAsZeroBound;

/**
 * Create with the factor to use when formatting datum values, a prefix,
 * a suffix and a locale.
 * <p>
 * This constructor will capture the maximum and minimum fraction digits, the
 * maximum and minimum integer digits, and whether grouping is used for
 * that locale. Prefix and suffix values are treated the same as "positive"
 * and "negative" values for convenience. That is, a positive number will be
 * prefixed with the same value as a negative number.
 *
 */

  public NumberFormatRule(double factor, String prefix, String suffix,Locale locale){

    super();

    this.factor = factor;
    this.locale = locale;

    // The locale's default digit counts and grouping become the start values, which the setters
    // can later override.
    NumberFormat nf = NumberFormat.getInstance (locale);

    minimumFractionDigits    = nf.getMinimumFractionDigits();
    maximumFractionDigits    = nf.getMaximumFractionDigits();
    minimumIntegerDigits     = nf.getMinimumIntegerDigits();
    maximumIntegerDigits     = nf.getMaximumIntegerDigits();
    useGrouping              = nf.isGroupingUsed ();

    // One prefix and one suffix fill the default, positive and negative slots, so signs differ
    // only by the pattern's own minus sign.
    this.setNegativePrefix(prefix);
    this.setPositivePrefix(prefix);
    this.setDefaultPrefix(prefix);

    this.setNegativeSuffix(suffix);
    this.setPositiveSuffix(suffix);
    this.setDefaultSuffix(suffix);
 }


/** set default prefix for this NumberFormatRule
  *
  */

  public void setDefaultPrefix(String pre) {
    defaultPrefix = pre;
  }

/** set default suffix for this NumberFormatRule
  *
  */

  public void setDefaultSuffix(String suff) {
    defaultSuffix = suff;
  }


/** set positivePrefix value for this NumberFormatRule
  *
  */

  public void setPositivePrefix(String pre) {
    positivePrefix = pre;
  }

/** set negativePrefix value for this NumberFormatRule
  *
  */

  public void setNegativePrefix(String pre) {
    negativePrefix = pre;
  }

/** set the negativeSuffix value for this NumberFormatRule
  *
  */

  public void setNegativeSuffix(String suff) {
    negativeSuffix = suff;
  }


/** set the positiveSuffix value for this NumberFormatRule
  *
  */

  public void setPositiveSuffix(String suff) {
    positiveSuffix = suff;
  }


/** get the default prefix value for this NumberFormatRule
  *
  */

  public String getDefaultPrefix() {
    return defaultPrefix;
  }


/** get the default suffix for this NumberFormatRule
  *
  */

  public String getDefaultSuffix() {
    return defaultSuffix;
  }


 /** package access method to get factor
   *
   */

 double getFactor() {
    return factor;
 }


/**
 * Returns true if this format applies to a given double value given.
 * <p>
 * The format applies to the given double value if the absolute value
 * of that number is greater than or equal to the factor value.  If not,
 * this method returns false.
 *
 **/
 public boolean applies(double num) {
    // The rule applies when the magnitude reaches the factor; with factor 1000, a value of -1500
    // applies and 999 does not.
    return Math.abs(num)>=factor;
 }



/**
 * Returns true if this format has a factor that is as good or better than the
 * format given as an argument.
 * <p>
 * This method will return true if:
 * <p>
 * (a) the input format equals null, or
 * <p>
 * (b) the factor set for this object is greater than or equal to the
 * factor set for the input format.
 *
 **/
 public boolean isBetter(NumberFormatRule rule) {
    // A larger factor is better, so a rule with factor 1000000 beats one with factor 1000.
    return rule==null || getFactor()>=rule.getFactor();
 }


/** set minimum fraction digits for this NumberFormatRule
  *
  */

  public void setMinimumFractionDigits(int dig){
    minimumFractionDigits = dig;

    // if you increase the minimum then make sure the maximum
    // is at least as big
    if (minimumFractionDigits > maximumFractionDigits) maximumFractionDigits = dig;
  }

  /** set maximum fraction digits for this NumberFormatRule
  *
  */

  public void setMaximumFractionDigits(int dig) {
    maximumFractionDigits = dig;

    // if you decrease the maximum then make sure
    // it is not less than the minimum
    if (minimumFractionDigits > maximumFractionDigits) maximumFractionDigits = minimumFractionDigits;

    // This bound is set only here, so it stays 0.0 until the maximum is set; with 2 digits it
    // becomes -0.01, and scaled values between -0.01 and 0 print as 0 and not -0.
    displayAsZeroBound = -Math.pow(0.1d, dig);
  }


/** set minimum integer digits for this NumberFormatRule
  *
  */

  public void setMinimumIntegerDigits(int dig) {
    minimumIntegerDigits = dig;
  }


/** set maximum integer digits for this NumberFormatRule
  *
  */

  public void setMaximumIntegerDigits (int dig){
    maximumIntegerDigits = dig;
  }


/** set useGrouping for this NumberFormatRule
 *
 */

 public void setGroupingUsed(boolean b){

   useGrouping = b;

 }

 /** Set the Scientific Format Pattern to be used when formatting numbers.
 *
 */

  public void setScientificPattern(String pattern) {
   scientificPattern = pattern;
 }



 /**
  * Formats the double argument using this object's format pattern.
  *
  **/
 public String format(double value){
     double div = value;

   // if, when formatting the value below, it gives -0 (<0 > -ever so small)
   // just take the 0
    if (div/getFactor() < 0.0 && div/getFactor() > displayAsZeroBound) {
      div = 0.0;
    }

   // if the format is a scientific number format use it.
   if (scientificPattern != null) {
      // create the decimal format, using the locale's symbols
      // when they are available.

      NumberFormat format = NumberFormat.getInstance(locale);
      DecimalFormatSymbols dfSymbols;
      DecimalFormat df;
      // Locale symbols are used only when the locale's format is a DecimalFormat; otherwise the
      // pattern uses the default symbols.
      if (format instanceof DecimalFormat) {
         dfSymbols = ((DecimalFormat)format).getDecimalFormatSymbols();
         df  = new DecimalFormat (scientificPattern, dfSymbols);
      } else {
         df = new DecimalFormat (scientificPattern);
      }

      // The scientific path uses only the default prefix and suffix and skips the digit and
      // grouping settings.
      return getDefaultPrefix() + df.format(new Double((div / factor))) + getDefaultSuffix();
   }

   DecimalFormat nf;

   try {

      nf = (DecimalFormat)NumberFormat.getInstance(locale);
   }
   catch (Exception fc) {

      // If the locale's format is not a DecimalFormat, the cast fails and a default-locale
      // DecimalFormat is used instead.
      nf = new DecimalFormat();
   }

   nf.setMinimumFractionDigits (minimumFractionDigits);
   nf.setMaximumFractionDigits (maximumFractionDigits);

   nf.setMinimumIntegerDigits  (minimumIntegerDigits);
   nf.setMaximumIntegerDigits  (maximumIntegerDigits);

   nf.setGroupingUsed          (useGrouping);

   // A null prefix or suffix leaves the locale's own affix in place.
   if (negativePrefix != null) nf.setNegativePrefix      (negativePrefix);
   if (positivePrefix != null) nf.setPositivePrefix      (positivePrefix);

   if (negativeSuffix != null) nf.setNegativeSuffix      (negativeSuffix);
   if (positiveSuffix != null) nf.setPositiveSuffix      (positiveSuffix);

   // The value is divided by the factor, for example 2500000 with factor 1000000 is formatted as
   // 2.5.
   return nf.format(new Double((div/factor)));
 }

  /**
  * Returns a String representation of this NumberFormatRule object.
  *
  **/

 public String toString(){

   StringBuffer b = new StringBuffer();

   b.append("factor = ");
   b.append(factor);
   b.append(" defaultPrefix = ");
   b.append(defaultPrefix);
   b.append(" defaultSuffix = ");
   b.append(defaultSuffix);

   return b.toString();

 }

/**
 * Set the scalingFactor for this NumberFormatRule.
 *
 **/
 public void setScalingFactor(double f) {

   factor = f;
 }


 // allow NumberFormatRule objects to be cloned

/**
 * Returns a clone of this NumberFormatRule object
 *
 **/
 protected Object clone() {
   try {
      // This is a shallow copy; the locale and strings are shared, which does no harm because they
      // are not changed in place.
      return super.clone ();
   } catch (CloneNotSupportedException ccc) {
   }
   return null;
 }

} // end class NumberFormatRule
