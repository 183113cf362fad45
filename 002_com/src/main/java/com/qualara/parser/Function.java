package com.qualara.parser;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * A <code>Function</code> represents a named function in the abstract syntax tree.
 * Derived classes give the number of parameters they accept and implement the
 * compute(Object[],Data,Syntax) method. The syntax tables hold one instance of each
 * function as a template; the parser clones it for every call.
 *
 * @see Syntax
 * @see Operator
 */
public abstract class Function extends ComputedNode implements Cloneable, StatConstants {

  /**
   * Bounds on the number of parameters. Integer.MAX_VALUE means there is no upper limit, as in
   * Summary.
   */
  private final int minParms;
  private final int maxParms;
  /**
   * Shared message for every argument type mismatch, as in Operator.
   */
  protected static String defaultMessage = "illegal data type";

  /**
   * @param min the fewest parameters the function accepts
   * @param max the most parameters the function accepts
   */
  public Function(int min, int max) {
    minParms = min;
    maxParms = max;
  }

  /**
   * Shallow copy, so a clone shares its children and target arrays with the template until
   * setArgs gives it new ones.
   */
  protected Object clone() {
    // Function implements Cloneable, so super.clone does not throw here. The catch only satisfies
    // the compiler.
    try { return super.clone(); } catch(CloneNotSupportedException e) {}
    throw new RuntimeException("never should happen");
  }

  /**
   * New arrays are assigned rather than the old ones filled, so a clone given its own arrays
   * leaves the template's arrays unchanged.
   */
  void setArgs(Node[] args, int[] idx) {
    children = args;
    target = idx;
  }

  int getMinParms() { return minParms; }

  int getMaxParms() { return maxParms; }

  /**
   * Parameters arrive already evaluated in args, in source order.
   */
  public abstract Object compute(Object[] args, Data data, Syntax s) throws ExecException;

  //	================
  //	argument helpers
  //	================

  /**
   * A Number gives its double value and a Boolean 1 or 0; null (missing) gives NaN.
   */
  static double toDouble(Object arg) throws ExecException {
    if (arg instanceof Number) return ((Number) arg).doubleValue();
    if (arg instanceof Boolean) return ((Boolean) arg).booleanValue() ? 1 : 0;
    if (arg == null) return Double.NaN;
    // Any other type, such as a String or a Date, fails with the shared message.
    throw new ExecException(defaultMessage);
  }

  static String toText(Object arg) throws ExecException {
    if (arg instanceof String) return (String) arg;
    throw new ExecException(defaultMessage);
  }

  static Date toDate(Object arg) throws ExecException {
    if (arg instanceof Date) return (Date) arg;
    throw new ExecException(defaultMessage);
  }

  /**
   * The valid (not missing) numeric values among the arguments.
   */
  static double[] validValues(Object[] args) throws ExecException {
    // The array is sized for the worst case and trimmed afterwards. If one of three values is
    // missing, n ends at 2 and a two-element copy is returned.
    double[] values = new double[args.length];
    int n = 0;
    for (int i = 0; i < args.length; i++) {
      double v = toDouble(args[i]);
      if (!MV.IsMissing(v)) values[n++] = v;
    }
    double[] result = new double[n];
    System.arraycopy(values, 0, result, 0, n);
    return result;
  }

  static double sum(double[] values) {
    double s = 0;
    for (int i = 0; i < values.length; i++) s += values[i];
    return s;
  }

  /**
   * The sample variance (divisor n - 1); fewer than two values give NaN.
   */
  static double variance(double[] values) {
    int n = values.length;
    // For 2, 4 and 6, the mean is 4, the sum of squares is 8, and the result is 8 / 2 = 4.
    if (n < 2) return Double.NaN;
    double mean = sum(values) / n;
    double ss = 0;
    for (int i = 0; i < n; i++) ss += (values[i] - mean) * (values[i] - mean);
    return ss / (n - 1);
  }

  /**
   * The first character index of a string as the syntax counts it (0 or 1).
   */
  static int indexBase(Syntax s) {
    return s.isZeroIndexing() ? 0 : 1;
  }

  /**
   * Base class of functions of one number.
   */
  abstract static class Unary extends Function {
    Unary() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // A missing argument arrives as NaN, and the Math functions used by the subclasses return
      // NaN for it.
      return new Double(compute(toDouble(args[0])));
    }
    abstract double compute(double v);
  }

  /**
   * Base class of functions of two numbers.
   */
  abstract static class Binary extends Function {
    Binary() { super(2, 2); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      return new Double(compute(toDouble(args[0]), toDouble(args[1])));
    }
    abstract double compute(double v1, double v2);
  }

  /**
   * Base class of functions over any number of values; missing values are left out.
   */
  abstract static class Summary extends Function {
    Summary() { super(1, Integer.MAX_VALUE); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double[] values = validValues(args);
      // An empty result returns NaN before compute is called, so subclasses may read values[0] and
      // divide by values.length.
      if (values.length == 0) return new Double(Double.NaN);
      return new Double(compute(values));
    }
    abstract double compute(double[] values);
  }

  //	======================
  //	record, date and lag
  //	======================

  /**
   * Marks a lagged variable reference; the parser turns lag(x, n) into a lagged constant node,
   * so this function is never evaluated itself.
   */
  static class Lag extends Function {
    public Lag() { super(1, 2); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      throw new ExecException("lag is resolved by the parser");
    }
  }

  /**
   * The number of the current record, counting from 1.
   */
  static class Record extends Function {
    public Record() { super(0, 0); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      return new Double(data.getCurrentRecordIndex());
    }
  }

  /**
   * With no parameters the current date and time; with one string an ISO date, time or
   * date-time; otherwise year, month, day and optionally hours, minutes and seconds.
   */
  static class DateFunction extends Function {
    public DateFunction() { super(0, 6); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // This is the time of the call, so it can differ from one record to the next.
      if (args.length == 0) return new Date();
      if (args.length == 1) return StringToDate.parse(toText(args[0]), s);
      // Two parameters are neither a single string nor a full date. Three to six parameters set
      // year, month, day, hours, minutes and seconds in that order.
      if (args.length < 3) throw new ExecException("wrong number of date parameters");
      Calendar calendar = Calendar.getInstance(s.getLocale());
      // Clearing first leaves any time part that is not given at 0 rather than at the current
      // time.
      calendar.clear();
      int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                       Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
      for (int i = 0; i < args.length; i++) {
        // The (int) cast below truncates, so a day of 2.9 gives day 2. A missing part (null gives
        // NaN) makes the whole date null instead of throwing.
        double v = toDouble(args[i]);
        if (Double.isNaN(v)) return null;
        // Months are counted from 1 as written, Calendar counts them from 0.
        calendar.set(fields[i], (int) v - (i == 1 ? 1 : 0));
      }
      // Calendar is lenient by default, so out-of-range parts roll over; month 13 becomes January
      // of the next year.
      return calendar.getTime();
    }
  }

  /**
   * The number of seconds from the base date to a date. The base date is shared by all syntaxes
   * and set with setBase in ISO date-time form (yyyy-MM-dd'T'HH:mm:ss.SSS); it starts at the
   * epoch.
   */
  static class DateToDouble extends Function {
    /**
     * This field is static, so setBase changes the result of every later call in every syntax.
     */
    private static Date base = new Date(0);
    public DateToDouble() { super(1, 1); }
    static void setBase(String isoDateTime) throws ExecException {
      try {
        // DateFormat is not thread-safe, so the shared parser is locked. StringToDate.parse locks
        // the same object.
        synchronized (Syntax.DATETIME_PARSER) {
          base = Syntax.DATETIME_PARSER.parse(isoDateTime);
        }
      }
      catch (ParseException e) {
        throw new ExecException("bad base date " + isoDateTime);
      }
    }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // A missing date gives NaN before any type check.
      if (args[0] == null) return new Double(Double.NaN);
      // A quoted literal, datetodouble("1582-10-14T00:00:00.000"), arrives as a String.
      Date date = args[0] instanceof String ? StringToDate.parse((String) args[0], s) : toDate(args[0]);
      // Milliseconds are divided by 1000.0, so fractions are kept. 1500 ms after the base gives
      // 1.5, and dates before the base give negative values.
      return new Double((date.getTime() - base.getTime()) / 1000.0);
    }
  }

  //	====
  //	math
  //	====

  static class AbsoluteValue extends Unary {
    double compute(double v) { return Math.abs(v); }
  }

  static class Sign extends Unary {
    double compute(double v) { return Math.signum(v); }
  }

  static class SquareRoot extends Unary {
    double compute(double v) { return Math.sqrt(v); }
  }

  static class ExponentialFunction extends Unary {
    double compute(double v) { return Math.exp(v); }
  }

  /**
   * The natural logarithm.
   */
  static class Log extends Unary {
    double compute(double v) { return Math.log(v); }
  }

  static class Log2 extends Unary {
    /**
     * Change of base: ln 8 / ln 2 gives 3, up to rounding.
     */
    double compute(double v) { return Math.log(v) / Math.log(2); }
  }

  static class Log10 extends Unary {
    double compute(double v) { return Math.log10(v); }
  }

  static class Floor extends Unary {
    double compute(double v) { return Math.floor(v); }
  }

  static class Ceiling extends Unary {
    double compute(double v) { return Math.ceil(v); }
  }

  /**
   * Truncates toward zero, so -2.7 gives -2.
   */
  static class IntegerPart extends Unary {
    double compute(double v) { return v < 0 ? Math.ceil(v) : Math.floor(v); }
  }

  /**
   * Rounds to the nearest integer, or to the given number of decimals.
   */
  static class Round extends Function {
    public Round() { super(1, 2); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v = toDouble(args[0]);
      // Missing and infinite values are returned unchanged, before any scaling.
      if (Double.isNaN(v) || Double.isInfinite(v)) return new Double(v);
      // Halves round toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
      if (args.length == 1) return new Double(Math.floor(v + 0.5));
      // The number of decimals is floored and may be negative. For round(1234, -2) the factor is
      // 0.01, floor(12.34 + 0.5) is 12, and the result is 1200.
      double factor = Math.pow(10, Math.floor(toDouble(args[1])));
      return new Double(Math.floor(v * factor + 0.5) / factor);
    }
  }

  /**
   * The remainder after flooring division, so the result has the sign of the divisor:
   * mod(-7, 3) gives 2.
   */
  static class Modulo extends Binary {
    /**
     * A zero divisor gives NaN, because v1 / 0 is infinite or NaN and 0 times infinity is NaN.
     */
    double compute(double v1, double v2) { return v1 - v2 * Math.floor(v1 / v2); }
  }

  static class Sine extends Unary {
    double compute(double v) { return Math.sin(v); }
  }

  static class Cosine extends Unary {
    double compute(double v) { return Math.cos(v); }
  }

  static class Tangent extends Unary {
    double compute(double v) { return Math.tan(v); }
  }

  static class ArcSine extends Unary {
    double compute(double v) { return Math.asin(v); }
  }

  static class ArcCosine extends Unary {
    double compute(double v) { return Math.acos(v); }
  }

  static class ArcTangent extends Unary {
    double compute(double v) { return Math.atan(v); }
  }

  /**
   * atan2(y, x), the angle of the point (x, y).
   */
  static class Atan2 extends Binary {
    double compute(double v1, double v2) { return Math.atan2(v1, v2); }
  }

  static class HyperbolicSine extends Unary {
    double compute(double v) { return Math.sinh(v); }
  }

  static class HyperbolicCosine extends Unary {
    double compute(double v) { return Math.cosh(v); }
  }

  static class HyperbolicTangent extends Unary {
    double compute(double v) { return Math.tanh(v); }
  }

  static class HyperbolicArcTangent extends Unary {
    /**
     * Uses the log form: 0.5 gives 0.5 * ln 3, about 0.549. A value of 1 or -1 gives plus or minus
     * infinity, and a magnitude above 1 gives NaN.
     */
    double compute(double v) { return 0.5 * Math.log((1 + v) / (1 - v)); }
  }

  static class LogGamma extends Unary {
    double compute(double v) { return Probability.dlgam(v); }
  }

  static class Gamma extends Unary {
    double compute(double v) { return Probability.dgamma(v); }
  }

  static class Power extends Binary {
    double compute(double v1, double v2) { return Math.pow(v1, v2); }
  }

  //	=================
  //	arrays and series
  //	=================

  /**
   * Collects its parameters into an array.
   */
  static class Array extends Function {
    public Array() { super(1, Integer.MAX_VALUE); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // A copy, so later changes to args do not alter the returned array.
      return args.clone();
    }
  }

  /**
   * seq(from, to[, step]) gives the array from, from + step, ... up to to; the step is 1 by
   * default.
   */
  static class Sequence extends Function {
    public Sequence() { super(2, 3); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double from = toDouble(args[0]);
      double to = toDouble(args[1]);
      double step = args.length > 2 ? toDouble(args[2]) : 1;
      // A zero step, a missing or infinite bound, or a step pointing away from to is rejected.
      // When to equals from, the result has one element.
      if (step == 0 || Double.isNaN(from + to + step) || (to - from) / step < 0) {
        throw new ExecException("bad sequence");
      }
      // The 1e-9 absorbs rounding in the division. In seq(0, 0.3, 0.1), 0.3 / 0.1 is
      // 2.9999999999999996, and without it the last element would be lost. Each element is
      // computed as from + i * step, so errors do not accumulate.
      int n = (int) Math.floor((to - from) / step + 1e-9) + 1;
      Object[] result = new Object[n];
      for (int i = 0; i < n; i++) result[i] = new Double(from + i * step);
      return result;
    }
  }

  //	==========
  //	statistics
  //	==========

  static class Sum extends Summary {
    double compute(double[] values) { return sum(values); }
  }

  static class Product extends Summary {
    double compute(double[] values) {
      double p = 1;
      for (int i = 0; i < values.length; i++) p *= values[i];
      return p;
    }
  }

  static class Mean extends Summary {
    double compute(double[] values) { return sum(values) / values.length; }
  }

  static class Median extends Summary {
    double compute(double[] values) {
      // A copy is sorted, so the caller's array keeps its order.
      double[] sorted = values.clone();
      Arrays.sort(sorted);
      int n = sorted.length;
      // For 1, 3 and 5 the result is 3. For 1, 3, 5 and 9 it is (3 + 5) / 2 = 4.
      return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
    }
  }

  /**
   * The rank of the first value among all values, counting from 1; ties share their mean rank.
   */
  static class Rank extends Summary {
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // validValues drops missing values, so without this check a missing first value would rank
      // whichever valid value came next.
      if (MV.IsMissing(toDouble(args[0]))) return new Double(Double.NaN);
      return super.compute(args, data, s);
    }
    double compute(double[] values) {
      double below = 0, equal = 0;
      for (int i = 0; i < values.length; i++) {
        if (values[i] < values[0]) below++;
        else if (values[i] == values[0]) equal++;
      }
      // equal counts values[0] itself. For 5, 3, 5 and 8: below is 1 and equal is 2, giving 1 + 3
      // / 2 = 2.5, the mean of ranks 2 and 3.
      return below + (equal + 1) / 2;
    }
  }

  static class StandardDeviation extends Summary {
    double compute(double[] values) { return Math.sqrt(variance(values)); }
  }

  static class StandardError extends Summary {
    /**
     * The standard deviation divided by the square root of n; fewer than two values give NaN.
     */
    double compute(double[] values) { return Math.sqrt(variance(values) / values.length); }
  }

  static class Variance extends Summary {
    double compute(double[] values) { return variance(values); }
  }

  /**
   * The standard deviation divided by the mean.
   */
  static class CoefficientOfVariation extends Summary {
    /**
     * A single value gives NaN. A zero mean gives infinity, or NaN when the deviation is 0 too.
     */
    double compute(double[] values) { return Math.sqrt(variance(values)) / (sum(values) / values.length); }
  }

  static class Minimum extends Summary {
    double compute(double[] values) {
      // values[0] always exists here because Summary returns early when there are no values.
      double m = values[0];
      for (int i = 1; i < values.length; i++) m = Math.min(m, values[i]);
      return m;
    }
  }

  static class Maximum extends Summary {
    double compute(double[] values) {
      double m = values[0];
      for (int i = 1; i < values.length; i++) m = Math.max(m, values[i]);
      return m;
    }
  }

  static class Range extends Summary {
    double compute(double[] values) {
      return new Maximum().compute(values) - new Minimum().compute(values);
    }
  }

  /**
   * The number of missing parameters.
   */
  static class Missing extends Function {
    public Missing() { super(1, Integer.MAX_VALUE); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      int n = 0;
      for (int i = 0; i < args.length; i++) {
        if (isMissing(args[i], s)) n++;
      }
      return new Double(n);
    }
    static boolean isMissing(Object arg, Syntax s) {
      // A value counts as missing if the syntax calls it missing or if it is a number that MV
      // treats as missing.
      return s.isMissing(arg) || (arg instanceof Number && MV.IsMissing(((Number) arg).doubleValue()));
    }
  }

  /**
   * The number of parameters that are not missing.
   */
  static class NotMissing extends Function {
    public NotMissing() { super(1, Integer.MAX_VALUE); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      int n = 0;
      for (int i = 0; i < args.length; i++) {
        if (!Missing.isMissing(args[i], s)) n++;
      }
      return new Double(n);
    }
  }

  //	=======
  //	strings
  //	=======

  /**
   * substring(text, start[, length]); the start counts from 0 or 1 as the syntax indexes, and
   * a range past the end of the text is cut short.
   */
  static class Substring extends Function {
    public Substring() { super(2, 3); }
    /**
     * Lets Midstring reuse this compute with its own bounds.
     */
    Substring(int min, int max) { super(min, max); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      String text = toText(args[0]);
      // The (int) cast truncates, so a start of 2.7 is taken as 2.
      int start = (int) toDouble(args[1]) - indexBase(s);
      int end = args.length > 2 ? start + (int) toDouble(args[2]) : text.length();
      // Clamping: with 1-based indexing, ("hello", 2, 10) gives start 1 and end 11, cut to 5,
      // which is "ello". A negative length gives "".
      start = Math.max(0, Math.min(start, text.length()));
      end = Math.max(start, Math.min(end, text.length()));
      return text.substring(start, end);
    }
  }

  /**
   * midstring(text, start[, length]), as substring.
   */
  static class Midstring extends Substring {
    public Midstring() { super(2, 3); }
  }

  static class LowerCase extends Function {
    public LowerCase() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // Case mapping follows the syntax's locale, so the same text can give different results
      // under different locales.
      return toText(args[0]).toLowerCase(s.getLocale());
    }
  }

  static class UpperCase extends Function {
    public UpperCase() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      return toText(args[0]).toUpperCase(s.getLocale());
    }
  }

  static class StringLength extends Function {
    public StringLength() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // Counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts as 2.
      return new Double(toText(args[0]).length());
    }
  }

  static class Trim extends Function {
    public Trim() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // String.trim strips every character up to U+0020, while LeftTrim and RightTrim strip
      // Character.isWhitespace, so the sets of characters removed differ.
      return toText(args[0]).trim();
    }
  }

  static class LeftTrim extends Function {
    public LeftTrim() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      String text = toText(args[0]);
      int i = 0;
      while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
      return text.substring(i);
    }
  }

  static class RightTrim extends Function {
    public RightTrim() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      String text = toText(args[0]);
      int i = text.length();
      while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) i--;
      return text.substring(0, i);
    }
  }

  /**
   * indexof(text, part[, start]) gives where part first occurs, counting as the syntax indexes;
   * when it does not occur, one less than the first index (-1 or 0).
   */
  static class IndexOf extends Function {
    public IndexOf() { super(2, 3); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      int base = indexBase(s);
      // String.indexOf treats a negative from as 0 and finds nothing from past the end.
      int from = args.length > 2 ? (int) toDouble(args[2]) - base : 0;
      // With 1-based indexing, ("banana", "na") gives 2 + 1 = 3, and no match gives -1 + 1 = 0.
      return new Double(toText(args[0]).indexOf(toText(args[1]), from) + base);
    }
  }

  static class Concatenate extends Function {
    public Concatenate() { super(1, Integer.MAX_VALUE); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < args.length; i++) {
        // Null arguments are skipped. Numbers go through the syntax's number format instead of
        // Double.toString.
        if (args[i] != null) b.append(args[i] instanceof Number ?
            s.getNumberFormat().format(((Number) args[i]).doubleValue()) : args[i].toString());
      }
      return b.toString();
    }
  }

  /**
   * Formats a number with the syntax's number format, optionally with a fixed number of
   * decimals.
   */
  static class NumberToString extends Function {
    public NumberToString() { super(1, 2); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v = toDouble(args[0]);
      // The format is cloned because it is changed below; changing the shared one would alter
      // every later use.
      java.text.NumberFormat format = (java.text.NumberFormat) s.getNumberFormat().clone();
      if (args.length > 1) {
        int decimals = (int) toDouble(args[1]);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
      } else {
        // Raises the cap on fraction digits so that 1/3 shows up to 15 decimals.
        format.setMaximumFractionDigits(15);
      }
      return format.format(v);
    }
  }

  /**
   * Parses a number with the syntax's number format; text that is no number gives NaN.
   */
  static class StringToNumber extends Function {
    public StringToNumber() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      String text = toText(args[0]).trim();
      java.text.ParsePosition position = new java.text.ParsePosition(0);
      Number n = s.getNumberFormat().parse(text, position);
      // The whole trimmed text must be used: "12abc" parses 12 but gives NaN.
      if (n == null || position.getIndex() != text.length()) return new Double(Double.NaN);
      return new Double(n.doubleValue());
    }
  }

  /**
   * Formats a date with the syntax's date format.
   */
  static class DateToString extends Function {
    public DateToString() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      return s.getDateFormat().format(toDate(args[0]));
    }
  }

  /**
   * Parses a date with the syntax's date format, or in ISO date-time, date or time form.
   */
  static class StringToDate extends Function {
    public StringToDate() { super(1, 1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      return parse(toText(args[0]), s);
    }
    static Date parse(String text, Syntax s) throws ExecException {
      // The syntax's format is tried first, then ISO date-time, date and time, and the first
      // complete match wins.
      java.text.DateFormat[] formats = { s.getDateFormat(), Syntax.DATETIME_PARSER,
                                         Syntax.DATE_PARSER, Syntax.TIME_PARSER };
      for (int i = 0; i < formats.length; i++) {
        // DateFormat is not thread-safe, so each format is locked while it parses.
        synchronized (formats[i]) {
          java.text.ParsePosition position = new java.text.ParsePosition(0);
          Date date = formats[i].parse(text.trim(), position);
          // A match that leaves text unparsed does not count, and the next format is tried.
          if (date != null && position.getIndex() == text.trim().length()) return date;
        }
      }
      throw new ExecException("not a date: " + text);
    }
  }

  /**
   * replace(text, old, new) replaces every occurrence of old.
   */
  static class Replace extends Function {
    public Replace() { super(3, 3); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      String old = toText(args[1]);
      // String.replace with an empty target inserts the replacement between every character ("ab"
      // gives "xaxbx"), so the text is returned as it is.
      if (old.length() == 0) return toText(args[0]);
      return toText(args[0]).replace(old, toText(args[2]));
    }
  }

  //	========================
  //	statistical distributions
  //	========================

  /**
   * Base class of the distribution functions: the first parameter is the deviate, probability
   * or (for random numbers) absent, and the distribution's own parameters follow. A parameter
   * the distribution does not use may be given and is ignored.
   */
  abstract static class DistributionFunction extends Function {
    final int distribution;
    final int offset;
    DistributionFunction(int distribution, int parameters, int offset) {
      // The minimum is offset + parameters, and the maximum is always offset + 2. TCDF therefore
      // takes two or three parameters, and the third is ignored.
      super(offset + parameters, offset + 2);
      this.distribution = distribution;
      this.offset = offset;
    }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // Random has offset 0 and no deviate, so x is NaN and is never passed on.
      double x = offset > 0 ? toDouble(args[0]) : Double.NaN;
      // Parameters that are not given default to 0.
      double p = args.length > offset ? toDouble(args[offset]) : 0;
      double q = args.length > offset + 1 ? toDouble(args[offset + 1]) : 0;
      return new Double(compute(x, p, q));
    }
    abstract double compute(double x, double p, double q);
  }

  abstract static class CDF extends DistributionFunction {
    CDF(int distribution, int parameters) { super(distribution, parameters, 1); }
    double compute(double x, double p, double q) { return Probability.cdf(x, p, q, distribution, false); }
  }

  abstract static class Density extends DistributionFunction {
    Density(int distribution, int parameters) { super(distribution, parameters, 1); }
    /**
     * This differs from CDF only in passing true as the last argument to Probability.cdf.
     */
    double compute(double x, double p, double q) { return Probability.cdf(x, p, q, distribution, true); }
  }

  abstract static class InverseCDF extends DistributionFunction {
    InverseCDF(int distribution, int parameters) { super(distribution, parameters, 1); }
    double compute(double x, double p, double q) { return Probability.cdfinv(x, p, q, distribution); }
  }

  abstract static class Random extends DistributionFunction {
    Random(int distribution, int parameters) { super(distribution, parameters, 0); }
    double compute(double x, double p, double q) { return Probability.random(p, q, distribution); }
  }

  static class UniformCDF extends CDF { public UniformCDF() { super(UNIFORM, 2); } }
  static class NormalCDF extends CDF { public NormalCDF() { super(NORMAL, 2); } }
  static class TCDF extends CDF { public TCDF() { super(T, 1); } }
  static class FCDF extends CDF { public FCDF() { super(F, 2); } }
  static class ChisquareCDF extends CDF { public ChisquareCDF() { super(CHISQUARE, 1); } }
  static class GammaCDF extends CDF { public GammaCDF() { super(GAMMA, 1); } }
  static class BetaCDF extends CDF { public BetaCDF() { super(BETA, 2); } }
  static class ExponentialCDF extends CDF { public ExponentialCDF() { super(EXPONENTIAL, 2); } }
  static class LogisticCDF extends CDF { public LogisticCDF() { super(LOGISTIC, 2); } }
  static class StudentizedRangeCDF extends CDF { public StudentizedRangeCDF() { super(STUDENTIZEDRANGE, 2); } }
  static class WeibullCDF extends CDF { public WeibullCDF() { super(WEIBULL, 2); } }
  static class BinomialCDF extends CDF { public BinomialCDF() { super(BINOMIAL, 2); } }
  static class PoissonCDF extends CDF { public PoissonCDF() { super(POISSON, 1); } }

  static class UniformDensity extends Density { public UniformDensity() { super(UNIFORM, 2); } }
  static class NormalDensity extends Density { public NormalDensity() { super(NORMAL, 2); } }
  static class TDensity extends Density { public TDensity() { super(T, 1); } }
  static class FDensity extends Density { public FDensity() { super(F, 2); } }
  static class ChisquareDensity extends Density { public ChisquareDensity() { super(CHISQUARE, 1); } }
  static class GammaDensity extends Density { public GammaDensity() { super(GAMMA, 1); } }
  static class BetaDensity extends Density { public BetaDensity() { super(BETA, 2); } }
  static class ExponentialDensity extends Density { public ExponentialDensity() { super(EXPONENTIAL, 2); } }
  static class LogisticDensity extends Density { public LogisticDensity() { super(LOGISTIC, 2); } }
  static class StudentizedRangeDensity extends Density { public StudentizedRangeDensity() { super(STUDENTIZEDRANGE, 2); } }
  static class WeibullDensity extends Density { public WeibullDensity() { super(WEIBULL, 2); } }
  static class BinomialDensity extends Density { public BinomialDensity() { super(BINOMIAL, 2); } }
  static class PoissonDensity extends Density { public PoissonDensity() { super(POISSON, 1); } }

  static class UniformInverseCDF extends InverseCDF { public UniformInverseCDF() { super(UNIFORM, 2); } }
  static class NormalInverseCDF extends InverseCDF { public NormalInverseCDF() { super(NORMAL, 2); } }
  static class TInverseCDF extends InverseCDF { public TInverseCDF() { super(T, 1); } }
  static class FInverseCDF extends InverseCDF { public FInverseCDF() { super(F, 2); } }
  static class ChisquareInverseCDF extends InverseCDF { public ChisquareInverseCDF() { super(CHISQUARE, 1); } }
  static class GammaInverseCDF extends InverseCDF { public GammaInverseCDF() { super(GAMMA, 1); } }
  static class BetaInverseCDF extends InverseCDF { public BetaInverseCDF() { super(BETA, 2); } }
  static class ExponentialInverseCDF extends InverseCDF { public ExponentialInverseCDF() { super(EXPONENTIAL, 2); } }
  static class LogisticInverseCDF extends InverseCDF { public LogisticInverseCDF() { super(LOGISTIC, 2); } }
  static class StudentizedRangeInverseCDF extends InverseCDF { public StudentizedRangeInverseCDF() { super(STUDENTIZEDRANGE, 2); } }
  static class WeibullInverseCDF extends InverseCDF { public WeibullInverseCDF() { super(WEIBULL, 2); } }
  static class BinomialInverseCDF extends InverseCDF { public BinomialInverseCDF() { super(BINOMIAL, 2); } }
  static class PoissonInverseCDF extends InverseCDF { public PoissonInverseCDF() { super(POISSON, 1); } }

  static class UniformRandom extends Random { public UniformRandom() { super(UNIFORM, 2); } }
  static class NormalRandom extends Random { public NormalRandom() { super(NORMAL, 2); } }
  static class TRandom extends Random { public TRandom() { super(T, 1); } }
  static class FRandom extends Random { public FRandom() { super(F, 2); } }
  static class ChisquareRandom extends Random { public ChisquareRandom() { super(CHISQUARE, 1); } }
  static class GammaRandom extends Random { public GammaRandom() { super(GAMMA, 1); } }
  static class BetaRandom extends Random { public BetaRandom() { super(BETA, 2); } }
  static class ExponentialRandom extends Random { public ExponentialRandom() { super(EXPONENTIAL, 2); } }
  static class LogisticRandom extends Random { public LogisticRandom() { super(LOGISTIC, 2); } }
  static class StudentizedRangeRandom extends Random { public StudentizedRangeRandom() { super(STUDENTIZEDRANGE, 2); } }
  static class WeibullRandom extends Random { public WeibullRandom() { super(WEIBULL, 2); } }
  static class BinomialRandom extends Random { public BinomialRandom() { super(BINOMIAL, 2); } }
  static class PoissonRandom extends Random { public PoissonRandom() { super(POISSON, 1); } }
}
