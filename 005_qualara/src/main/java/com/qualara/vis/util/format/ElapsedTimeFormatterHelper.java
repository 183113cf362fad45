package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.ParameterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This helper class formats an elapsed time in seconds to a string.
 */
final class ElapsedTimeFormatterHelper {

    private final int minimumFractionDigits;
    private final int maximumFractionDigits;

    private final int hourPadding;
    private final int minutePadding;
    private final int secondPadding;

    private final boolean showHour;
    private final boolean showMinutes;
    private final boolean showSeconds;
    private final boolean showMillis;

    private final String hourPrefix;
    private final String minutePrefix;
    private final String secondPrefix;
    private final String hourSuffix;
    private final String minuteSuffix;
    private final String secondSuffix;

    private NumberFormat dec;

    /**
     * Construct an ElapsedTimeFormatterHelper instance with the specification
     * format properties and the number formatter locale.
     *
     * @param specs The specification format properties for the formatter
     * @param locale Number formatter locale.
     */
    ElapsedTimeFormatterHelper(FormatSpecification specs, Locale locale) {

        // Hour padding defaults to off, while minute and second padding default to on, so 3725
        // gives "1:02:05" when only the digits are shown.
        if (ParameterUtil.get(specs.getHourPadding(), false)) {
            hourPadding = 2;
        } else {
            hourPadding = 1;
        }

        if (!ParameterUtil.get(specs.getMinutePadding(), true)) {
            minutePadding = 1;
        } else {
            minutePadding = 2;
        }

        if (!ParameterUtil.get(specs.getSecondPadding(), true)) {
            secondPadding = 1;
        } else {
            secondPadding = 2;
        }

        // If showHour is false, the hours are folded into the minutes or seconds shown.
        showHour = ParameterUtil.get(specs.getShowHour(), true);
        showMinutes = ParameterUtil.get(specs.getShowMinute(), true);
        showSeconds = ParameterUtil.get(specs.getShowSecond(), true);
        showMillis = ParameterUtil.get(specs.getShowMillis(), false);

        // Both fraction-digit limits default to 3, so showMillis alone shows milliseconds.
        minimumFractionDigits =
            ParameterUtil.get(specs.getMinimumFractionDigits(), 3);
        maximumFractionDigits =
            ParameterUtil.get(specs.getMaximumFractionDigits(), 3);

        // Retrieve the prefixes and suffixes from the locale-specific resource
        // bundle.
        ResourceBundle rb =
            ResourceBundle.getBundle(
                "com.qualara.vis.util.format.resource.format", locale);

        this.hourPrefix    = rb.getString("elapsedHoursPrefix");
        this.minutePrefix  = rb.getString("elapsedMinutesPrefix");
        this.secondPrefix  = rb.getString("elapsedSecondsPrefix");
        this.hourSuffix    = rb.getString("elapsedHoursSuffix");
        this.minuteSuffix  = rb.getString("elapsedMinutesSuffix");
        this.secondSuffix  = rb.getString("elapsedSecondsSuffix");

        this.dec = DecimalFormat.getNumberInstance(locale);
    }

    /**
     * Format the elapsed time value to string based on user-defined
     * properties.  Returns an empty string with negative second input.
     *
     * @param value The number of seconds
     * @return The formatted timestamp
     */
    public String format(double value) {

        if (value < 0.0) {
            return "";
        }

        // The value is rounded to the shown fraction digits before it is split, so the rounding
        // in dec cannot carry into the second count.
        if (showMillis) {
            value = new BigDecimal(value)
                .setScale(maximumFractionDigits, RoundingMode.HALF_EVEN).doubleValue();
        }

        // Example: 3725.5 gives hour 1, minute 2, second 5 and fraction 0.5.
        int hour = (int) (value / 3600);
        int minute = (int) (value / 60) - 60 * hour;
        int second = (int) (value - 3600 * hour - 60 * minute);

        double fraction = value - (int)value;

        StringBuilder buf = new StringBuilder();

        if (showHour) {
            buf.append(this.hourPrefix);
            buf.append(padString(hour, this.hourPadding));
            // When minutes are hidden, hours are shown without their suffix, and the smaller units
            // are dropped rather than folded in.
            if (showMinutes) {
                buf.append(this.hourSuffix);
                appendMinutes(buf, minute, second, fraction);
            }
        } else {
            // Without hours, the minutes carry the full count: 3725 gives 62 minutes.
            int totalMinute = minute + hour * 60;
            if (showMinutes) {
                appendMinutes(buf, totalMinute, second, fraction);
            } else {
                int totalSecond = second + totalMinute * 60;
                appendSeconds(buf, totalSecond, fraction);
            }
        }

        return buf.toString();
    }

    /**
     * Append the formatted minute value to the elapsed time string.
     *
     * @param buf The target string buffer
     * @param minute The minute value to append
     * @param second The second value to append
     * @param fraction The fraction value to append
     */
    private void appendMinutes(StringBuilder buf, int minute, int second,
        double fraction) {
        buf.append(this.minutePrefix);
        buf.append(padString(minute, this.minutePadding));
        if (showSeconds) {
            buf.append(this.minuteSuffix);
            appendSeconds(buf, second, fraction);
        }
    }

    /**
     * Append the formatted second value to the elapsed time string.
     *
     * @param buf The target string buffer
     * @param second The second value to append
     * @param fraction The fraction value to append
     */
    private void appendSeconds(StringBuilder buf, int second, double fraction) {
        buf.append(this.secondPrefix);
        buf.append(padString(second, this.secondPadding));
        if (showMillis) {
            dec.setMinimumFractionDigits(minimumFractionDigits);
            dec.setMaximumFractionDigits(maximumFractionDigits);
            // With zero integer digits, only the decimal separator and fraction digits are
            // written, for example ".500" for 0.5 in English.
            dec.setMaximumIntegerDigits(0);
            buf.append(dec.format(fraction));
        }
        buf.append(this.secondSuffix);
    }

    /**
     * Left pad zeros on the input value based on the specified string length.
     *
     * @param val The input value
     * @param n The minimum string length for the left padded string
     * @return The padded string
     */
    private String padString(int val, int n) {
        String ret = Integer.toString(val);
        // Values longer than n are kept in full; padding never truncates.
        while (ret.length() < n) {
            ret = "0" + ret;
        }

        return ret;
    }
}
