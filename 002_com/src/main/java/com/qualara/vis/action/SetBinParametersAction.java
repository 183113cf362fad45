/*
 * Writes the bin count, width and start for one dimension into bin statistics. Each constructor
 * fixes the dimension, which is 1-based, and either a count or a width, with an optional start;
 * the parameters it does not take stay null. modify picks the narrowest scope given and collects
 * every BinStatisticSpecification under it. For each one it overwrites the slot at dimension - 1
 * in the count, width and start arrays, growing any array that is too short. Because the unset
 * parameters are null, every call also resets the other settings on that dimension.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;

/**
 * SetBinParametersAction sets the bin count, width and start of bin statistics
 * on one dimension.
 */
public class SetBinParametersAction extends SpecificationAction {

	/**
	 * This is 1-based, so a value below 1 makes the slot index negative and the setters throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int dimension;
	private final Integer binCount;
	private final DataValue binStart;
	private final DataValue binWidth;

	/**
	 * @param binCount
	 */
	public SetBinParametersAction(final int dimension, final Integer binCount) {
		super();
		this.dimension = dimension;
		this.binCount = binCount;
		this.binStart = null;
		this.binWidth = null;
	}

	/**
	 * @param binCount
	 * @param binStart
	 */
	public SetBinParametersAction(final int dimension, final Integer binCount,
			final DataValue binStart) {
		super();
		this.dimension = dimension;
		this.binCount = binCount;
		this.binStart = binStart;
		this.binWidth = null;
	}

	/**
	 * @param binWidth
	 */
	public SetBinParametersAction(final int dimension, final Double binWidth) {
		super();
		this.dimension = dimension;
		// A Double width is wrapped as a DataValue, while null stays null so that this slot is
		// cleared.
		this.binWidth = (binWidth == null) ? null : new DataValue(binWidth
				.doubleValue());
		this.binCount = null;
		this.binStart = null;
	}

	/**
	 * @param binWidth
	 */
	public SetBinParametersAction(final int dimension, final DataValue binWidth) {
		super();
		this.dimension = dimension;
		this.binWidth = binWidth;
		this.binCount = null;
		this.binStart = null;
	}

	/**
	 * @param binWidth
	 * @param binStart
	 */
	public SetBinParametersAction(final int dimension, final Double binWidth,
			final DataValue binStart) {
		super();
		this.dimension = dimension;
		this.binStart = binStart;
		this.binWidth = (binWidth == null) ? null : new DataValue(binWidth
				.doubleValue());
		this.binCount = null;
	}

	/**
	 * @param binWidth
	 * @param binStart
	 */
	public SetBinParametersAction(final int dimension, final DataValue binWidth,
			final DataValue binStart) {
		super();
		this.dimension = dimension;
		this.binStart = binStart;
		this.binWidth = binWidth;
		this.binCount = null;
	}

	/**
	 * @see com.qualara.vis.action.SpecificationAction#modify(com.qualara.vis.specification.VisualizationSpecification)
	 */
	public SpecificationActionResult modify(final VisualizationSpecification vis)
			throws VisualizationException {
		return modifyAllBinsOf(vis);
	}

	/**
	 * Modifies the bins of the element if given, else of the graph if given, else of the whole visualization.
	 */
	public SpecificationActionResult modify(final VisualizationSpecification vis,
			final GraphSpecification graph, final ElementSpecification element)
			throws VisualizationException {

		// The element takes precedence over the graph, and the graph over the whole visualization,
		// so only the narrowest scope given is searched.
		if (element != null) {
			return modifyAllBinsOf(element);
		} else if (graph != null) {
			return modifyAllBinsOf(graph);
		} else {
			return modifyAllBinsOf(vis);
		}

	}

	private SpecificationActionResult modifyAllBinsOf(
			final Specification specification) {

		final BinStatisticSpecification[] stats = specification
				.findDescendantsOfType(BinStatisticSpecification.class);

		for (int i = 0; i < stats.length; i++) {
			final BinStatisticSpecification stat = stats[i];

			setBinCount(stat);
			setBinWidth(stat);
			setBinStart(stat);

		}
		// Every statistic was changed, but only the first is reported; the result is null when the
		// scope holds none.
		return stats.length > 0 ? new SpecificationActionResult(stats[0]) : null;
	}

	private void setBinCount(final BinStatisticSpecification stat) {
		int[] binCounts = stat.getBinCount();

		// A missing array is created just long enough for this dimension, and a shorter one is
		// copied into a longer one whose new slots start at 0. For example, counts {10} with
		// dimension 2 and binCount 5 become {10, 5}, and an empty array with dimension 3 becomes
		// {0, 0, 5}. A longer array keeps its extra slots.
		if (binCounts == null) {
			binCounts = new int[dimension];
		}
		if (binCounts.length < dimension) {
			final int[] newBinCount = new int[dimension];
			System.arraycopy(binCounts, 0, newBinCount, 0, binCounts.length);
			binCounts = newBinCount;
		}

		if (this.binCount != null) {
			binCounts[dimension - 1] = binCount.intValue();
		} else {
			// A null count is stored as 0 instead of leaving the old count in place.
			binCounts[dimension - 1] = 0;
		}
		stat.setBinCount(binCounts);
	}

	private void setBinStart(final BinStatisticSpecification stat) {
		DataValue[] startValues = stat.getBinStart();

		if (startValues == null) {
			startValues = new DataValue[dimension];
		}
		// This follows the same growth rule as the counts, except that the new slots are null.
		if (startValues.length < dimension) {
			final DataValue[] newStartValues = new DataValue[dimension];
			System.arraycopy(startValues, 0, newStartValues, 0, startValues.length);
			startValues = newStartValues;
		}

		// A null start clears this slot.
		startValues[dimension - 1] = binStart;
		stat.setBinStart(startValues);
	}

	private void setBinWidth(final BinStatisticSpecification stat) {
		DataValue[] widthValues = stat.getBinWidth();

		if (widthValues == null) {
			widthValues = new DataValue[dimension];
		}
		if (widthValues.length < dimension) {
			final DataValue[] newWidthValues = new DataValue[dimension];
			System.arraycopy(widthValues, 0, newWidthValues, 0, widthValues.length);
			widthValues = newWidthValues;
		}

		if (this.binWidth != null) {
			widthValues[dimension - 1] = binWidth;
		} else {
			// A width-less action clears the width on this dimension, just as a count-less action
			// sets the count to 0.
			widthValues[dimension - 1] = null;
		}
		stat.setBinWidth(widthValues);
	}
}
