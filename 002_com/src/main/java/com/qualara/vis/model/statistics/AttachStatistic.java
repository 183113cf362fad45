/*
 * Places each item at a position supplied by a target graphic instead of computing it from the
 * data. compute reads the first string column as keys and asks the target for positions under
 * targetKey. It passes weights and cases through unchanged. Since positions come from the target,
 * getResultRange reports an empty range for every scale.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.Range;

import java.awt.Dimension;

public class AttachStatistic extends PositionStatistic {

	private final ElementGraphic target;
	private final String targetKey;

	public AttachStatistic(ElementGraphic target, String targetKey) {
		super(INITIALIZE_NONE, false, true);
		this.target = target;
		this.targetKey = targetKey;
	}

	public int getAddedDimensionCount() {
		return 1;
	}

	public ResultDomain[] getResultRange(DataSubset input, double areaUnderCurve, Scale[] scales) throws VisualizationException {
		// positions come from the target, so no range is contributed
		ResultDomain[] range = new ResultDomain[scales.length];
		for (int i = 0; i < range.length; i++) {
			range[i] = new ResultDomain(Range.EMPTY, false);
		}
		return range;
	}
	
	public SubGraph compute(DataSubset in, Scale[] scales, Double areaUnderCurve, Cases originalCases)
			throws VisualizationException {
		// Expects the input to carry a string column at index 0; the numeric data are not read.
		final String[] keys = in.getStrings()[0];
		final double[][] pos = target.getAttachPositions(keys, targetKey);
		return new PointSubGraph(pos, in.getWeights(), in.getCases());
	}

	public ElementGraphic getTarget() {
		return target;
	}

	public String getTargetKey() {
		return targetKey;
	}

	/**
	 * Always 10 by 10 pixels; sizeFactor has no effect.
	 */
	public Dimension getPreferredDisplaySizeInPixels(float sizeFactor) {
		return new Dimension(10,10);
	}

}
