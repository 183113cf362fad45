package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.List;

/**
 * <code>TransparencyAestheticSpecification</code>
 */
public class TransparencyAestheticSpecification extends AffectableAestheticSpecification
{
    /**
     * Default constructor
     */
    public TransparencyAestheticSpecification()
    {
        this(null, null);
    }

    public TransparencyAestheticSpecification(VariableSpecification var)
    {
        this(var, null);
    }

    /**
     * Transparency extends AffectableAestheticSpecification, so it inherits that base class's
     * handling.
     */
    public TransparencyAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("transparency", var, spec);
    }

    public Double getHigh()
    {
        // The getters do no range checks; only the setters validate values.
        return getAttributeAsDouble("high");
    }

    public Double getLow()
    {
        return getAttributeAsDouble("low");
    }

    public Double getMissing()
    {
    	return getAttributeAsDouble("missing");
    }

    /**
     * No 0 to 1 check is made here, unlike setHigh and setLow.
     */
    public void setMissing(Double v)
    {
        setAttribute("missing", v);
    }

    /**
     * Set the transparency value at the high end of the range.
     *
     * @param maxValue <code>Double</code> value between 0.0 and 1.0.
     * @throws SpecificationException if value outside of constraints (0 to 1)
     */
    public void setHigh(Double maxValue) throws SpecificationException
    {
        // Validation runs before storing, so a rejected value never reaches the attribute; for
        // example, 1.5 throws.
        testZeroToOneRange(maxValue, "setHigh", "maxValue");
        setAttribute("high", maxValue);
    }

    /**
     * Set the transparency value at the low end of the range.
     *
     * @param minValue <code>Double</code> value between 0.0 and 1.0.
     * @throws SpecificationException if value outside of constraints (0 to 1)
     */
    public void setLow(Double minValue) throws SpecificationException
    {
        // Same 0 to 1 check as setHigh; the method and parameter names feed the exception message.
        testZeroToOneRange(minValue, "setLow", "minValue");
        setAttribute("low", minValue);
    }

    /**
     * Add to the mapping between a data value (category) and a transparency value.
     *
     * @param aestheticMappingSpec <code>DoubleMappingSpecification</code> to add to
     *                             a collection of all transparency mappings.
     */
    public void addAestheticMapping(DoubleMappingSpecification aestheticMappingSpec)
    {
        add(aestheticMappingSpec);
    }

    /**
     * Enumerate the mapping between a data value (category) and transparency
     * @return <code>DoubleMappingSpecification[]</code> array of one or more transparency mappings
     */
    public DoubleMappingSpecification[] getAestheticMappings()
    {
        // Returns an empty array when no DoubleMappingSpecification children exist.
        List children = getMatchingChildren(DoubleMappingSpecification.class);
        return (DoubleMappingSpecification[]) children.toArray(new DoubleMappingSpecification[children.size()]);
    }
}
