package com.qualara.vis.action.dimension;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Action for applying "nice" padding to the ends of continuous scales.
 *
 * No padding is applied if the graph has no elements or if a polygon element ends with a
 * bin statistic. Upper margins and the lower margins of non-y scales are always padded.
 * The lower margin of the y scale is padded only if every interval and area element has
 * statistics and none of them ends with a summary that does not produce a range.
 * Margins the user has already set are left untouched.
 */
public class AddNicePaddingAction extends SpecificationAction
{
	boolean isPadding;
	boolean isLowerPaddingOnY;

	public AddNicePaddingAction()
	{
		super(ACTS_ON_MULTIPLE_GRAPHS);
	}

    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec)
            throws VisualizationException
    {
		// The return value is ignored; applyPadding calls this again and uses index 0.
		graph.getCoordinatesSpecifications();

		// determine whether we should apply padding
		setFlags(graph);

		// setFlags must run first, because applyPadding reads the isPadding and isLowerPaddingOnY
		// fields it sets.
		return applyPadding(graph);
	}

	private Specification applyPadding(GraphSpecification graph)
	{
		if (!isPadding) {
			// Returning null means no padding was applied to this graph.
			return null;
		}
		// Each padded end gets 4 percent, so a continuous scale padded on both ends grows by 8
		// percent in total.
		Length pad = new Length(4f, UnitType.PERCENT);
		// Only continuous scales are padded; categorical scales remain untouched
		DimensionSpecification dims[] = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications();
		for (int i = 0; i < dims.length; i++) {
			// The second dimension is the y scale
			addPadding(dims[i], i==1, pad);
		}
		// A graph with no dimensions would throw here, because dims.length - 1 would be -1.
		return dims[dims.length-1];
	}

	private void addPadding(DimensionSpecification dim, boolean isY, Length pad)
	{
		if (!ActionHelper.isDimensionContinuous(dim)) {
			return;
		}
		// Only apply padding if the user has not yet set upper or lower margins.
		if (dim.getUpperMargin() == null) {
				dim.setUpperMargin(pad);
		}
		// The lower margin is always padded on scales other than y; on y it is padded only when
		// isLowerPaddingOnY is set.
		if ((dim.getLowerMargin() == null) && (isLowerPaddingOnY || !isY)) {
			dim.setLowerMargin(pad);
		}
	}

	private void setFlags(GraphSpecification graph) {
		// No padding for a graph without elements
		isPadding = (graph.getElementSpecifications().length > 0);
		if (!isPadding) {
			return;
		}
		// Starts as true and can only be turned off by the checks below, since one failing element
		// is enough to block lower y padding.
		isLowerPaddingOnY = true;

	    /* If there is a polygon element whose last statistic is a bin statistic,
	     * no padding is applied.
		 */
		PolygonSpecification polySpec[] = 
		  graph.findDescendantsOfType(PolygonSpecification.class);
		for (int i = 0; i < polySpec.length; i++) {
			StatisticSpecification stats[] = polySpec[i].getStatistics();
			// An element with no statistics does not block padding here, unlike in
			// setLowerPaddingOnY.
			if (stats.length > 0) {
			    int lastIndex = stats.length-1;
				if (stats[lastIndex] instanceof BinStatisticSpecification) {
					isPadding = false;
					return;
				}
			}
		}

		/*
		 * Check the interval elements first and, if lower padding on y is still allowed,
		 * the area elements.
		 */  
		IntervalSpecification[] intervalSpec = 
			graph.findDescendantsOfType(IntervalSpecification.class);
		setLowerPaddingOnY(intervalSpec);

		// Area elements are skipped once interval elements have turned lower y padding off,
		// because the flag can never become true again.
		if (isLowerPaddingOnY) {

			AreaSpecification[] areaSpec = 
				graph.findDescendantsOfType(AreaSpecification.class);
			setLowerPaddingOnY(areaSpec);

		}
	}

	private void setLowerPaddingOnY(ElementSpecification[] useIntervalSpec) {
		for (int i = 0; i < useIntervalSpec.length; i++) {
			StatisticSpecification stats[] = useIntervalSpec[i].getStatistics();
			// An interval or area element with no statistic blocks lower y padding.
			if (stats.length == 0) {
				isLowerPaddingOnY = false;
				return;
			}
			int lastIndex = stats.length-1;
			// A last statistic that is not a summary leaves the flag unchanged.
			if (stats[lastIndex] instanceof SummaryStatisticSpecification) {
			    SummaryStatisticSpecification sum = (SummaryStatisticSpecification)(stats[lastIndex]);
			    // If this summary does not produce a range, don't apply lower padding on y.
			    if (!isTypeOfInterestAndProducesRange(sum)) {
			    	isLowerPaddingOnY = false;
			    	return;
			    }
			}
		}
	}

	private boolean isTypeOfInterestAndProducesRange(SummaryStatisticSpecification sum) {
		SummaryType type = sum.getMethod();
		Boolean converted = sum.getConvertIntervalToSingleValue();
		// The null check must come first: unboxing a null Boolean in the comparison would throw
		// NullPointerException.
		if (converted != null && converted == true) {
	    	return false;
		}
	    // These types produce ranges
	    return (type == SummaryType.CONFI_COUNT ||
	    		type == SummaryType.CONFI_OF_MEAN ||
	    		type == SummaryType.CONFI_INDIVIDUAL ||
	    		type == SummaryType.CONFI_PERCENT_COUNT ||
	    		type == SummaryType.CONFI_FRACTION_COUNT);
	}
}
