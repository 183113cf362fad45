/*
 * Describes a "visibility" aesthetic that holds category-to-Boolean mappings as child
 * BooleanMappingSpecification entries, plus Boolean high, low and missing attributes. Mappings are
 * added as children with add and read back by filtering children by class into a typed array.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.List;

public class VisibilityAestheticSpecification extends AestheticSpecification
{
    /**
     * Default constructor
     */
    public VisibilityAestheticSpecification()
    {
        this(null, null);
    }

    public VisibilityAestheticSpecification(VariableSpecification var)
    {
        this(var, null);
    }

    public VisibilityAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("visibility", var, spec);
    }

    public BooleanMappingSpecification[] getAestheticMappings()
    {
        // Only children matching BooleanMappingSpecification are taken, so other child
        // specifications added to this aesthetic do not appear in the result.
        List children = getMatchingChildren(BooleanMappingSpecification.class);
        // Presizing the array to the list size lets toArray fill it in place instead of allocating
        // another one.
        return (BooleanMappingSpecification[]) children.toArray(new BooleanMappingSpecification[children.size()]);
    }

    public void addAestheticMapping(BooleanMappingSpecification aestheticMappingSpec)
    {
        add(aestheticMappingSpec);
    }

    /**
     * The visibility at the high end of the range.
     * @return <code>Boolean</code> if this object exists, may be <code>null</code> otherwise
     */
    public Boolean getHigh()
    {
    	return getAttributeAsBoolean("high");
    }

    public void setHigh(Boolean high)
    {
        setAttribute("high", high);
    }

    public Boolean getLow()
    {
    	return getAttributeAsBoolean("low");
    }

    public void setLow(Boolean low)
    {
        setAttribute("low", low);
    }

    public Boolean getMissing()
    {
    	return getAttributeAsBoolean("missing");
    }

    public void setMissing(Boolean v)
    {
        setAttribute("missing", v);
    }
}
