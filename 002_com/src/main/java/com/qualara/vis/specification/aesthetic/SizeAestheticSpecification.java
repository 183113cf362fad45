package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.util.List;

public class SizeAestheticSpecification extends AestheticSpecification implements Cycles
{
    private static final String TYPE = "type";

    public SizeAestheticSpecification()
    {
        this(null, null, null);
    }

    public SizeAestheticSpecification(SizeType type)
    {
        this(type, null, null);
    }

    public SizeAestheticSpecification(VariableSpecification var)
    {
        this(null, var, null);
    }

    public SizeAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        this(null, var, spec);
    }


    public SizeAestheticSpecification(SizeType type, VariableSpecification var)
    {
        this(type, var, null);
    }

    /**
     * Every other constructor delegates here; the type may be null, and it is still set as the
     * "type" attribute.
     */
    public SizeAestheticSpecification(SizeType type, VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("size", var, spec);
        setType(type);
    }

    /**
     * Enumerate the mapping between a data value (category) and length
     * @return <code>LengthMappingSpecification[]</code> array of one or more size mappings
     */
    public LengthMappingSpecification[] getAestheticMappings()
    {
        // Children are matched on the AestheticMappingSpecification base class, yet the array is
        // typed LengthMappingSpecification; any other mapping subclass child would make toArray
        // throw ArrayStoreException.
        List children = getMatchingChildren(AestheticMappingSpecification.class);
        return (LengthMappingSpecification[]) children.toArray(new LengthMappingSpecification[children.size()]);
    }

    /**
     * What is the style cycle affilated with this aesthetic specification.
     * @return <code>StyleCycleSpecification</code> if this object exists, <code>null</code> otherwise
     */
    public StyleCycleSpecification getCycle()
    {
        // Returns null when no cycle was set.
        return (StyleCycleSpecification) getAttributeAsSpecification("cycle");
    }

    /**
     * Set the style cycle affilated with this aesthetic specification.
     * @param spec <code>StyleCycleSpecification</code> to assign to this size aesthetic.
     */
    public void setCycle(StyleCycleSpecification spec)
    {
        setAttribute("cycle", spec);
    }

    /**
     * The size to assume at the high end of the range.
     * @return <code>Length</code> if this object exists, <code>null</code> otherwise
     */
    public Length getHigh()
    {
    	return getAttributeAsLength("high");
    }

    /**
     * Set the size to assume at the high end of the range.
     * @param high <code>Length</code> the size at the high end of the range.
     */
    public void setHigh(Length high)
    {
        setAttribute("high", high);
    }

    /**
     * The size to assume at the low end of the range.
     * @return <code>Length</code> if this object exists, <code>null</code> otherwise
     */
    public Length getLow()
    {
    	return getAttributeAsLength("low");
    }

    /**
     * Set the size to assume at the low end of the range.
     * @param low <code>Length</code> the size at the low end of the range.
     */
    public void setLow(Length low)
    {
        setAttribute("low", low);
    }

    /**
     * The size to assume for missing values.
     * @return <code>Length</code> if this object exists, <code>null</code> otherwise
     */
    public Length getMissing()
    {
        // Returns null when no missing size was set.
        return getAttributeAsLength("missing");
    }

    /**
     * Set the size to assume for missing values.
     * @param v <code>Length</code> size to apply for missing values.
     */
    public void setMissing(Length v)
    {
        setAttribute("missing", v);
    }

    /**
     * Which aspect of an element does this aesthetic specification affect.
     * @return <code>SizeType</code> type of aspect affected by this specification.
     */
    public SizeType getType()
    {
        // Read back as a SizeType enumerated value under the TYPE key.
        return getAttributeAsEnumerated(TYPE, SizeType.class);
    }

    /**
     * Set the aspect of an element affected by this aesthetic specification.
     */
    public void setType(SizeType type)
    {
        setAttribute(TYPE, type);
    }

    /**
     * Add the mapping between a data value (category) and length
     */
    public void addAestheticMapping(LengthMappingSpecification aestheticMappingSpec)
    {
        // Adding appends and never replaces an existing mapping.
        add(aestheticMappingSpec);
    }
}
