package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

public class RotationAestheticSpecification extends AestheticSpecification
{
    /**
     * Default constructor
     */
    public RotationAestheticSpecification()
    {
        this(null, null);
    }

    public RotationAestheticSpecification(VariableSpecification var)
    {
        this(var, null);
    }

    /**
     * This constructor is private, so outside callers cannot pass a summary statistic.
     */
    private RotationAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("rotation", var, spec);
    }

    /**
     * Get the angle to apply to the resulting aesthetic when the discrete value falls close to the
     * top end of the range.
     *
     * @return <code>Double</code> high value for rotation.
     */
    public Double getHigh()
    {
        // Returns null when no high angle was stored.
        return getAttributeAsDouble("high");
    }

    /**
     * Get the angle to apply to the resulting aesthetic when the discrete value falls close to the
     * low end of the range.
     *
     * @return <code>Double</code> low value for rotation.
     */
    public Double getLow()
    {
        return getAttributeAsDouble("low");
    }

    /**
     * Set the angle to apply to the resulting aesthetic when the discrete value falls close to the
     * top end of the range.
     *
     * @param maxRotation <code>Double</code> high value for rotation.
     */
    public void setHigh(Double maxRotation)
    {
        setAttribute("high", maxRotation);
    }

    /**
     * Set the angle to apply to the resulting aesthetic when the discrete value falls close to the
     * low end of the range.
     *
     * @param minRotation <code>Double</code> low value for rotation.
     */
    public void setLow(Double minRotation)
    {
        setAttribute("low", minRotation);
    }

    /**
     * The rotation applied to missing values, stored as a Double.
     */
    public Double getMissing()
    {
    	return getAttributeAsDouble("missing");
    }

    public void setMissing(Double v)
    {
        setAttribute("missing", v);
    }
}
