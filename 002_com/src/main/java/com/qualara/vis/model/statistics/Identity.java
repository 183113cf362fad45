/*
 * Passes a data subset through unchanged as a point subgraph: compute wraps the subset's data,
 * strings, weights and cases, and ignores the scales, area and original cases. Because the
 * constructor is private, the INSTANCE field is the only object of this class.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;

public final class Identity extends PositionStatistic {
    public static final PositionStatistic INSTANCE = new Identity();

    private Identity() {
        super(INITIALIZE_NONE, false, false);
    }

    public SubGraph compute(final DataSubset data,
                            final Scale[] scales,
                            final Double areaUnderCurve,
                            final Cases originalCases)
    {
        return new PointSubGraph(data.getData(), data.getStrings(), data.getWeights(), data.getCases());
    }

}
