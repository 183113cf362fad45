package com.qualara.vis.specification.data;

import java.util.Collections;

/**
 * A SourceVariableSpecification specifies which source variable to use as 'model'
 * for the resulting variable specification.
 *
 */
public class SourceVariableSpecification extends VariableSpecification {

    private static final String SOURCENAME = "sourceName";
    private static final String INPUTDATEFORMATPATTERN = "inputDateFormatPattern";
    private static final String INPUTTIMEZONE = "inputTimeZone";
    private static final String ORIGINALSOURCENAME = "originalSourceName";

    
    /**
     * Creates a SourceVariableSpecification
     */
    public SourceVariableSpecification() {
        // Both values start null; setAttribute is called with null for each.
        this(null, null);
    }

    /**
     * Creates a source variable
     * @param sourceName The name of the source
     * @param source the data source
     */
    public SourceVariableSpecification(String sourceName, DataSpecification source) {
        // A source variable has no declared reference attributes.
        super(Collections.emptyList());
        setSourceName(sourceName);
        setSource(source);
    }

    /**
     * Sets the source name for this specification
     * @param id
     */
    public void setSourceName(String id) {
        setAttribute(SOURCENAME, id);
    }

    /**
     * Creates a new Source variable and allow for the specification of categorical
     * @param sourceName
     * @param source
     * @param categorical
     */
    public SourceVariableSpecification(String sourceName, DataSpecification source, boolean categorical) {
        // Runs the two-argument constructor first so the source name and source are stored before
        // categorical.
        this(sourceName, source);
        setCategorical(categorical);
    }

    /**Returns the input date format pattern (if necessary)
     * @return A Java SDF date format pattern string
     */
    public String getInputDateFormatPattern() {
        return getAttributeAsString(INPUTDATEFORMATPATTERN);
    }

    /**
     * Returns the input time zone (if necessary) which describes the time zone of the input date
     * as a string
     * @return A time zone as a string
     */
    public String getInputTimeZone() {
        return getAttributeAsString(INPUTTIMEZONE);
    }

    /**
     * Returns the source name of the variable
     * @return The source name of the variable
     */
    public String getSourceName() {
        return getAttributeAsString(SOURCENAME);
    }

    /**
     * Returns the name the source had before it was renamed, or null if it was not renamed
     * @return The original source name of the variable
     */
    public String getOriginalSourceName() {
        return getAttributeAsString(ORIGINALSOURCENAME);
    }

    /**
     * Sets the name the source had before it was renamed
     * @param name
     */
    public void setOriginalSourceName(String name) {
        setAttribute(ORIGINALSOURCENAME, name);
    }

    /**
     * Sets the date pattern to interpret dates or date times as
     * @param pattern
     */
    public void setInputDateFormatPattern(String pattern) {
        setAttribute(INPUTDATEFORMATPATTERN, pattern);
    }

    /**
     * Sets the input time zone
     * @param inputTimeZone
     */
    public void setInputTimeZone(String inputTimeZone) {
        setAttribute(INPUTTIMEZONE, inputTimeZone);
    }

}
