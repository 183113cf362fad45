/*
 * Derives facts from an element specification: how many dimensions it shows, its first summary
 * method, and which dimension holds dependent values. The dimension count comes from the highest
 * of X, Y and Z that is set. One more is added when neither Y nor Z is set and the last statistic
 * is a count-like summary.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.Arrays;
import java.util.Collection;

public final class ElementSpecifications {
	
	private ElementSpecifications() {
		// empty
	}
	
	public static int getDimensionality(ElementSpecification element){
		assert element != null;
		
		int dimensionality = 0;
		
		// Each later axis overwrites the count instead of adding to it, so an element with only Y
		// set still counts as 2.
		if (element.getX() != null){
			dimensionality = 1;
		}
		
		if (element.getY() != null){
			dimensionality = 2;
		}
		
		if (element.getZ() != null){
			dimensionality = 3;
		}
		
		if (hasDimensionAdding(element)){
			// Example: X set, Y and Z null, last statistic COUNT gives 1 + 1 = 2; this extra
			// dimension never applies when Y or Z is set.
			dimensionality++;
		}
		
		assert 0 <= dimensionality && dimensionality <= 3 : "dimensionality=" + dimensionality;
		
		return dimensionality;
		
	}
	
	
	public static SummaryType getSummaryType(ElementSpecification element){
		assert element != null ;
		StatisticSpecification[] stats = element.getStatistics();
		// Returns the method of the first summary statistic in array order, or null if there is
		// none; getStatistics must return a non-null array.
		for(StatisticSpecification s : stats){
			if(s instanceof SummaryStatisticSpecification){
				return ((SummaryStatisticSpecification) s).getMethod();
			}
		}
		return null;
	}
	
	
	static int getDependentDimension(ElementSpecification element){
		assert element != null;
		// X alone gives dimensionality 1 and so 0; X with a trailing COUNT gives dimensionality 2
		// and so 1.
		return (getDimensionality(element) < 2) ? 0 : 1; 
	}
	
	
	private static final Collection<SummaryType> dimensionAdding =
		Arrays.asList(SummaryType.COUNT, 
				SummaryType.COUNT_TRUE, 
				SummaryType.CUMULATIVE_COUNT, 
				SummaryType.CUMULATIVE_FRACTION_COUNT, 
				SummaryType.CUMULATIVE_PERCENT_COUNT, 
				SummaryType.FRACTION_COUNT, 
				SummaryType.FRACTION_TRUE, 
				SummaryType.PERCENT_COUNT, 
				SummaryType.PERCENT_TRUE);
	
	

	
	private static boolean hasDimensionAdding(ElementSpecification element){
		assert element != null;
		if (element.getY() != null){
			return false;
		}
		
		if (element.getZ() != null){
			return false;
		}
		
		StatisticSpecification[] stats = element.getStatistics();
		
		if (stats.length == 0){
			return false;
		}
		
		return isDimensionAdding(stats[stats.length -1]); // only the last statistic is checked
	}
	
	
	private static boolean isDimensionAdding(StatisticSpecification stat){
		if (!(stat instanceof SummaryStatisticSpecification)) {
			return false;
		}
		
		SummaryStatisticSpecification sumStat = (SummaryStatisticSpecification)stat;
		SummaryType summaryType = sumStat.getMethod();
		return dimensionAdding.contains(summaryType);
	}

}
