package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.data.MeasurementLevel;

/**
* Type of summary corresponds to summaryType backed enum set:
* 
* <ul>
* <li>'mean'
* <li>'sum'
* <li>'midRange'
* <li>'percent'
* <li>'percentCount'
* <li>'fraction'
* <li>'fractionCount'
* <li>'range'
* <li>'confidenceIntervalOfMean'
* <li>'confidenceIntervalIndividual'
* <li>'confidenceIntervalOfCount'
* <li>'confidenceIntervalOfPercentCount'
* <li>'confidenceIntervalOfFractionCount'
* <li>'count'
* <li>'rowCount'
* <li>'stddev'
* <li>'stderr'
* <li>'median'
* <li>'max'
* <li>'min'
* <li>'variance'
* <li>'cumulativeSum'
* <li>'cumulativePercent'
* <li>'cumulativePercentCount'
* <li>'cumulativeFraction'
* <li>'cumulativeFractionCount'
* <li>'cumulativeCount'
* <li>'first'
* <li>'last'
* <li>'ptile'
* <li>'mode'
* <li>'kurtosis'
* <li>'skewness'
* <li>'seKurtosis'
* <li>'seSkewness'
* <li>'countTrue'
* <li>'percentTrue'
* <li>'fractionTrue'
* </ul>
 */
public final class SummaryType extends EnumeratedType
{   
    /**
     * The second constructor argument marks summaries whose result adds a dimension; only the
     * count-based kinds (count, rowCount, percentCount, fractionCount, their confidence intervals
     * and cumulative variants) pass true, while countTrue, percentTrue and fractionTrue pass
     * false.
     */
    public static final SummaryType MEAN =  new SummaryType( "mean", false);//$NON-NLS-1$
    public static final SummaryType SUM =  new SummaryType( "sum", false);//$NON-NLS-1$
    public static final SummaryType MID_RANGE =  new SummaryType( "midRange", false);//$NON-NLS-1$
    public static final SummaryType PERCENT =  new SummaryType( "percent", false);//$NON-NLS-1$
    public static final SummaryType PERCENT_COUNT =  new SummaryType( "percentCount", true);//$NON-NLS-1$
    public static final SummaryType FRACTION =  new SummaryType( "fraction", false);//$NON-NLS-1$
    public static final SummaryType FRACTION_COUNT =  new SummaryType( "fractionCount", true);//$NON-NLS-1$
    public static final SummaryType RANGE =  new SummaryType( "range", false);//$NON-NLS-1$
    public static final SummaryType CONFI_OF_MEAN =  new SummaryType( "confidenceIntervalOfMean", false);//$NON-NLS-1$
    public static final SummaryType CONFI_INDIVIDUAL =  new SummaryType( "confidenceIntervalIndividual", false);//$NON-NLS-1$
    public static final SummaryType COUNT =  new SummaryType( "count", true);//$NON-NLS-1$
    public static final SummaryType CONFI_COUNT =  new SummaryType( "confidenceIntervalOfCount", true);//$NON-NLS-1$
    public static final SummaryType CONFI_PERCENT_COUNT =  new SummaryType( "confidenceIntervalOfPercentCount", true);//$NON-NLS-1$
    public static final SummaryType CONFI_FRACTION_COUNT =  new SummaryType( "confidenceIntervalOfFractionCount", true);//$NON-NLS-1$
    public static final SummaryType ROW_COUNT =  new SummaryType( "rowCount", true);//$NON-NLS-1$
    public static final SummaryType SD =  new SummaryType( "stddev", false);//$NON-NLS-1$
    public static final SummaryType SE =  new SummaryType( "stderr", false);//$NON-NLS-1$
    public static final SummaryType MEDIAN =  new SummaryType( "median", false);//$NON-NLS-1$
    public static final SummaryType MAX =  new SummaryType( "max", false);//$NON-NLS-1$
    public static final SummaryType MIN =  new SummaryType( "min", false);//$NON-NLS-1$
    public static final SummaryType VARIANCE =  new SummaryType( "variance", false);//$NON-NLS-1$
    public static final SummaryType CUMULATIVE_SUM =  new SummaryType( "cumulativeSum", false);//$NON-NLS-1$
    public static final SummaryType CUMULATIVE_PERCENT =  new SummaryType( "cumulativePercent", false);//$NON-NLS-1$
    public static final SummaryType CUMULATIVE_PERCENT_COUNT =  new SummaryType( "cumulativePercentCount", true);//$NON-NLS-1$
    public static final SummaryType CUMULATIVE_FRACTION =  new SummaryType( "cumulativeFraction", false);//$NON-NLS-1$
    public static final SummaryType CUMULATIVE_FRACTION_COUNT =  new SummaryType( "cumulativeFractionCount", true);//$NON-NLS-1$
    public static final SummaryType CUMULATIVE_COUNT =  new SummaryType( "cumulativeCount", true);//$NON-NLS-1$
    public static final SummaryType FIRST =  new SummaryType("first", false); //$NON-NLS-1$
    public static final SummaryType LAST =  new SummaryType( "last", false);//$NON-NLS-1$
    public static final SummaryType PERCENTILES =  new SummaryType( "ptile", false);//$NON-NLS-1$
    public static final SummaryType MODE =  new SummaryType( "mode", false);//$NON-NLS-1$
    public static final SummaryType KURTOSIS =  new SummaryType( "kurtosis", false);//$NON-NLS-1$
    public static final SummaryType SKEWNESS =  new SummaryType( "skewness", false);//$NON-NLS-1$
    public static final SummaryType SE_KURTOSIS =  new SummaryType( "seKurtosis", false);//$NON-NLS-1$
    public static final SummaryType SE_SKEWNESS =  new SummaryType( "seSkewness", false);//$NON-NLS-1$
    public static final SummaryType COUNT_TRUE =  new SummaryType( "countTrue", false);//$NON-NLS-1$
    public static final SummaryType PERCENT_TRUE =  new SummaryType( "percentTrue", false);//$NON-NLS-1$
    public static final SummaryType FRACTION_TRUE =  new SummaryType( "fractionTrue", false);//$NON-NLS-1$
    /** The region of one standard deviation around the mean. */
    public static final SummaryType REGION_SD =  new SummaryType( "regionStddev", false);//$NON-NLS-1$
    /** The region of one standard error around the mean. */
    public static final SummaryType REGION_SE =  new SummaryType( "regionStderr", false);//$NON-NLS-1$

    /**
     * Fixed per constant at construction, so callers can read addsDimension() without looking up
     * the name.
     */
    private final boolean addsDimension;
    
    /**
     * This factory method will retrieve a SummaryType constant by name.  Ex for A's type
     * call Type.get("a), etc
     * @param type
     * @return a SummaryType instance with the given name
     * @throws SpecificationException if no SummaryType with the given name exists
     */
    public static SummaryType get(String type) {
        // The lookup is keyed by SummaryType.class, so only constants declared here can come
        // back.
        return get(type, SummaryType.class);       
    }
    
    /**
     * This factory method will retreive whether the SummaryType with the given name exists
     * @param type
     * @return whether a SummaryType with the give name exists
     */
    public static boolean contains(String type) {
        // Checks existence without the exception that get throws for an unknown name.
        return contains(SummaryType.class, type);
    }
    
    
    /**
     * Private so the declared constants are the only instances and identity comparison with == is
     * meaningful.
     */
    private SummaryType(String name, boolean addsDimension) {
        super(name);
        this.addsDimension = addsDimension;
    }
    
    /**
     * True only for the constants built with true above; a new summary kind must choose this flag
     * deliberately.
     */
    public boolean addsDimension() {
        return addsDimension;
    }

    /**
     * Whether the summaries of the parts of a group add up to the summary of the whole group, so
     * that they may be stacked.
     */
    public boolean isAdditive() {
        return this == SUM || this == COUNT || this == ROW_COUNT || this == PERCENT || this == PERCENT_COUNT
                || this == FRACTION || this == FRACTION_COUNT || this == COUNT_TRUE;
    }

    /**
     * The lowest measurement level a variable must have to be summarized this way: counting and
     * picking values need only categories, order statistics need order, and the rest need
     * distances. A summary of an interval asks the same whether or not it is made single-valued.
     */
    public MeasurementLevel getMeasurementLevel(Boolean singleValued) {
        if (addsDimension || this == MODE || this == FIRST || this == LAST || this == COUNT_TRUE
                || this == PERCENT_TRUE || this == FRACTION_TRUE) {
            return MeasurementLevel.nominal;
        }
        if (this == MEDIAN || this == MIN || this == MAX || this == PERCENTILES || this == RANGE) {
            return MeasurementLevel.ordinal;
        }
        return MeasurementLevel.interval;
    }
}
