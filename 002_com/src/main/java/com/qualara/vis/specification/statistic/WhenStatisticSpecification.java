package com.qualara.vis.specification.statistic;

/**
 * Statistic specification for a threshold given by a summary method and a min/max range
 */
public class WhenStatisticSpecification extends StatisticSpecification 
{
    /**
     * Unlike the tree layout spec, no reference attribute list is given, so all three attributes
     * are stored as plain values.
     */
    private static final String METHOD = "method";
    private static final String MIN = "min";
    private static final String MAX = "max";
    
    public WhenStatisticSpecification()
    {
    }
    
    /**
     * Any argument may be null, leaving that attribute unset.
     */
    public WhenStatisticSpecification( SummaryType type, Double min, Double max)
    {
        setMethod( type);
        setMin( min);
        setMax( max);
    }

    public void setMethod( SummaryType summaryType) {
        setAttribute(METHOD, summaryType);
    }
    
    public void setMin( Double min) {
        setAttribute(MIN, min);
    }
        
    public void setMax( Double max) {
        setAttribute(MAX, max);
    }
    
    /**
     * @return the max range value to use in denoting our threshold
     */
    public Double getMax() {
        return getAttributeAsDouble( MAX);
    }
    
    /**
     * @return the type of summary method to use when denoting our threshold
     */
    public SummaryType getMethod() {
        // Read back by name through SummaryType, so only names declared there resolve.
        return getAttributeAsEnumerated(METHOD, SummaryType.class);
    }
    
    /**
     * @return the minimum range value to use in denoting our threshold
     */
    public Double getMin() {
        return getAttributeAsDouble( MIN);
    }
    
    /*
     * (non-Javadoc)
     * @see com.qualara.vis.specification.AbstractSpecification#makeName()
     */
    protected String makeName() {
        // Fixed name used for this statistic instead of one derived by the superclass.
        return "when";
    }
}
