package com.qualara.vis.specification.format;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;

/**
 * Provides for prefixing, suffixing and scaling of displayed numbers.
 *
 * NOTE: used only in NumberFormatSpecification.  Note also
 * that this is NOT a subclass of FormatSpecification.
 */
public class UnitRuleSpecification extends AbstractSpecification
{
    /** Factor attribute.  Proxy for attribute name.  *****DO NOT CHANGE*****--In sync with DTD */
    private final static String FACTOR = "factor";
    /** Prefix attribute.  Proxy for attribute name.  *****DO NOT CHANGE*****--In sync with DTD */
    private final static String PREFIX = "prefix";
    /** Suffix attribute.  Proxy for attribute name.  *****DO NOT CHANGE*****--In sync with DTD */
    private final static String SUFFIX = "suffix";

    /**
     * Constructor. Sets defaults.
     */
    public UnitRuleSpecification()
    {
        // The default factor is 1 with no prefix or suffix, so a default rule leaves the displayed
        // number unchanged.
        this(new Double(1), null, null);
    }

    /**
     * Constructor.
     * @param factor
     * @param prefix
     * @param suffix
     */
    public UnitRuleSpecification(Double factor, String prefix, String suffix)
    {
        // The constructor goes through the checking setter, so an invalid factor such as 0 fails
        // on construction.
        setFactor(factor);
        setPrefix(prefix);
        setSuffix(suffix);
    }
    
    /**
     * Sets the factor attribute.  This is the factor (non-zero)
     * to multiply by prior to display.
     * To display in millions, use a factor of 1e-6 and append 'M'.
     *
     * Valid if null or finite and strictly positive.
     *
     * @param factor
     * @throws SpecificationException
     */
    public void setFactor(Double factor) throws SpecificationException
    {
        // Null is allowed and clears the attribute. Example: 1e-6 with suffix "M" shows 2500000 as
        // 2.5M, while 0, negatives, NaN and infinities are refused.
        if ((factor != null) && (factor.isNaN() || factor.isInfinite() || factor.doubleValue() <= 0))
        {
            throw new SpecificationException("A UnitRuleSpecification factor must be strictly positive, was:" + factor);
        }

        setAttribute(FACTOR, factor);
    }

    /**
     * Sets the prefix attribute.  The text to be displayed prior to the value.
     * Allows for values such as $ to be displayed.
     *
     * Optional.
     *
     * @param prefix
     */
    public void setPrefix(String prefix)
    {
        setAttribute(PREFIX, prefix);
    }

    /**
     * Sets the suffix attribute.  Allows for values such as K to be appended.
     *
     * Optional.
     *
     * @param suffix
     */
    public void setSuffix(String suffix)
    {
        setAttribute(SUFFIX, suffix);
    }

    /**
     * Gets the factor attribute.
     *
     * @return Double
     */
    public Double getFactor()
    {
        return getAttributeAsDouble(FACTOR);
    }

    /**
     * Gets the prefix attribute.
     *
     * @return String
     */
    public String getPrefix()
    {
        return getAttributeAsString(PREFIX);
    }

    /**
     * Gets the suffix attribute.
     *
     * @return String
     */
    public String getSuffix()
    {
        return getAttributeAsString(SUFFIX);
    }
}
