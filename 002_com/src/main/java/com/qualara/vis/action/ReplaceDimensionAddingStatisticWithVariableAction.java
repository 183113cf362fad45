package com.qualara.vis.action;

import com.qualara.vis.action.variable.ReplaceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

/**
 * This Action ensures that a dimension-causing statistic is not left when a 
 * variable is replacing a dimension, however the variable is still added.
 */
public class ReplaceDimensionAddingStatisticWithVariableAction extends ReplaceVariableAction
{

	public ReplaceDimensionAddingStatisticWithVariableAction(ElementSpecification element, int dimension,
			String variableName)
	{
		super(element, dimension, variableName);
	}

	@Override
	public Specification modifyWhole(VisualizationSpecification spec) throws VisualizationException {

		// The statistic is removed before the variable replacement runs, so the superclass sees an
		// element without it. Only the first match is removed.
		removeFirstDimensionAddingStatistic();
		return super.modifyWhole(spec);
	}

	
	/**
	 * Remove the first dimension adding statistic that this finds.
	 */
	private void removeFirstDimensionAddingStatistic() {
		// With no element there is nothing to strip, and the replacement still goes ahead.
		if (element != null) {
            SummaryStatisticSpecification[] stats = element.findDescendantsOfType(SummaryStatisticSpecification.class);
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getMethod().addsDimension()) {
					element.remove(stats[i]);
					break;
				}
			}
		}
	}

	
	
}
