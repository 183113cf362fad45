package com.qualara.vis.graphboard;

import com.qualara.vis.graphboard.property.InternationalizedSummaryType;
import com.qualara.vis.graphboard.property.PropertyInternationalization;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * the UI portion of the Graphboard plugin may want to consult its own inner structures
 * to accomplish certain tasks. a convenience class to contain such helper methods.
 */
public class GraphboardHelper {

	// do we have more than one element specified?
	public static boolean moreThanOneElement(ElementSpecification es){
		
		// Counts every element in the whole graph; the given element is among them.
		GraphSpecification gs = es.findAncestorOfType(GraphSpecification.class);
		ElementSpecification els[] = gs.findDescendantsOfType(ElementSpecification.class);
		if (els.length>1){
			return true;
		}
		return false;
	}
	
	/**
	 * When the graph has several elements, every other element must have a summary of the kind
	 * chosen: count for itemCount, fraction for itemProportion. A single element is always
	 * accepted.
	 */
	public static boolean isOkWithMultiElements (ElementSpecification es, InternationalizedSummaryType itemChosen,
			InternationalizedSummaryType itemCount, InternationalizedSummaryType itemProportion ){
		
		GraphSpecification gs = es.findAncestorOfType(GraphSpecification.class);
		ElementSpecification els[] = gs.findDescendantsOfType(ElementSpecification.class);
		
		// if more than one, we have to make sure we have some count or proportion on each element.
		if (els.length>1){
			for (ElementSpecification el : els){
				// skip testing the same element's stats
				if(el.getId().equals(es.getId())){continue;}
				
				StatisticSpecification[] statSpecs = el.getStatistics();
				if(!hasAppropriateSummary(itemChosen, statSpecs, itemCount,
						itemProportion)){
					return false;
				}
				
			}
		}
		return true;
	}

	private static boolean hasAppropriateSummary(
			InternationalizedSummaryType itemChosen,
			StatisticSpecification[] statSpecs,
			InternationalizedSummaryType itemCount,
			InternationalizedSummaryType itemProportion) {
		for (StatisticSpecification ss : statSpecs){
			if (ss instanceof SummaryStatisticSpecification){
				SummaryType sum = ((SummaryStatisticSpecification) ss).getMethod();
				// Any chosen type other than count or proportion makes this return false whenever
				// other elements exist.
				if (itemChosen.equals(itemProportion)){
					if (sum.equals(SummaryType.FRACTION_TRUE) || sum.equals(SummaryType.FRACTION) ||
							sum.equals(SummaryType.CUMULATIVE_FRACTION)){
						return true;
					}
				}
				if (itemChosen.equals(itemCount)){
					if (sum.equals(SummaryType.COUNT_TRUE) || sum.equals(SummaryType.COUNT) ||
							sum.equals(SummaryType.CUMULATIVE_COUNT)){
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String getInternationalizedString(String s, String propertyPrefix) {
		// The key is the prefix followed directly by s, with no separator.
		return PropertyInternationalization.getLocalizedMessage(propertyPrefix + s);
	}
}
