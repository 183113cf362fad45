package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.ElapsedTimeFormatSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.DateFormatterHelper;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

/**
 * Helper class for building Formats. The intended usage is to create a FormatBuilder to build one or more formats, and
 * then discard it after the last build operation. The FormatBuilder handles coordination between Formats derived from
 * the same base date & time formatter.
 */
public class FormatBuilder {
    
    /** The date base synch for formats created by this factory */
    private final DateBaseSynchronization dateBaseSynch;

    private final Locale locale;

    /**
     * Creates a DateBaseSynchronization to ensure consistent base dates. A null locale means the default locale.
     * 
     * @see Format
     * @see DateBaseSynchronization
     */
    public FormatBuilder(Locale locale) {
        if (locale == null) {
            // Resolved once here, so later changes to the default locale do not affect this
            // builder.
            locale = Locale.getDefault();
        }
        this.locale = locale;
        // One synchronization per builder; all date-time formats built by this instance share it
        // and so share base dates.
        dateBaseSynch = new DateBaseSynchronization();
    }

    /**
     * the date base synchronization for this factory
     * 
     * @return the date base synch for this factory
     */
    public DateBaseSynchronization getDateBaseSynch() {
        return dateBaseSynch;
    }

    /**
     * The locale for this factory
     * 
     * @return the locale for this factory
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Build a format from the specification if specification is not null.
     * 
     */
    public Format buildIfPresent(FormatSpecification spec) throws BadParameterException {
        if (spec == null) {
            return null;
        }
        if(spec instanceof NumberFormatSpecification) {
            return new Format((NumberFormatSpecification) spec, locale);
        } else if (spec instanceof StringFormatSpecification) {
            return new Format((StringFormatSpecification) spec, locale);           
        } else if (spec instanceof DateTimeFormatSpecification) {
            // Only date-time formats receive the shared synchronization; elapsed-time formats do
            // not.
            return new Format((DateTimeFormatSpecification) spec, locale, dateBaseSynch);                   
        } else if (spec instanceof ElapsedTimeFormatSpecification) {
            return new Format((ElapsedTimeFormatSpecification) spec, locale);
        } else if (spec.getClass() == FormatSpecification.class) {
            // The plain form, which current VizML and converted older documents hold
            DateTimeType base = spec.getBaseFormat();
            return (base != null && base != DateTimeType.ELAPSEDTIME)
                ? new Format(spec, locale, dateBaseSynch, null) : new Format(spec, locale, null);
        }
        // An unknown subtype is a programming error, so it throws an unchecked exception rather
        // than BadParameterException.
        throw new IllegalArgumentException("Format spec type" + spec.getId());
    }

    /**
     * Create a default DateTime format from a date type data format string
     * 
     * @param inputFormat
     *            date format such as "yyyy/mm/dd"
     * @return the Format
     */
    private Format makeDefaultDateTime(String inputFormat) {
        DateTimeFormatSpecification spec = new DateTimeFormatSpecification();
        spec.setBaseFormat(DateFormatterHelper.makeBaseFormat(inputFormat));                    
        return new Format(spec, locale, dateBaseSynch);
    }

    /**
     * Create a default string format
     * 
     * @return the Format
     */
    private Format makeDefaultString() {
        try {
            return buildIfPresent(new StringFormatSpecification());
        } catch (BadParameterException e) {
            // A default specification carries no user parameters, so failure here means an
            // internal inconsistency and it is rethrown unchecked.
            throw new IllegalStateException("Default formatter should not fail");
        }
    }

    /**
     * Create a default numeric format
     * 
     * @return the Format
     */
    private Format makeDefaultNumber() {
        try {
            return buildIfPresent(new NumberFormatSpecification());
        } catch (BadParameterException e) {
            throw new IllegalStateException("Default formatter should not fail");
        }
    }

    // This is the 'typeless' formatter, as it does not use the datatype of the field
    public Format makeDefaultFormat(String dateFormat, boolean categorical) throws VisualizationException {
        // A date format takes precedence over the categorical flag; numeric is the fallback when
        // neither applies.
        if (dateFormat != null) {
            return makeDefaultDateTime(dateFormat);
        } else if (categorical) {
            return makeDefaultString();
        }
        return makeDefaultNumber();
    }

}
