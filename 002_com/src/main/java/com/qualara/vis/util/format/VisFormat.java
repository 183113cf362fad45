package com.qualara.vis.util.format;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for chart value formats: it converts doubles to text, merges compatible formats and
 * carries an optional prefix and suffix.
 */
public abstract class VisFormat extends Format {

    /**
     * Returns the non-null argument when the other is null, and null when both are; only when both
     * are present does it call f1.merge.
     */
    public static final VisFormat merge(VisFormat f1, VisFormat f2)
        throws IncompatibleDomainException
    {
        if (f1 == null) {
            return f2;
        }
        if (f2 == null) {
            return f1;
        }
        return f1.merge(f2);
    }

    public static VisFormat getStringInstance(Map sm, Locale locale) {
        VisStringFormat vsf = new VisStringFormat(locale);
        vsf.setMap(sm);
        return vsf;
    }

    public static VisStringFormat getDefaultString(Locale locale) {
        return new VisStringFormat(locale);
    }

    public static VisNumberFormat getDefaultNumber(Locale locale) {
        return new VisNumberFormat(locale);
    }

    /**
     * Returns whether or not the two {@link VisFormat}s are compatible for
     * merging.
     *
     * @param f0 The first VisFormat.
     * @param f1 The second VisFormat.
     *
     * @return <code>true</code> if the format have compatible types;
     * <code>false</code> otherwise.
     */
    private static boolean areFormatsCompatible(
        VisFormat f0, VisFormat f1) {
        // False only if both are not null and the types do not match
        if (f0 != null && f1 != null) {
            // Two formats are compatible when their domain types match; a null format is
            // compatible with anything.
            return f0.getType().equals(f1.getType());
        }
        return true;
    }

    /**
     * Checks whether the two formats are mutually compatible, throwing an
     * exception if they are not.
     *
     * @param f0 The first VisFormat.
     * @param f1 The second VisFormat.
     * @param formatterProperty The name of the formatter property.
     * @param fieldName The name of the field.
     *
     * @throws IncompatibleDomainException then the two VisFormats are not
     * compatible.
     */
    public static void checkFormatsCompatible(VisFormat f0, VisFormat f1,
        String formatterProperty, String fieldName)
        throws IncompatibleDomainException {
        // Throws only when both formats are non-null, so f0.getType() and f1.getType() are never
        // called on null here.
        if (!areFormatsCompatible(f1, f0)) {
            throw new IncompatibleDomainException(formatterProperty,
                fieldName, f0.getType(), f1.getType());
        }
    }

    public static VisFormat makeDefaultDate(DateBaseSynchronization dbs,
        Locale locale) {
        return new VisDateFormat(dbs, locale);
    }

    /**
     * Merges two string affixes.
     *
     * @param first The first string to merge; may be <code>null</code>.
     * @param second The second string to merge; may be <code>null</code>.
     *
     * @return The string merge of <code>first</code> and <code>second</code>.
     * If one of the affixes is <code>null</code>, the other is returned. If the
     * two affixes are the same, that value is returned; if they are different,
     * an empty string is returned.
     */
    static String mergeAffix(String first, String second) {
        if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        } else if (first.equals(second)) {
            return first;
        } else {
            // When both affixes are set but differ, neither one is kept.
            return "";
        }
    }

    /** The {@link VisFormat} domain type. */
    private final IncompatibleDomainException.Type type;

    /** The format locale; the default locale if none was given. */
    private final Locale locale;

    /** The format prefix, if not <code>null</code>. */
    private String prefix = null;

    /** The format suffix, if not <code>null</code>. */
    private String suffix = null;

    /**
     * Constructs a <code>VisFormat</code>.
     *
     * @param type The {@link VisFormat} domain type.
     * @param locale The format locale.
     */
    protected VisFormat(IncompatibleDomainException.Type type,
    Locale locale) {
        this.type = type;
        // Every format ends up with a non-null locale.
        this.locale = (locale == null) ? Locale.getDefault() : locale;
    }

    /**
     * Subclasses that have a canonical date formatter override this; the base version always
     * throws.
     */
    public DateFormat getCanonicalFormatter() {
        throw new UnsupportedOperationException(
            "No canonical formatter available in class " + this.getClass());
    }

    /**
     * Returns the format's locale.
     *
     * @return The format's locale; this will be the default locale if none
     * was given.
     */
    public Locale getLocale() {
	    return locale;
    }

    /**
     * Returns the format's pattern.
     *
     * @return The format's pattern, or <code>null</code> if it does not use
     * patterns.
     */
    public String getPattern() {
        return null;
    }

    /**
     * Returns the domain type of the format.
     *
     * @return The domain type of the format.
     */
    public IncompatibleDomainException.Type getType() {
        return this.type;
    }

    /**
     * Gets the units for formatter subclasses that consider this to be
     * meaningful.
     *
     * @return <code>null</code>, unless overridden by subclasses.
     */
    public String getUnits() {
        return null;
    }

    /**
     * Null becomes "???". Numbers go through format(double), Formatable values format themselves
     * with a Format of this locale, and any other object is appended as its toString text.
     */
    public StringBuffer format(Object object, StringBuffer result,
            FieldPosition pos) {
        if (object == null) {
            result.append("???");
        } else if (object instanceof Number) {
            result.append(this.format(((Number)object).doubleValue()));
        } else if (object instanceof Formatable) {
            result.append(((Formatable)object).format(new com.qualara.vis.util.format.Format(getLocale())));
        } else {
            result.append(object.toString());
        }
        return result;
    }

    /**
     * Gets the prefix the format was constructed with.
     *
     * @return The prefix the format was constructed with, or the empty string
     * if none.
     */
    String getPrefix() {
        return prefix == null ? "" : prefix;
    }

    /**
     * Sets the prefix to prepend to formatted values.
     *
     * @param prefix The new prefix for formatted values; <code>null</code> to
     * omit a prefix.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Gets the raw prefix string.
     *
     * @return The raw prefix string, or <code>null</code> if no prefix has been
     * set.
     */
    String getRawPrefix() {
        return this.prefix;
    }

    /**
     * Gets the raw suffix string.
     *
     * @return The raw suffix string, or <code>null</code> if no suffix has been
     * set.
     */
    String getRawSuffix() {
        return this.suffix;
    }

    /**
     * Gets the suffix the format was constructed with.
     *
     * @return The suffix the format was constructed with, or the empty string
     * if none.
     */
    String getSuffix() {
        return suffix == null ? "" : suffix;
    }

    /**
     * Sets the suffix to append to formatted values.
     *
     * @param suffix The new suffix for formatted values; <code>null</code> to
     * omit a suffix.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Merges this format with the provided format.
     *
     * @param otherFormat The format to merge into this one.
     *
     * @return A <code>VisFormat</code> that is the merge of the two provided.
     *
     * @throws IncompatibleDomainException if the formats cannot be merged.
     */
    protected abstract VisFormat merge(VisFormat otherFormat)
            throws IncompatibleDomainException;

    /**
     * Copies the fields in otherFormat which are required in this format to
     * successfully merge.
     * <p>
     * This method is called by <code>VisFormat</code>s that copy the properties
     * of another <code>VisFormat</code> of the same type. The <code>get..</code>
     * methods of <code>otherFormat</code> are called to obtain the required
     * values. <code>set..</code> methods of this object are called to set these
     * values.
     *
     * @param otherFormat A <code>VisFormat</code> which is of the same type as
     * <code>this</code> and which has required values of the same type, such as
     * scale.
     */
    public void copyRequiredFields(VisFormat otherFormat) {
    }

    /**
     * To be called before displaying data with this <code>VisFormat</code>.
     * <code>setRange</code> provides a hint about how many digits will be
     * required to display the format. For example, <code>setRange</code> could
     * be called on a format which to inform it that values over ten million will
     * be formatted; this information could change a number format to use of
     * scientific notation where normally it would not.
     *
     * @param range The range of data values to be formatted.
     */
    public abstract void setRange(Range range);

    /**
     * To be called before displaying data with this <code>VisFormat</code>.
     * <code>setLeastDigits</code> provides a hint about how many digits after
     * the decimal point will be required to display the format. For example,
     * <code>setLeastDigits</code> could be called on a format which to inform it
     * that three digits are required after the decimal point. The format may add
     * more digits at its discretion; a date format which fails to display the
     * lowest specified field of time should generally show more digits to
     * distinguish times which differ only in that unshown field.
     *
     * @param rangeLeastDigits The number of digits to the right of the decimal
     * point in numeric output.
     * @param caseIndependent Whether the digits should be specified regardless
     * of the {@link com.qualara.vis.HasMaximumFractionDigits}.
     */
    public abstract void setLeastDigits(int rangeLeastDigits,
            boolean caseIndependent);

    public abstract String format(double value);

    /**
     * Only subclasses that handle dates override this; the base version always throws.
     */
    public double dateToDouble(Date date) {
        throw new UnsupportedOperationException(
            "Cannot convert a date in class: " + this.getClass());
    }

    public abstract double toDouble(String string)
            throws VisualizationException;

}
