package com.qualara.charteditor.util;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A value the user enters or reads on a chart: a number, a date (with the format it is shown
 * in) or a string.
 */
public abstract class DataValue implements Comparable {

    /** The value: a Double, a Date or a String. */
    public abstract Object getValue();

    /** The value as text, as it is shown. */
    public abstract String format();

    /** The value as a number (a date as its milliseconds); NaN for a string that is none. */
    public abstract double toDouble();

    /**
     * Sets the value from the text, read as a value of the same kind (a number, a date in the
     * value's format, a string).
     *
     * @throws ParseException when the text is no such value; the value is then kept
     */
    public abstract void setValue(String text) throws ParseException;

    /** The value as text, numbers in the number format given. */
    public String format(final java.text.NumberFormat numberFormat) {
        return format();
    }

    public String toString() {
        return format();
    }

    public boolean equals(final Object o) {
        return (o instanceof DataValue) && ((DataValue) o).getValue().equals(getValue());
    }

    public int hashCode() {
        return getValue().hashCode();
    }

    /** Is the value (as a number) less than the number? */
    public boolean lessThan(final double other) {
        return toDouble() < other;
    }

    /** Does the value come before the other? */
    public boolean lessThan(final DataValue other) {
        return compareTo(other) < 0;
    }

    public int compareTo(final Object o) {
        final DataValue other = (DataValue) o;
        if (this instanceof StringValue || other instanceof StringValue) {
            return format().compareTo(other.format());
        }
        return Double.compare(toDouble(), other.toDouble());
    }

    /**
     * The value of the text: a date when the format is a date format (or pattern) that reads
     * it, or, with a format, when the text is a date in the ISO form the chart gives its dates in
     * (the date is then shown in that form), else a number when it is one, else a string.
     *
     * @param value   the text (or a Number, a Date)
     * @param format  a date pattern, a Format, or null
     */
    public static DataValue createValue(final Object value, final Object format) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return new NumericValue(((Number) value).doubleValue());
        }
        if (value instanceof Date) {
            return new DateValue((Date) value, toFormat(format));
        }
        final String text = value.toString();
        final Format f = toFormat(format);
        if (f != null) {
            final Format[] forms = { f, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"), new SimpleDateFormat("yyyy-MM-dd") };
            for (int i = 0; i < forms.length; i++) {
                try {
                    return new DateValue(text, forms[i]);
                } catch (final IllegalArgumentException e) {
                    // not a date of the form: the next form, a number or a string
                }
            }
        }
        final DataValue number = createNumber(text);
        return (number != null) ? number : createString(text);
    }

    private static Format toFormat(final Object format) {
        if (format instanceof Format) {
            return (Format) format;
        }
        if (format instanceof String && ((String) format).length() > 0) {
            try {
                return new SimpleDateFormat((String) format);
            } catch (final IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /** The number of the text, or null when it is none. */
    public static DataValue createNumber(final Object value) {
        if (value instanceof Number) {
            return new NumericValue(((Number) value).doubleValue());
        }
        if (value == null) {
            return null;
        }
        try {
            return new NumericValue(Double.parseDouble(value.toString().trim()));
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    public static DataValue createString(final String value) {
        return new StringValue(value);
    }

    /**
     * A number.
     */
    public static class NumericValue extends DataValue {

        private Double mValue;

        public NumericValue(final double value) {
            mValue = Double.valueOf(value);
        }

        public NumericValue(final Number value) {
            mValue = Double.valueOf(value.doubleValue());
        }

        public Object getValue() {
            return mValue;
        }

        public void setValue(final String text) throws ParseException {
            try {
                mValue = Double.valueOf(text.trim());
            } catch (final NumberFormatException e) {
                throw new ParseException(text, 0);
            }
        }

        public double toDouble() {
            return mValue.doubleValue();
        }

        public String format(final NumberFormat numberFormat) {
            return numberFormat.format(mValue.doubleValue());
        }

        /** The number with the digits it needs, in the English notation VizML keeps. */
        public String format() {
            final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(15);
            return nf.format(mValue.doubleValue());
        }
    }

    /**
     * A date, with the format it is read and shown in.
     */
    public static class DateValue extends DataValue {

        private Date mValue;
        private final Format mFormat;

        public DateValue(final Date value, final Format format) {
            mValue = value;
            mFormat = (format != null) ? format : new SimpleDateFormat();
        }

        /** @throws IllegalArgumentException when the text is no date of the format */
        public DateValue(final String value, final Format format) {
            mFormat = (format != null) ? format : new SimpleDateFormat();
            try {
                mValue = (Date) mFormat.parseObject(value);
            } catch (final ParseException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        /** The date of the milliseconds. */
        public DateValue(final long millis, final Format format) {
            this(new Date(millis), format);
        }

        public DateValue(final String value, final String pattern) {
            this(value, new SimpleDateFormat(pattern));
        }

        public Object getValue() {
            return mValue;
        }

        public void setValue(final String text) throws ParseException {
            mValue = (Date) mFormat.parseObject(text);
        }

        public double toDouble() {
            return mValue.getTime();
        }

        public String format() {
            return mFormat.format(mValue);
        }

        public Format getDateFormat() {
            return mFormat;
        }

        /** Another date in this value's format. */
        public String formatDate(final Date date) {
            return mFormat.format(date);
        }
    }

    /**
     * A string.
     */
    public static class StringValue extends DataValue {

        private String mValue;

        public StringValue(final String value) {
            mValue = (value != null) ? value : "";
        }

        public Object getValue() {
            return mValue;
        }

        public void setValue(final String text) {
            mValue = (text != null) ? text : "";
        }

        public double toDouble() {
            final DataValue n = createNumber(mValue);
            return (n != null) ? n.toDouble() : Double.NaN;
        }

        public String format() {
            return mValue;
        }
    }
}
