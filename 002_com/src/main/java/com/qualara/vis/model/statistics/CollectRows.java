package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;

/**
 * An identity statistic:  simply returns the rows in the input data subset.
 *
 */
public class CollectRows extends PositionStatistic {
	public CollectRows() {
		super(INITIALIZE_NONE, false, true);
	}

	public SubGraph compute(
			DataSubset data,
			Scale[] scales,
			Double areaUnderCurve,
			Cases originalCases
	) {
		// All cases are identical to the first, just tie them all to one
		// symbol.
		int[] allCases = data.getCases().getAllCases();
		// All input cases become one identical group. The returned subgraph therefore treats every
		// row as belonging to the same single symbol.
		Cases cases = Cases.makeAllIdentical(allCases.length, allCases);
		return new PointSubGraph(data.getData(), data.getWeights(), cases);
	}

}
