/*
 * Adds a nested-dimension step for a target axis with a given number of categories, lower and
 * upper margins and a gap between categories. The node reports one dimension fewer than its
 * predecessor. It also reports itself as base coordinates.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.NestedDimensionTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

class NestedDimensionCoordinates extends Coordinates {

	NestedDimensionCoordinates(Coordinates chained, int targetDimension, int categoryCount, float lowerMargin, float upperMargin, float gap) {
		super(chained);
		this.dimension = targetDimension;
		this.categoryCount = categoryCount;
		this.lowerMargin = lowerMargin;
		this.upperMargin = upperMargin;
		this.margin = gap;
	}
	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
        // The transform receives the predecessor's dimension count, not this node's reduced count.
        return new NestedDimensionTransform(getChained().getNumDimensions(), dimension, categoryCount, lowerMargin, upperMargin, margin);
	}
	@Override
	public int getNumDimensions() {
		// With a three-dimensional predecessor this reports 2.
		return getChained().getNumDimensions()-1;
	}

	/**
	 * Reports true, as BaseCoordinates does, even though this node has a predecessor.
	 */
	@Override
	public boolean isBaseCoordinates() {
		return true;
	}
	private final int dimension;
	private final int categoryCount;
	private final float lowerMargin;
	private final float upperMargin;
	private final float margin;
}
