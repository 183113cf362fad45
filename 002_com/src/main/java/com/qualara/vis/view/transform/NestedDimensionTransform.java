package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

public class NestedDimensionTransform extends Transform {
	private final int targetDimension;
	private final int categoryCount;
	private final float upperMargin;
	private final float lowerMargin;
	private final int inputDimensions;
	private final float innerGap;
	private final float innerExtent;

	
	/**
	 * Construct a dimension transform.
	 * @param inputDimensions  The number of input dimensions, including the last (nesting) dimension.
	 * @param targetDimension  The dimension into which the nested category position is combined.
	 * @param categoryCount The number of categories in the category dimension.
	 * @param lowerMargin The margin at the lower end of the range.
	 * @param upperMargin The margin at the upper end of the range.
	 * @param gap The total amount of space reserved for the gap between the category cells.
	 */
	public NestedDimensionTransform(int inputDimensions, int targetDimension, int categoryCount, float lowerMargin, float upperMargin, float gap) {
		this.inputDimensions = inputDimensions;
		this.targetDimension = targetDimension;
		this.categoryCount = categoryCount;
		// Caps the gap below 1 so the category cells keep a positive width.
		if (gap >= 0.99f) {
			gap = 0.99f;
		}
		// If the margins together would leave almost no room, both are dropped instead of being
		// shrunk.
		if (lowerMargin + upperMargin >= 0.99f) {
			lowerMargin = 0f;
			upperMargin = 0f;
		}
		this.upperMargin = upperMargin;
		this.lowerMargin = lowerMargin;
		// The gap is shared among the categoryCount - 1 spaces between cells; with one category
		// there is no gap. Example: gap 0.2 with 3 categories gives innerGap 0.1 and innerExtent
		// (1 - 0.2) / 3 = 0.2667.
		innerGap = categoryCount > 1 ? gap / (categoryCount - 1) : 0;
		innerExtent = (1 - innerGap * (categoryCount - 1)) / categoryCount;
	}
	@Override
	public PointArray transformArray(PointArray array, boolean useMargin, boolean expectClosed) {
		// With fewer dimensions than expected, there is no nesting value, so each point is placed
		// at the centre of its category cell.
		if (array.dimensionCount() < inputDimensions) {
			for(int i = 0; i < array.length(); i++) {
				// Turns a category centre at (k + 0.5) / categoryCount into the index k; for
				// example 0.625 with 4 categories gives 2.
				float category = ((array.get(targetDimension, i) - (0.5f / categoryCount)) * categoryCount);
				float leftEdgeInCategory = category * (innerExtent + innerGap);
				array.set(targetDimension, i, applyMargin(leftEdgeInCategory + innerExtent / 2));
				// Results are clamped to 0..1.
				if (array.get(targetDimension, i) > 1) {
					array.set(targetDimension, i, 1);
				}
				if (array.get(targetDimension, i) < 0) {
					array.set(targetDimension, i, 0);
				}
			}
			return array;
		}
		else {
			return transformWithFullDimensions(array);
		}
	}
	@Override
	public PointArray inverseTransform(PointArray array) {
		float[][] result = new float[inputDimensions][];
		int lastDimension = inputDimensions - 1;
		for (int d = 0; d < inputDimensions && d < array.dimensionCount(); d++) {
			result[d] = array.getColumn(d);
		}
		result[lastDimension] = new float[array.length()];
		for(int i = 0; i < array.length(); i++) {
			float targetValue = unApplyMargin(result[targetDimension][i]);
			// Adding half a gap before the floor means a point that falls in a gap is assigned to
			// the nearer cell.
			int category = (int) Math.floor((targetValue + innerGap / 2) / (innerExtent + innerGap));
			float leftEdgeInCategory = category * (innerExtent + innerGap);
			result[lastDimension][i] = (category + 0.5f) / categoryCount;
			// Turns the offset within the cell back into a 0..1 position and reapplies the margin.
			result[targetDimension][i] = applyMargin((targetValue-leftEdgeInCategory) / innerExtent);
		}
		return new PointArray(result);
	}
	private PointArray transformWithFullDimensions(PointArray array) {
		// Only exactly inputDimensions is supported; the nesting dimension is dropped from the
		// result.
		if (array.dimensionCount() != inputDimensions) {
			throw new UnsupportedOperationException();
		}
		int lastDimension = array.dimensionCount() - 1;
		float[][] result = new float[array.dimensionCount() - 1][];
		for (int d = 0; d < result.length; d++) {
			result[d] = array.getColumn(d);
		}
		for(int i = 0; i < array.length(); i++) {
			float category = ((array.get(lastDimension, i) - 0.5f / categoryCount) * categoryCount);
			float leftEdgeInCategory = category * (innerExtent + innerGap);
			// The nested position is stripped of its margin, scaled into the cell, and the margin
			// is then reapplied over the full range.
			result[targetDimension][i] = applyMargin(leftEdgeInCategory + innerExtent * unApplyMargin(array.get(targetDimension, i)));
			if (result[targetDimension][i] > 1) {
				result[targetDimension][i] = 1;
			}
			if (result[targetDimension][i] < 0) {
				result[targetDimension][i] = 0;
			}
		}
		return new PointArray(result);

	}
	@Override
	public int getMinimumInputCoordinateCount(int dimensions) {
		return dimensions + 1; // We expect at least one nesting dimension.
	}
	private float applyMargin(float value) {
		return lowerMargin + value * (1 - lowerMargin - upperMargin);
	}
	private float unApplyMargin(float value) {
		// Inverse of applyMargin; the divisor stays positive because the constructor keeps the
		// margins summing below 0.99.
		return (value - lowerMargin) / (1 - lowerMargin - upperMargin);
	}
}
