package com.qualara.vis.action;

import com.qualara.vis.action.aesthetics.SetAestheticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Stacks data sets with same color
 * 
 * This sets the color to the given variable in each GPL element and
 * sets the position modifier to stack
 */
public class StackAction extends SetAestheticAction {	
	
	/**
	 * Create action  to stack the data set on a variable
	 * @param variableID
	 * the ID of the variable to stack on
	 */
	public StackAction(String variableID) {
		super("color", variableID, false, true);
	}

	public StackAction(String dimensionString, String variableID) {
		super(dimensionString, variableID, false, true);
	}

	/**
 * Sets a dimension or aesthetic 
	 */
	public SpecificationActionResult modify(VisualizationSpecification visualizationSpec, GraphSpecification graphSpec, ElementSpecification elementSpec) throws VisualizationException {
		// A null result from the aesthetic step means nothing was set, so no stacking is applied.
		SpecificationActionResult result = super.modify(visualizationSpec, graphSpec, elementSpec);
		if(result != null) {
			elementSpec.setPositionModifier(PositionModifierType.STACK);
			// A SUM statistic is added only when the element has none, leaving any existing
			// statistics in place.
			if(elementSpec.getStatistics() == null) {
				elementSpec.addStatistic(new SummaryStatisticSpecification(SummaryType.SUM));
			}
			return result;
		} else {
			return null;
		}
	}
}
