package com.qualara.vis.specification.format;

import com.qualara.vis.exception.SpecificationException;

/**
 * Defines properties for formatting a number
 * 
 * Maximum Fraction digits is redundant with Scientific Notation.  It can override the ancestor value
 * however.
 */
public class NumberFormatSpecification extends FormatSpecification
{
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
        return (UnitRuleSpecification[]) getChildrenAsArray(UnitRuleSpecification.class);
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
}
