package com.qualara.vis.util.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Wraps a DecimalFormat and rounds the input value half up at the maximum
 * fraction digits before formatting it.
 */
public class RoundingFormat {

    /**
     * Formatting is delegated, while rounding is done here before the value is handed to the
     * format.
     */
    private final DecimalFormat format;
    private boolean isScientific;

    /**
     * Default constructor for the RoundingFormat.  Generates the default
     * NumberFormat.
     */
    public RoundingFormat() {
        format = (DecimalFormat) NumberFormat.getInstance();
    }

    /**
     * Constructor for the rounding format with locale.
     *
     * @param locale the locale of the number format
     */
    public RoundingFormat(Locale locale) {
        format = (DecimalFormat) NumberFormat.getInstance(locale);
    }

    /**
     * Creates the format from a pattern; a scientific pattern (one with an
     * exponent) gets no extra rounding.
     *
     * @param pattern the DecimalFormat pattern
     * @param symbols the symbols used by the format
     */
    public RoundingFormat(String pattern, DecimalFormatSymbols symbols) {
        format = new DecimalFormat(pattern, symbols);
        // Scientific patterns skip the rounding step in format(double).
        isScientific = pattern.indexOf('E') >= 0;
    }

    /**
     * Sets the DecimalFormatSymbols used by the formatter.
     *
     * @param symbols the symbols to use
     */
    public void setDecimalFormatSymbols(DecimalFormatSymbols symbols) {
        format.setDecimalFormatSymbols(symbols);
    }

    /**
     * Sets the minimum number of digits allowed in the fraction portion of a
     * number.  minimumFractionDigits must be less than or equal to
     * maximumFractionDigits.
     *
     * @param value the minimum number of fraction digits to be shown
     * @see #getMinimumFractionDigits
     * @see #getMaximumFractionDigits
     */
    public void setMinimumFractionDigits(int value) {
        format.setMinimumFractionDigits(value);
    }

    /**
     * Sets the maximum number of digits allowed in the fraction portion of a
     * number. maximumFractionDigits must be greater than or equal to
     * minimumFractionDigits.
     *
     * <p><b>Negative input values are replaced by 0.</b>
     *
     * @param value the maximum number of fraction digits to be shown
     * @see #getMinimumFractionDigits
     * @see #getMaximumFractionDigits
     */
    public void setMaximumFractionDigits(int value) {
        format.setMaximumFractionDigits(value);
    }

    /**
     * Sets the minimum number of digits allowed in the integer portion of a
     * number. minimumIntegerDigits must be less than or equal to
     * maximumIntegerDigits.
     *
     * <p><b>Negative input values are replaced by 0.</b>
     *
     * @param value the minimum number of integer digits to be shown
     * @see #setMaximumIntegerDigits
     */
    public void setMinimumIntegerDigits(int value) {
        format.setMinimumIntegerDigits(value);
    }

    /**
     * Sets the maximum number of digits allowed in the integer portion of a
     * number. maximumIntegerDigits must greater than or equal to
     * minimumIntegerDigits.
     *
     * <p><b>Negative input values are replaced by 0.</b>
     *
     * @param value the maximum number of integer digits to be shown
     * @see #setMinimumIntegerDigits
     */
    public void setMaximumIntegerDigits(int value) {
        format.setMaximumIntegerDigits(value);
    }

    /**
     * Sets whether or not grouping will be used in this format.  Grouping is
     * considered as the pattern of the thousands, millions.
     *
     * @param grouping true to use grouping
     */
    public void setGroupingUsed(boolean grouping) {
        format.setGroupingUsed(grouping);
    }

    /**
     * Sets the prefix for the positive number format string.
     *
     * @param value prefix string
     */
    public void setPositivePrefix(String value) {
        format.setPositivePrefix(value);
    }

    /**
     * Sets the suffix for the positive number format string.
     *
     * @param value suffix string
     */
    public void setPositiveSuffix(String value) {
        format.setPositiveSuffix(value);
    }

    /**
     * Sets the prefix for the negative number format string.
     *
     * @param value prefix string
     */
    public void setNegativePrefix(String value) {
        format.setNegativePrefix(value);
    }

    /**
     * Sets the suffix for the negative number format string.
     *
     * @param value suffix string
     */
    public void setNegativeSuffix(String value) {
        format.setNegativeSuffix(value);
    }

    /**
     * Gets the minimum number of digits allowed in the fraction portion of a
     * number.
     *
     * @see #setMinimumFractionDigits
     */
    public int getMinimumFractionDigits() {
        return format.getMinimumFractionDigits();
    }

    /**
     * Gets the maximum number of digits allowed in the fraction portion of a
     * number.
     *
     * @see #setMaximumFractionDigits
     */
    public int getMaximumFractionDigits() {
        return format.getMaximumFractionDigits();
    }

    /**
     * Rounds the value half up at the maximum fraction digits and formats it.
     * No extra rounding is done when the fraction digits are unlimited or the
     * format is scientific.
     *
     * @param value value for NumberFormat
     * @return string result from formatting a number according to the format
     */
    public String format(double value) {
        String str;
        int digits = format.getMaximumFractionDigits();
        // Integer.MAX_VALUE as the maximum fraction digits means no limit, so no rounding is
        // needed.
        if (Integer.MAX_VALUE == digits || isScientific) {
            str = format.format(value);
        } else {
            // Rounding the absolute value makes halves round away from zero: -2.5 at 0 digits
            // gives -3, where DecimalFormat's default half-even rounding gives -2.
            double sign = (value < 0) ? -1.0 : 1.0;
            // Example: 1.005 at 2 digits scales to about 100.5, but binary error can leave it just
            // below, so the result depends on the double.
            double scaled = value * sign * Math.pow(10, digits);
            // this method does rounding too, but only support up to 16 fraction digits, so both are needed
            if (digits > 16 || scaled >= Long.MAX_VALUE) {
                // Math.rint rounds halves to even and keeps the double, which Math.round's long
                // could not hold at large scales.
                scaled = Math.rint(scaled);
            } else {
                scaled = Math.round(scaled);
            }

            // Dividing back can bring small binary errors; DecimalFormat's own rounding at the
            // same digits then hides them.
            double result = sign * scaled / Math.pow(10, digits);
            str = format.format(result);
        }
        return str;
    }


}
