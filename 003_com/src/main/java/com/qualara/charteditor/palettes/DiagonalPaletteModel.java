/*
 * Tracks which chart type the diagonal cell of a graph shows, and swaps a histogram for a normal
 * curve or back. loadData resets both types to HISTOGRAM, finds the diagonal chart element through
 * TrinityUtil, and picks the old type from that element's class and statistics. A caller then sets
 * the new type, and applyChanges rebuilds the graph spec only for the histogram to normal curve
 * pair or its reverse. Each conversion builds the new element from the old one's facet styles,
 * coordinates, dotAll and role variables, adds it to the graph, deletes the old element and points
 * mChartElement at the replacement.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

public class DiagonalPaletteModel extends PaletteModel 
{	
	/**
	 * Chart type codes stored in mOldChartType and mNewChartType; applyChanges acts on HISTOGRAM
	 * and NORMAL_CURVE only.
	 */
	public static final int BOX_PLOT    = 0;
	public static final int DOT_FLAT	= 1;
	public static final int DOT_ASYM    = 2;
	public static final int DOT_SYM		= 3;
	public static final int HISTOGRAM	= 4;
	public static final int NORMAL_CURVE = 5;
	
    private EditorInfo mInfo;

	/**
	 * applyChanges copies mNewChartType into this field after it runs, even when no conversion
	 * took place.
	 */
	private int mOldChartType;
    private int mNewChartType;
    
    // Hold the selected vis element 
    private ElementSpecification mChartElement;

    /**
     * Constructor 
     */
    public DiagonalPaletteModel(EditorInfo info) 
    {
    	mOldChartType = HISTOGRAM;
        mInfo         = info;
    }

    /**
     * Both types start equal, so applyChanges does nothing until setNewChartType picks a different
     * type.
     */
    void initialize()
    {
    	mOldChartType = HISTOGRAM;
    	mNewChartType = mOldChartType;
    }
    
    @Override
    void fillAttributeHolder(ISelectedItem selectedItem, AbstractSpecification element) 
    {
    }

    @Override
    void loadData() 
    {
        initialize();
        
        // The element is cached here because both conversions read from it and then replace it.
        mChartElement = TrinityUtil.getChartElementInDiagonal(TrinityUtil.getGraphSpec(getVisSpec(mInfo)));
        
        // Determine current type
        if(mChartElement instanceof IntervalSpecification)
        {
        	BinStatisticSpecification[] binStatistics =
            		mChartElement.findDescendantsOfType(BinStatisticSpecification.class);
            
            SummaryStatisticSpecification[] summaryStatistics =
            		mChartElement.findDescendantsOfType(SummaryStatisticSpecification.class);
            
            // An interval element leaves mOldChartType at HISTOGRAM, the value initialize already
            // set.
            if(binStatistics != null && summaryStatistics != null)
            	mOldChartType = HISTOGRAM;
        }
        else if(mChartElement instanceof LineSpecification)
        {
            DistributionStatisticSpecification[] distributionStatistics =
            		mChartElement.findDescendantsOfType(DistributionStatisticSpecification.class);
            
            // A line element counts as a normal curve only if some descendant is a distribution
            // statistic; otherwise the type stays HISTOGRAM.
            if(distributionStatistics.length > 0)
            	mOldChartType = NORMAL_CURVE;
        }
    }
    
    void applyChanges() 
    {
        // Create a new spec based on the change in the current spec
    	GraphSpecification graphSpec = TrinityUtil.getGraphSpec(getVisSpec(mInfo));
        
        // Example: old HISTOGRAM and new NORMAL_CURVE runs histogramToNormalCurve, while old
        // NORMAL_CURVE and new NORMAL_CURVE falls to default and changes nothing.
        if (mOldChartType == HISTOGRAM)
        {        	
        	switch(mNewChartType)
        	{            
            case NORMAL_CURVE:
            	histogramToNormalCurve(graphSpec);
                break;
                
			default:
				break;
        	}
        }
        else if (mOldChartType == NORMAL_CURVE)
        {        	
        	switch(mNewChartType)
        	{            
            case HISTOGRAM:
            	normalCurveToHistogram(graphSpec);
            	break;
                
			default:
				break;            
        	}
        }
        
        // Once the new type is recorded as the old one, a second call with the same new type is a
        // no-op.
        mOldChartType = mNewChartType;
    }

    public int getOldChartType()
	{
		return mOldChartType;
	}

	public void setOldChartType(int oldChartType)
	{
		this.mOldChartType = oldChartType;
	}

	public void setNewChartType(int newChartType)
	{
		this.mNewChartType = newChartType;
	}

	public ElementSpecification getChartElement()
	{
		return mChartElement;
	}
	
	/**
	 * The first normal curve found under the histogram's parent graph is deleted before the new
	 * line is added.
	 */
	private void histogramToNormalCurve(GraphSpecification graphSpec)
	{
		// Delete any normal curves which may currently exist
		Specification nc = TrinityUtil.findFirstNormalCurveSpec((GraphSpecification)mChartElement.getParent());
		if(nc != null)
		{
			TrinityUtil.deleteSpecWithStyles((AbstractSpecification) nc);
		}
		
		LineSpecification line = new LineSpecification();
		
		// Force the facets to propagate to the chart the normal curve is going to sit on.
        ConditionalStyleSpecification[] styles = mChartElement.getFacetStyles();
        for (int i = 0; i < styles.length; i++)
        {
            // Each style is cloned rather than shared, because the histogram that owns the
            // originals is deleted below.
            line.addFacetStyle((ConditionalStyleSpecification) styles[i].clone());
        }
        
        line.setCoordinates(mChartElement.getCoordinates());
        
        if(mChartElement.getDotAll() != null) 
        {
        	line.setDotAll(mChartElement.getDotAll());
        }
        
        //Set the default width of the line to 2.0 
        StyleSpecification s = new StyleSpecification();
        s.setStrokeWidth(new Length("2.0"));
        // Applies the 2.0 stroke width to the new line, using the histogram's top specification as
        // the context.
        TrinityUtil.setStyleForSpecification(mChartElement.getTop(), line, s, "");

        // Copy all the role variables
        VariableUtil.copyRoleVariables(mChartElement, line);
        line.addStatistic(new DistributionStatisticSpecification());
        graphSpec.addElement(line);
        
        // Delete the current histogram
        TrinityUtil.deleteSpecWithStyles(mChartElement);
        // Pointing at the new line lets a later applyChanges from NORMAL_CURVE convert this same
        // element back.
        mChartElement = line;
	}
	
	private void normalCurveToHistogram(GraphSpecification graphSpec)
	{
		// Mirrors histogramToNormalCurve, but does not search for an existing histogram before
		// adding one.
		IntervalSpecification interval = new IntervalSpecification();
		
		// Force the facets to propagate to the histogram that replaces the normal curve.
        ConditionalStyleSpecification[] styles = mChartElement.getFacetStyles();
        for (int i = 0; i < styles.length; i++)
        {
            interval.addFacetStyle((ConditionalStyleSpecification) styles[i].clone());
        }
        
        interval.setCoordinates(mChartElement.getCoordinates());
        
        if(mChartElement.getDotAll() != null) 
        {
        	interval.setDotAll(mChartElement.getDotAll());
        }
        
        // Set the default style of the histogram
        StyleSpecification s = new StyleSpecification();
        // Default histogram look is a beige fill at 100% size.
        s.setColor(NamedColor.getColor("beige"));
        s.setSize(new Length("100%"));
        TrinityUtil.setStyleForSpecification(mChartElement.getTop(), interval, s, "");

        // Copy all the role variables
        VariableUtil.copyRoleVariables(mChartElement, interval);
        // The new interval gets a bin statistic and a COUNT summary statistic.
        interval.addStatistic(new BinStatisticSpecification());
        
        // Add a summary statistic set to count
        SummaryStatisticSpecification stat = new SummaryStatisticSpecification();
        stat.setMethod(SummaryType.COUNT);
        interval.addStatistic(stat);
        graphSpec.addElement(interval);
        
        // Delete the normal curve
        TrinityUtil.deleteSpecWithStyles(mChartElement);
        // The histogram now becomes the element that later changes act on.
        mChartElement = interval;
	}
}// Class DiagonalPaletteModel
