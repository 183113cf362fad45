package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Action that sets the summary method on an element, reusing its first summary statistic when one
 * exists and adding one otherwise, so an element never gains a second summary statistic from this
 * action. A null method clears the first summary statistic instead.
 */
public class SetSummaryStatisticAction extends SpecificationAction {

	private SummaryType type;
	/** Whether a summary of an interval is made a single value; null keeps the default. */
	private final Boolean singleValued;
	
	public SetSummaryStatisticAction(SummaryType type) {
		this(type, null);
	}

	public SetSummaryStatisticAction(SummaryType type, Boolean singleValued) {
		super(ACTS_ON_MULTIPLE_ELEMENTS);
		this.type = type;
		this.singleValued = singleValued;
	}
	
	@Override
	public Specification modifyElement(ElementSpecification targetElement, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
		StatisticSpecification[] stats = targetElement.getStatistics();
		// Only the first summary statistic found is changed and returned; any later ones keep
		// their old method.
		for (int i=0;i<stats.length;i++) {
			if (stats[i] instanceof SummaryStatisticSpecification) {
				if (type == null) {
					targetElement.remove(stats[i]);
					return stats[i];
				}
				((SummaryStatisticSpecification) stats[i]).setMethod(type);
				((SummaryStatisticSpecification) stats[i]).setConvertIntervalToSingleValue(singleValued);
				return stats[i];
			}
		}
		// Reached when the element has no statistics at all or none of them are summary
		// statistics; with a null method there is nothing to clear, otherwise the new one is
		// appended, not put in front.
		if (type == null)
			return null;
		SummaryStatisticSpecification statSpec = new SummaryStatisticSpecification(type);
		statSpec.setConvertIntervalToSingleValue(singleValued);
		targetElement.addStatistic(statSpec);
		return statSpec;
	}
}
