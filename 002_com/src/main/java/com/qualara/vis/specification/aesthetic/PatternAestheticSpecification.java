package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.util.List;

public class PatternAestheticSpecification extends AestheticSpecification implements Cycles
{
    /**
     * Default constructor
     */
    public PatternAestheticSpecification()
    {
        this(null, null);
    }

    public PatternAestheticSpecification(VariableSpecification var)
    {
        this(var, null);
    }

    public PatternAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("pattern", var, spec);
    }

    /**
     * Enumerate the mapping between a data value (category) and pattern (hatch index)
     * The return allows a method for returning single or multiple mappings.
     * @return <code>IntegerMappingSpecification[]</code> array of one or more pattern mappings
     */
    public IntegerMappingSpecification[] getAestheticMappings()
    {
        // Only children of the IntegerMappingSpecification class are collected; with no mappings
        // the array is empty, not null.
        List children = getMatchingChildren(IntegerMappingSpecification.class);
        return (IntegerMappingSpecification[]) children.toArray(new IntegerMappingSpecification[children.size()]);
    }

    /**
     * What is the style cycle affilated with this aesthetic specification.
     * @return <code>StyleCycleSpecification</code> if this object exists, <code>null</code> otherwise
     */
    public StyleCycleSpecification getCycle()
    {
        // Returns null when no cycle was set; the stored attribute is cast to
        // StyleCycleSpecification.
        return (StyleCycleSpecification) getAttributeAsSpecification("cycle");
    }

    /**
     * Set the style cycle affilated with this aesthetic specification.
     * @param spec <code>StyleCycleSpecification</code> to assign to this pattern specification.
     */
    public void setCycle(StyleCycleSpecification spec)
    {
        setAttribute("cycle", spec);
    }

    /**
     * Add the mapping between a data value (category) and pattern (hatch index)
     */
    public void addAestheticMapping(IntegerMappingSpecification aestheticMappingSpec)
    {
        // Each call adds another child, so adding the same category twice stores two mappings.
        add(aestheticMappingSpec);
    }

    /**
     * the hatch index to assume for missing values
     */
    public Integer getMissing()
    {
    	// The missing hatch index is an Integer and may be null when it was never set.
    	return getAttributeAsInt("missing");
    }

    /**
     * Define the hatch index to use for missing values
     */
    public void setMissing(Integer v)
    {
        setAttribute("missing", v);
    }
}
