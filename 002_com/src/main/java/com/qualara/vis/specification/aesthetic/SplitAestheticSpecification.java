/*
 * Split aesthetic bound to an optional variable. It never takes a summary statistic and always
 * passes null for it.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;

public class SplitAestheticSpecification extends AestheticSpecification
{
    public SplitAestheticSpecification(VariableSpecification var)
    {
     	super("split", var, null);
    }

    /**
     * Default constructor
     */
    public SplitAestheticSpecification()
    {
    	this(null);
    }
}
