/*
 * Describes an "offset" aesthetic whose high, low and missing settings are Length attributes.
 * Every constructor leads into the three-argument one, so the variable and the summary statistic
 * stay null when a caller leaves them out.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

public class OffsetAestheticSpecification extends AestheticSpecification
{
    /**
     * Default constructor
     */
    public OffsetAestheticSpecification()
    {
        this(null, null);
    }

    public OffsetAestheticSpecification(VariableSpecification var)
    {
        this(var, null);
    }

    public OffsetAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("offset", var, spec);
    }

    public Length getHigh()
    {
        return getAttributeAsLength("high");
    }

    public Length getLow()
    {
        return getAttributeAsLength("low");
    }

    public void setHigh(Length high)
    {
        // High and low are stored independently, and nothing here checks that low is smaller than
        // high or that either one is non-null.
        setAttribute("high", high);
    }

    public void setLow(Length low)
    {
        setAttribute("low", low);
    }

    public Length getMissing()
    {
        return getAttributeAsLength("missing");
    }

    public void setMissing(Length v)
    {
        setAttribute("missing", v);
    }
}
