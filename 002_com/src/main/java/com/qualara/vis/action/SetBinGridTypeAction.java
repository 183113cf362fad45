/*
 * Sets the grid type of a bin statistic. The map constructor reads the "type" entry as a String
 * and converts it with GridType.get. modify then writes that type into the first
 * BinStatisticSpecification found under the visualization.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;

import java.util.Map;

/**
 * SetBinGridTypeAction sets the grid type of the BinStatisticSpecification
 */
public class SetBinGridTypeAction extends SpecificationAction {

	private GridType type;

	/**
	 * Construct an instance from the map
	 * 
	 * @param map
	 */
	public SetBinGridTypeAction(Map map) {
		// A "type" value that is not a String fails this cast with a ClassCastException.
		this((String) map.get("type"));
	}

	private SetBinGridTypeAction(String inputType) {
		this(GridType.get(inputType));
	}

	private SetBinGridTypeAction(GridType inputType) {
		super();
		type = inputType;
	}

	/**
	 * @see com.qualara.vis.action.SpecificationAction#modify(com.qualara.vis.specification.VisualizationSpecification)
	 */
	public SpecificationActionResult modify(VisualizationSpecification spec) {
        BinStatisticSpecification[] statistics = spec.findDescendantsOfType(BinStatisticSpecification.class);

        // Only the first statistic found is changed, and any others keep their grid type. When
        // none exists, modify returns null rather than a result.
        if (statistics != null && statistics.length > 0)
		{
            statistics[0].setGridType(type);
            return new SpecificationActionResult(statistics[0]);
        }
        return null;
	}

}
