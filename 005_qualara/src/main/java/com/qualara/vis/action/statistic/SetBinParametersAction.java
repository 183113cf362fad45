/*
 * Applies a bin count, bin width and bin start for one dimension to each bin statistic found under
 * an element. Every public constructor passes through the private one and sets either a count or a
 * width, never both, plus an optional start. modifyElement writes the three values into slot
 * dimension-1 of each statistic's per-dimension arrays, growing the arrays when needed. It returns
 * the first bin statistic, or null when there is none.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;

/**
 * Sets the binning parameters of the element.
 */
public class SetBinParametersAction extends SpecificationAction {
	/**
	 * One-based: values go into index dimension-1. It is unboxed from Integer, so a null dimension
	 * fails at construction.
	 */
	private final int dimension;
	private final Integer binCount;
	private final DataValue binStart;
	private final DataValue binWidth;

	public SetBinParametersAction(Integer dimension, Integer binCount) {
		this(dimension, null, binCount, null);
	}
	public SetBinParametersAction(Integer dimension, Integer binCount, DataValue binStart) {
		this(dimension, binStart, binCount, null);
	}
	public SetBinParametersAction(Integer dimension, Double binWidth) {
		this(dimension, null, null, binWidth == null ? null : new DataValue(binWidth.doubleValue()));
	}
	public SetBinParametersAction(Integer dimension, DataValue binWidth) {
		this(dimension, null, null, binWidth);
	}
	public SetBinParametersAction(Integer dimension, Double binWidth, DataValue binStart) {
		this(dimension, binStart, null, binWidth == null ? null : new DataValue(binWidth.doubleValue()));
	}
	public SetBinParametersAction(Integer dimension, DataValue binWidth, DataValue binStart) {
		this(dimension, binStart, null, binWidth);
	}
	
	/**
	 * Note the parameter order here is (start, count, width). For example, (2, 10) through the
	 * first constructor sets count 10 and clears width and start for dimension 2.
	 */
	private SetBinParametersAction(Integer dimension, DataValue binStart, Integer binCount, DataValue binWidth) {
		super(ACTS_ON_MULTIPLE_ELEMENTS);
		this.dimension = dimension;
		this.binCount = binCount;
		this.binStart = binStart;
		this.binWidth = binWidth;
	}

	@Override
	public Specification modifyElement(ElementSpecification elementSpecification,
			GraphSpecification graphSpecification,
			VisualizationSpecification visualizationSpecification)
			throws VisualizationException {

		Specification[] binStats = elementSpecification.findDescendantsOfType(BinStatisticSpecification.class);
		for (int i = 0; i < binStats.length; i++) {
			BinStatisticSpecification binStatistic = (BinStatisticSpecification) binStats[i];
			setBinCount(binStatistic);
			setBinWidth(binStatistic);
			setBinStart(binStatistic);
		}
		return binStats.length > 0 ? binStats[0] : null;
	}

	private void setBinCount(BinStatisticSpecification binStatistic) {
		// A null array becomes a new one, and a shorter array is grown with its entries kept; for
		// example, existing [5] with dimension 2 becomes [5, count]. A null binCount writes 0.
		int[] binCountArray = binStatistic.getBinCount();
		if (binCountArray == null) {
			binCountArray = new int[dimension];
		}
		if (binCountArray.length < dimension) {
			int[] largerArray = new int[dimension];
			System.arraycopy(binCountArray, 0, largerArray, 0, binCountArray.length);
			binCountArray = largerArray;
		}
		if (binCount != null) {
			binCountArray[dimension - 1] = binCount;
		} else {
			binCountArray[dimension - 1] = 0;
		}
		binStatistic.setBinCount(binCountArray);
	}
	
	private void setBinStart(BinStatisticSpecification binStatistic) {
		DataValue[] binStartArray = binStatistic.getBinStart();
		if (binStartArray == null) {
			binStartArray = new DataValue[dimension];
		}
		if (binStartArray.length < dimension) {
			DataValue[] largerArray = new DataValue[dimension];
			System.arraycopy(binStartArray, 0, largerArray, 0, binStartArray.length);
			binStartArray = largerArray;
		}
		// Written as given, so a null binStart clears this dimension's start.
		binStartArray[dimension - 1] = binStart;
		binStatistic.setBinStart(binStartArray);
	}

	private void setBinWidth(BinStatisticSpecification binStatistic) {
		DataValue[] binWidthArray = binStatistic.getBinWidth();
		if (binWidthArray == null) {
			binWidthArray = new DataValue[dimension];
		}
		if (binWidthArray.length < dimension) {
			DataValue[] largerArray = new DataValue[dimension];
			System.arraycopy(binWidthArray, 0, largerArray, 0, binWidthArray.length);
			binWidthArray = largerArray;
		}
		// A null binWidth clears this dimension's width; the other dimensions' entries are left
		// unchanged.
		if (binWidth != null) {
			binWidthArray[dimension - 1] = binWidth;
		} else {
			binWidthArray[dimension - 1] = null;
		}
		binStatistic.setBinWidth(binWidthArray);
	}
}
