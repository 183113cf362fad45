package com.qualara.vis.specification.format;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;

import java.util.Date;
import java.util.List;

/**
 * Display format of a variable: the settings for numbers, dates, elapsed times and strings are
 * all held here, and the subclasses name which kind of value a format is for.
 */
public class FormatSpecification extends AbstractSpecification
{
    /** Prefix attribute.  Proxy for attribute name */
    private final static String PREFIX = "prefix";
    /** Suffix attribute.  Proxy for attribute name */
    private final static String SUFFIX = "suffix";
    /** Hidden attribute.  Proxy for attribute name */
    private final static String HIDDEN_SEPARATOR = "hiddenseparator";

    /**
     * Constructor. 
     */
    public FormatSpecification()
    {
        // Format specifications are nested inside variables and carry no identity, so the
        // inherited "id" attribute is dropped and never written.
        removeAttribute("id");
    }
    
    /**
     * Gets the prefix string.
     * A prefix is a string put in front of the formatted value of a variable.
     * For example, 'EUR -'.  Optional.
     * @return String
     */
    public String getPrefix()
    {
        return getAttributeAsString(PREFIX);
    }

    /**
     * Gets the suffix string.
     * A suffix is a string put behind the formatted value of a variable.
     * For example, 'Jr.'  Optional.
     * @return String
     */
    public String getSuffix()
    {
        return getAttributeAsString(SUFFIX);
    }
    
    /**
     * Sets the prefix string.  See getPrefix() for more information.
     * @param prefix
     */
    public void setPrefix(String prefix)
    {
        setAttribute(PREFIX, prefix);
    }
    
    /**
     * Sets the suffix string.  See getSuffix() for more information.
     * @param suffix
     */
    public void setSuffix(String suffix)
    {
        setAttribute(SUFFIX, suffix);
    }

    /**
     * Gets the child AffixSpecifications matching this specification.
     * @return AffixSpecifications.
     */
    public AffixSpecification[] getAffixes()
    {
        // Only AffixSpecification children are returned; other children such as relabelings or
        // unit rules are left out.
        List children = getMatchingChildren(AffixSpecification.class);
        // A presized array keeps the runtime type AffixSpecification[] so the cast succeeds; with
        // no affixes the result is an empty array, not null.
        return (AffixSpecification[]) children.toArray(new AffixSpecification[children.size()]);
    }
    
    /**
     * Adds a child AffixSpecification to this specification.
     * @param affix
     */
    public void addAffix(AffixSpecification affix)
    {
        add(affix);
    }

    /**
     * Gets the hiddenSeparator attribute.  This value
     * controls whether or not thousands separators are depicted
     * in the division box form.  Default is false, i.e. separators are 
     * shown.
     * Optional.
     * @return Hidden separator attribute.
     */
    public Boolean getHiddenSeparator()
    {
        // Null means unset; callers treat that as the default, where separators are shown.
        return getAttributeAsBoolean(HIDDEN_SEPARATOR);
    }
    
    /**
     * Sets the hiddenSeparator attribute.  See getHiddenSeparator()
     * for more information.
     * @param setAttribute
     */
    public void setHiddenSeparator(Boolean setAttribute)
    {
        // Passing null clears the attribute and restores the default.
        setAttribute(HIDDEN_SEPARATOR, setAttribute);
    }

    /** separatorCharacters attribute. Proxy for attribute name */
    private final static String SEPARATOR_CHARACTERS = "separatorCharacters";
    /** mdyOrder attribute. Proxy for attribute name */
    private final static String MDY_ORDER = "mdyOrder";
    /** tryStringsAsNumbers attribute. Proxy for attribute name */
    private final static String TRY_STRINGS_AS_NUMBERS = "tryStringsAsNumbers";
    /** padTime attribute. Proxy for attribute name */
    private final static String PAD_TIME = "padTime";
    /** pattern attribute. Proxy for attribute name */
    private final static String PATTERN = "pattern";
    /** startTime attribute. Proxy for attribute name */
    private final static String START_TIME = "startTime";

    /**
     * Sets the separator characters: the decimal separator, the grouping separator, the date
     * separator and the time separator, in that order; for example ".,/:".
     * @param separators
     */
    public void setSeparaterCharacters(String separators)
    {
        setAttribute(SEPARATOR_CHARACTERS, separators);
    }

    /**
     * Sets the order in which the day, month and year of a date are shown.
     * @param order
     */
    public void setMdyOrder(MdyOrderType order)
    {
        setAttribute(MDY_ORDER, order);
    }

    /**
     * Whether string values that read as numbers are ordered and formatted as numbers. Null when
     * not set.
     * @return Boolean
     */
    public Boolean isTryStringsAsNumbers()
    {
        return getAttributeAsBoolean(TRY_STRINGS_AS_NUMBERS);
    }

    public void setTryStringsAsNumbers(Boolean tryStringsAsNumbers)
    {
        setAttribute(TRY_STRINGS_AS_NUMBERS, tryStringsAsNumbers);
    }

    /**
     * Whether the hours, minutes and seconds of an elapsed time are padded to two digits. Null
     * when not set.
     * @return Boolean
     */
    public Boolean getPadTime()
    {
        return getAttributeAsBoolean(PAD_TIME);
    }

    /**
     * The pattern an elapsed time is shown with, or null for the default.
     * @return String
     */
    public String getPattern()
    {
        return getAttributeAsString(PATTERN);
    }

    /**
     * The time elapsed times are counted from, or null for the start of the epoch.
     * @return Date
     */
    public Date getStartTime()
    {
        return getAttributeAsDate(START_TIME);
    }

    // ----- formatting of elapsed times and dates -----

    private static final String DAYPADDING = "dayPadding";
    private static final String HOURPADDING = "hourPadding";
    private static final String MINUTEPADDING = "minutePadding";
    protected static final String SECONDPADDING = "secondPadding";
    protected static final String SHOWERA = "showEra";
    private static final String SHOWYEAR = "showYear";
    private static final String SHOWDAY = "showDay";
    private static final String SHOWHOUR = "showHour";
    private static final String SHOWMINUTE = "showMinute";
    private static final String SHOWSECOND = "showSecond";
    private static final String SHOWMILLIS = "showMillis";
    /**
     * Holds a DateTimeType value; the getter converts it back through the enumerated lookup.
     */
    private static final String BASEFORMAT = "baseFormat";

    public DateTimeType getBaseFormat() {
        return getAttributeAsEnumerated(BASEFORMAT, DateTimeType.class);
    }

    public void setBaseFormat(DateTimeType dateTime) {
        setAttribute(BASEFORMAT, dateTime);
    }

    public Boolean getDayPadding() {
        return getAttributeAsBoolean(DAYPADDING);
    }

    public void setDayPadding(Boolean padding) {
        setAttribute(DAYPADDING, padding);
    }

    public Boolean getHourPadding() {
        return getAttributeAsBoolean(HOURPADDING);
    }

    public void setHourPadding(Boolean padding) {
        setAttribute(HOURPADDING, padding);
    }

    public Boolean getMinutePadding() {
        return getAttributeAsBoolean(MINUTEPADDING);
    }

    public void setMinutePadding(Boolean padding) {
        setAttribute(MINUTEPADDING, padding);
    }

    public Boolean getSecondPadding() {
        return getAttributeAsBoolean(SECONDPADDING);
    }

    public Boolean getShowDay() {
        return getAttributeAsBoolean(SHOWDAY);
    }

    public void setShowDay(Boolean showDay) {
        setAttribute(SHOWDAY, showDay);
    }

    public Boolean getShowHour() {
        return getAttributeAsBoolean(SHOWHOUR);
    }

    public void setShowHour(Boolean showHour) {
        setAttribute(SHOWHOUR, showHour);
    }

    /**
     * Boolean getters return null when an attribute was never set, so callers must tell unset
     * apart from false.
     */
    public Boolean getShowMillis() {
        return getAttributeAsBoolean(SHOWMILLIS);
    }

    public void setShowMillis(Boolean showMillis) {
        setAttribute(SHOWMILLIS, showMillis);
    }

    public Boolean getShowMinute() {
        return getAttributeAsBoolean(SHOWMINUTE);
    }

    public void setShowMinute(Boolean showMinutes) {
        setAttribute(SHOWMINUTE, showMinutes);
    }

    public Boolean getShowSecond() {
        return getAttributeAsBoolean(SHOWSECOND);
    }

    public void setShowSecond(Boolean showSeconds) {
        setAttribute(SHOWSECOND, showSeconds);
    }

    public Boolean getShowYear() {
        return getAttributeAsBoolean(SHOWYEAR);
    }

    public void setShowYear(Boolean showYear) {
        setAttribute(SHOWYEAR, showYear);
    }

    // ----- formatting of dates -----

    private static final String DAYOFMONTHPADDING = "dayOfMonthPadding";
    private static final String WEEKPADDING = "weekPadding";
    private static final String DAYOFWEEKABBREVIATION = "dayOfWeekAbbreviation";
    private static final String DAYTYPE = "dayType";
    private static final String HOURFORMAT = "hourFormat";
    private static final String MONTHFORMAT = "monthFormat";
    private static final String QUARTERPREFIX = "quarterPrefix";
    private static final String QUARTERSUFFIX = "quarterSuffix";
    private static final String WEEKSUFFIX = "weekSuffix";
    private static final String YEARABBREVIATION = "yearAbbreviation";
    private static final String SHOWQUARTER = "showQuarter";
    private static final String SHOWMONTH = "showMonth";
    private static final String SHOWWEEK = "showWeek";
    private static final String SHOWDAYOFWEEK = "showDayOfWeek";

    /**
     * Getter only; no setter for day-of-month padding here, so this attribute can only come from
     * parsed input.
     */
    public Boolean getDayOfMonthPadding() {
        return getAttributeAsBoolean(DAYOFMONTHPADDING);
    }

    public Boolean getDayOfWeekAbbreviation() {
        return getAttributeAsBoolean(DAYOFWEEKABBREVIATION);
    }

    public DayRepresentationType getDayType() {
        return getAttributeAsEnumerated(DAYTYPE, DayRepresentationType.class);
    }

    public HourRepresentationType getHourFormat() {
        return getAttributeAsEnumerated(HOURFORMAT, HourRepresentationType.class);
    }

    /**
     * Backed by the monthFormat attribute; the accessor name differs from the XML name.
     */
    public MonthRepresentationType getMonth() {
        return getAttributeAsEnumerated(MONTHFORMAT, MonthRepresentationType.class);
    }

    public String getQuarterPrefix() {
        return getAttributeAsString(QUARTERPREFIX);
    }

    public String getQuarterSuffix() {
        return getAttributeAsString(QUARTERSUFFIX);
    }

    public String getWeekSuffix() {
        return getAttributeAsString(WEEKSUFFIX);
    }

    public Boolean getShowDayOfWeek() {
        return getAttributeAsBoolean(SHOWDAYOFWEEK);
    }

    /**
     * SHOWERA and SECONDPADDING are declared protected in the parent so this class can read and
     * write them.
     */
    public Boolean getShowEra() {
        return getAttributeAsBoolean(SHOWERA);
    }

    public Boolean getShowMonth() {
        return getAttributeAsBoolean(SHOWMONTH);
    }

    public Boolean getShowQuarter() {
        return getAttributeAsBoolean(SHOWQUARTER);
    }

    public Boolean getShowWeek() {
        return getAttributeAsBoolean(SHOWWEEK);
    }

    public Boolean getWeekPadding() {
        return getAttributeAsBoolean(WEEKPADDING);
    }

    public Boolean getYearAbbreviation() {
        return getAttributeAsBoolean(YEARABBREVIATION);
    }

    public void setDayOfWeekAbbreviation(Boolean abbreviation) {
        setAttribute(DAYOFWEEKABBREVIATION, abbreviation);
    }

    public void setDayType(DayRepresentationType dayRepresentation) {
        setAttribute(DAYTYPE, dayRepresentation);
    }

    public void setHourFormat(HourRepresentationType hourRepresentation) {
        setAttribute(HOURFORMAT, hourRepresentation);
    }

    public void setMonth(MonthRepresentationType monthRepresentation) {
        setAttribute(MONTHFORMAT, monthRepresentation);
    }

    public void setQuarterPrefix(String prefix) {
        setAttribute(QUARTERPREFIX, prefix);
    }

    public void setQuarterSuffix(String suffix) {
        setAttribute(QUARTERSUFFIX, suffix);
    }

    public void setWeekSuffix(String suffix) {
        setAttribute(WEEKSUFFIX, suffix);
    }

    /**
     * The setter lives here while the getter is in the parent; both use the same attribute name.
     */
    public void setSecondPadding(Boolean padding) {
        setAttribute(SECONDPADDING, padding);
    }

    public void setShowDayOfWeek(Boolean b) {
        setAttribute(SHOWDAYOFWEEK, b);
    }

    public void setShowEra(Boolean showEra) {
        setAttribute(SHOWERA, showEra);
    }

    public void setShowMonth(Boolean showMonth) {
        setAttribute(SHOWMONTH, showMonth);
    }

    public void setShowQuarter(Boolean showQuarters) {
        setAttribute(SHOWQUARTER, showQuarters);
    }

    public void setShowWeek(Boolean showWeek) {
        setAttribute(SHOWWEEK, showWeek);
    }

    public void setWeekPadding(Boolean padding) {
        setAttribute(WEEKPADDING, padding);
    }

    public void setYearAbbreviation(Boolean abbreviation) {
        setAttribute(YEARABBREVIATION, abbreviation);
    }

    // ----- formatting of numbers -----

    /** minimumIntegerDigits attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String MINIMUM_INTEGER_DIGITS_ATTRIBUTE = "minimumIntegerDigits";
    /** maximumIntegerDigits attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String MAXIMUM_INTEGER_DIGITS_ATTRIBUTE = "maximumIntegerDigits";
    /** minimumFractionDigits attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String MINIMUM_FRACTION_DIGITS_ATTRIBUTE = "minimumFractionDigits";
    /** maximumFractionDigits attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String MAXIMUM_FRACTION_DIGITS_ATTRIBUTE = "maximumFractionDigits";
    /** negativesInParentheses attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String NEGATIVES_IN_PARENTHESES_ATTRIBUTE = "negativesInParentheses";
    /** negativesOutside attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String NEGATIVES_OUTSIDE_ATTRIBUTE = "negativesOutside";
    /** scalingFactor attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String SCALING_FACTOR_ATTRIBUTE = "scalingFactor";
    /** scientific attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String USE_SCIENTIFIC_ATTRIBUTE = "scientific";
    /** hideNegatives attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String HIDE_NEGATIVES_ATTRIBUTE = "hideNegatives";
    /** useGrouping attribute.  Proxy for attribute name *****DO NOT CHANGE--in sync with DTD****! */
    private final static String USE_GROUPING_ATTRIBUTE = "useGrouping";
    /** errorCharacter attribute.  The character to be used when displaying a number of the incorrect size. */
    private final static String ERROR_CHARACTER = "errorCharacter";
    /** useScientificOnSmallValues attribute.  When displaying numbers less than smallValue, we can switch to scientific display. */
    private final static String ONLY_FOR_SMALL_ATTRIBUTE = "onlyForSmallValues";
    /** smallValue attribute.  The value which is considered small by this variable.  Values less than smallValue will 
     * be shown in scientific notation if useScientificOnSmallValues is true. */
    private final static String SMALL = "small";

    /**
     * Determines whether negative values should be hidden, not parenthesized or prefixed with a minus.
     * 
     * Optional.
     * 
     * @return Boolean
     */
    public Boolean getHideNegatives()
    {
        return getAttributeAsBoolean(HIDE_NEGATIVES_ATTRIBUTE);
    }

    /**
     * Sets the hideNegatives attribute.
     *
     * @param value
     */
    public void setHideNegatives(Boolean value)
    {
        setAttribute(HIDE_NEGATIVES_ATTRIBUTE, value);
    }

    /**
     * Gets the number of fraction digits.  See also getUseScientific()
     * for important information about how the two properties work together.
     * The greater of this value and minimumFractionDigits value wins.
     *
     * Optional.
     *
     * @return Integer
     */
    public Integer getMaximumFractionDigits()
    {
        return getAttributeAsInt(MAXIMUM_FRACTION_DIGITS_ATTRIBUTE);
    }


    /**
     * Sets the maximumFractionDigits attribute.  See getMaximumFractionDigits() for more
     * information.
     *
     * @param value
     */
    public void setMaximumFractionDigits(Integer value)
    {
        setMaxFractionDigits(value);
    }

    /**
     * Gets the number of integer digits.  See also getUseScientific()
     * for important information about how the two properties work together.
     * Must be >= minimumIntegerDigits.
     *
     * Optional.
     *
     * @return Integer
     */
    public Integer getMaximumIntegerDigits()
    {
        return getAttributeAsInt(MAXIMUM_INTEGER_DIGITS_ATTRIBUTE);
    }

    /**
     * Sets the maximumIntegerDigits attribute.  See getMaximumIntegerDigits() for more
     * information.
     *
     * @param value
     */
    public void setMaximumIntegerDigits(Integer value)
    {
    	// Null is allowed and clears the attribute; only negative counts are rejected. The
    	// relation to the minimum is not checked here.
    	if( value!=null && value.intValue()<0 )
    	{
        throw new SpecificationException( "MaximumIntegerDigits must be >= 0");
    	}
        setAttribute(MAXIMUM_INTEGER_DIGITS_ATTRIBUTE, value);
    }

    /**
     * Gets the number of fraction digits. See also getUseScientific()
     * for important information about how the two properties work together.  If
     * this value is less than the maximumFractionDigits, the result is that
     * zeros are appended to make the displayed value equal to this value.
     *
     * Optional.
     *
     * @return Integer
     */
    public Integer getMinimumFractionDigits()
    {
        return getAttributeAsInt(MINIMUM_FRACTION_DIGITS_ATTRIBUTE);
    }


    /**
     * Sets the minimumFractionDigits attribute.  See getMinimumFractionDigits() for more
     * information.
     *
     * @param value
     */
    public void setMinimumFractionDigits(Integer value)
    {
    	// Zero is valid and means no fraction digits are forced.
    	if( value!=null && value.intValue()<0 )
    	{
        throw new SpecificationException( "MinimumFractionDigits must be >= 0");
    	}
    	
        setAttribute(MINIMUM_FRACTION_DIGITS_ATTRIBUTE, value);
    }

    /**
     * Gets the number of integer digits that must exist, or leading
     * zeros will be added.  See also getUseScientific()
     * for important information about how the two properties work together.
     * Must be <= maximumIntegerDigits.
     *
     * Optional.
     *
     * @return Integer
     */
    public Integer getMinimumIntegerDigits()
    {
        return getAttributeAsInt(MINIMUM_INTEGER_DIGITS_ATTRIBUTE);
    }

    /**
     * Sets the minimumIntegerDigits attribute.  See getMinimumIntegerDigits() for more
     * information.
     *
     * @param value
     */
    public void setMinimumIntegerDigits(Integer value)
    {
    	// No check against the maximum happens here, so minimum 3 with maximum 2 can be stored.
    	if( value!=null && value.intValue()<0 )
    	{
        throw new SpecificationException( "MinimumIntegerDigits must be >= 0");
    	}
        setAttribute(MINIMUM_INTEGER_DIGITS_ATTRIBUTE, value);
    }

    /**
     * Determines whether negative values should be parenthesized.
     * Cannot be used with negativesOutside.
     *
     * Optional.
     *
     * @return Boolean
     */
    public Boolean getNegativesInParentheses()
    {
        return getAttributeAsBoolean(NEGATIVES_IN_PARENTHESES_ATTRIBUTE);
    }

    /**
     * Sets the negativesInParentheses attribute.
     *
     * @param value
     */
    public void setNegativesInParentheses(Boolean value)
    {
        setAttribute(NEGATIVES_IN_PARENTHESES_ATTRIBUTE, value);
    }

    /**
     * Determines whether negatives should be placed outside other annotations
     * (prefixes/suffixes.)
     * Cannot be used with negativesInParentheses.
     *
     * Optional.
     *
     * @return Boolean
     */
    public Boolean getNegativesOutside()
    {
        return getAttributeAsBoolean(NEGATIVES_OUTSIDE_ATTRIBUTE);
    }

    /**
     * Sets the negativesOutside attribute.
     *
     * @param value
     */
    public void setNegativesOutside(Boolean value)
    {
        setAttribute(NEGATIVES_OUTSIDE_ATTRIBUTE, value);
    }

    /**
     * Gets the unit rules which will be used for scaling the
     * numbers as well as adding prefixes and suffixes.
     *
     * @return UnitRuleSpecification array
     */
    public UnitRuleSpecification[] getNumberRuleSpecifications()
    {
        // The rules come back in child order; with none the array is empty.
        return getChildrenAsArray(UnitRuleSpecification.class);
    }

    /**
     * Gets the scaling factor prior to formatting.  Can be used
     * for things like switching to percent format.
     *
     * Must be finite, strictly positive.
     *
     * @return Double
     */
    public Double getScalingFactor()
    {
        return getAttributeAsDouble(SCALING_FACTOR_ATTRIBUTE);
    }

    /**
     * Sets the scalingFactor attribute.
     *
     * @param value
     */
    public void setScalingFactor(Double value)
    {
    	// NaN, infinities, zero and negatives are refused, for example 0.0 or -100.0; 100.0
    	// passes. Null clears the attribute.
    	if( value!=null && (value.isNaN() || value.isInfinite() || value.doubleValue()<=0)  )
    	{
    		throw new SpecificationException( "ScalingFactor must be a finite, strictly positive number, was " + value);
    	}
        setAttribute(SCALING_FACTOR_ATTRIBUTE, value);
    }

    /**
     * Gets the useGrouping value.
     * If false, grouping separators will not be used
     *
     * Optional.
     *
     * @return Boolean
     */
    public Boolean getUseGrouping()
    {
        return getAttributeAsBoolean(USE_GROUPING_ATTRIBUTE);
    }

    /**
     * Sets the useGrouping attribute.
     *
     * @param value
     */
    public void setUseGrouping(Boolean value)
    {
        setAttribute(USE_GROUPING_ATTRIBUTE, value);
    }

    /**
     * If true, numbers will switch to scientific notation in cases where
     * using normal notation would not correctly show the number or the error is too great.
     *
     * Optional.
     *
     * @return Boolean
     */
    public Boolean getUseScientific()
    {
        return getAttributeAsBoolean(USE_SCIENTIFIC_ATTRIBUTE);
    }

    /**
     * Sets the scientific attribute.
     *
     * @param value
     */
    public void setUseScientific(Boolean value)
    {
        setAttribute(USE_SCIENTIFIC_ATTRIBUTE, value);
    }
    
    /**
     * Adds a UnitRuleSpecification.
     * @param rule
     */
    public void addNumberRuleSpecification(UnitRuleSpecification rule)
    {
        add(rule);
    }
    
    /**
     * Set whether to use scientific notation only on small values.
     * @see #getUseScientificOnSmallValues()
     * @param useOnSmall
     */
    public void setUseScientificOnSmallValues(Boolean useOnSmall)
    {
    		// Unlike the other setters this stores any value, so nothing stops it being set while
    		// the small value is unset.
    		setAttribute(ONLY_FOR_SMALL_ATTRIBUTE, useOnSmall);
    }
    
    /**
     * Set the value under which the numbers will be considered small and 
     * shown in scientific notation.  
     * @see #getSmallValue()
     * @see #getUseScientificOnSmallValues()
     * @param smallValue should be finite, positive, non-zero nor negative.
     */
    public void setSmallValue(Double smallValue)
    {
    		// No range check is made despite the stated finite, positive rule; 0 or a negative
    		// value is stored as given.
    		setAttribute(SMALL, smallValue);
    }
    
    /**
     * Get whether to use scientific notation only on small values.
     * @return boolean, or possibly null if unset
     */
    public Boolean getUseScientificOnSmallValues()
    {
    		return getAttributeAsBoolean(ONLY_FOR_SMALL_ATTRIBUTE);
    }
    
    /**
     * Get the value under which the numbers will be considered small and 
     * shown in scientific notation.  See useScientificOnSmallValues
     * @return smallValue should be finite, positive, non-zero nor negative
     */
    public Double getSmallValue()
    {
    		return getAttributeAsDouble( SMALL );
    }

    /**
     * Sets the maximumFractionDigits attribute.  See getMaximumFractionDigits() for more
     * information.
     *
     * @param value
     */
    void setMaxFractionDigits(Integer value)
    {
    	// Package-private twin of the public setter, so classes in this package can set the
    	// maximum through the same check.
    	if( value!=null && value.intValue()<0 )
    	{
        throw new SpecificationException( "MaximumFractionDigits must be >= 0");
    	}
        setAttribute(MAXIMUM_FRACTION_DIGITS_ATTRIBUTE, value);
    }

    /**
     * String representing the character to use for display
     * if a varying number of integer digits is necessary
     * @return char value from attribute
     */
    public String getErrorCharacter()
    {
    	return getAttributeAsString(ERROR_CHARACTER);
	}

    /**
     * Sets the String that will be used for an error character
     * @param value to set
     */
	public void setErrorCharacter(String value)
	{
		// Null clears the attribute; any other value must be exactly one character, so "" and "##"
		// are both refused.
		if( (value!=null) && value.length()!=1 )
		{
		    throw new SpecificationException( "Error character must be of length 1.");
		}

		setAttribute(ERROR_CHARACTER, value);
	}

    // ----- formatting of strings -----


    /**
     * Adds a new relabeling.
     * @param relabelSpecification
     */
    public void addRelabeling(RelabelSpecification relabelSpecification)
    {
        // Relabelings are kept as ordinary children, so each added one is serialized in insertion
        // order.
        add(relabelSpecification);
    }
    
    /**
     * @return Relabeling spec array
     */
    public RelabelSpecification[] getRelabeling()
    {
        // Filters children by type; the array is empty if none were added.
        return getChildrenAsArray(RelabelSpecification.class);
    }
}
