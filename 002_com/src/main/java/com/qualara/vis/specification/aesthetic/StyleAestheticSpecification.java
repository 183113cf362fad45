/*
 * Builds a "styleBy" aesthetic whose style cycle, affected-part string and missing style are kept
 * in named attributes. Unlike the other aesthetics shown, it also passes the superclass a list of
 * reference attribute names, covering the variable, the style cycle and the missing style. Both
 * public constructors pass a null summary statistic.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;

public class StyleAestheticSpecification extends AestheticSpecification
{
    private static final String STYLE_CYCLE_ATTRIBUTE = "styleCycle";
    private static final String AFFECTS_ATTRIBUTE = "affects";

    /**
     * Attribute names handed to the superclass as references. "variable", the style cycle and
     * "missing" are listed, while "affects" holds a plain string and is left out.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[]{"variable", STYLE_CYCLE_ATTRIBUTE, "missing"});

    /**
     * Default constructor
     */
    public StyleAestheticSpecification()
    {
        this(null, null);
    }

    public StyleAestheticSpecification(VariableSpecification var)
    {
        this(var, null);
    }

    /**
     * Private, so no caller can supply a summary statistic. Both public constructors pass null for
     * it.
     */
    private StyleAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("styleBy", var, spec, referenceAttributes);
    }

    public StyleCycleSpecification getStyleCycleSpecification()
    {
        return (StyleCycleSpecification) getAttributeAsSpecification(STYLE_CYCLE_ATTRIBUTE);
    }

    public void setStyleCycle(StyleCycleSpecification spec)
    {
        setAttribute(STYLE_CYCLE_ATTRIBUTE, spec);
    }

    public String getAffects()
    {
    	return getAttributeAsString(AFFECTS_ATTRIBUTE);
    }

    public void setAffects(String affects)
    {
        setAttribute(AFFECTS_ATTRIBUTE, affects);
    }

    public StyleSpecification getMissing()
    {
    	return (StyleSpecification)getAttributeAsSpecification("missing");
    }

    public void setMissing(StyleSpecification v)
    {
        setAttribute("missing", v);
    }
}
