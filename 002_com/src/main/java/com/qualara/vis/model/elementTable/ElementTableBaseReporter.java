/*
 * Supplies summary statistics and row subsets for one position or aesthetic dimension of an
 * ElementTable. Each request is limited to the rows that share a representative row's values on a
 * chosen set of dimensions. getBase and getFilters turn a summary base type, an optional 1-based
 * index and the acrossPanels flag into an array of dimension indices to match, and the table then
 * filters values or row indices against the representative row. A GLOBAL base across panels is
 * computed once and cached in global, while every other request builds fresh stats from a copy of
 * the data.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.stats.BasicStats;

public class ElementTableBaseReporter implements SummaryBaseReporter {
	private final ElementTable table;
	private final int dimensionIndex;
	private final boolean forPosition;
	/**
	 * Stats for the GLOBAL base across panels, built on the first such request and reused
	 * afterwards, since that case does not depend on representativeRow.
	 */
	private BasicStats global = null;

	/**
	 * @param dimensionIndex Of the dimension that is being summarized.
	 */
	public ElementTableBaseReporter(ElementTable table, final int dimensionIndex, final boolean forPosition) {
		this.table = table;
		this.dimensionIndex = dimensionIndex;
		this.forPosition = forPosition;
	}

	/**
	 * GLOBAL is checked first, then COORDINATE, then AESTHETIC, and any other base throws
	 * UnsupportedOperationException. When acrossPanels is false, the panel cell indices are
	 * appended to the matched dimensions so that rows must also share the representative row's
	 * panel.
	 */
	public BasicStats getBase(SummaryBaseType base, Integer index, boolean acrossPanels, int representativeRow) {
		if(base == SummaryBaseType.GLOBAL && acrossPanels) {
			if(global == null)
				global = new BasicStats(getBaseData(), table.getWeights());
			return global;
		} else if(base == SummaryBaseType.GLOBAL && !acrossPanels) {
			return summarizeForFilteredData(representativeRow, table.getIndexCell());
		} else if(base == SummaryBaseType.COORDINATE) {
			int[] matchDimensions;
			// With no index, stripY drops the second position index, so rows are matched on the
			// remaining position dimensions; with index n, only the nth position dimension is
			// matched, counted from the front.
			if(index == null)
				matchDimensions = stripY(table.getIndexPosition());
			else
				matchDimensions = extractDimension(
							index, table.getIndexPosition(), false
						);
			if(!acrossPanels)
				matchDimensions = concat(matchDimensions, table.getIndexCell());
			return summarizeForFilteredData(representativeRow, matchDimensions);
		} else if(base == SummaryBaseType.AESTHETIC) {
			int[] matchDimensions;
			// Aesthetic indices are counted from the end (reversed is true), so with aesthetic
			// indices {4,7,9}, index 1 matches on dimension 9.
			if(index == null)
				matchDimensions = table.getIndexAesthetic();
			else
				matchDimensions = extractDimension(
							index, table.getIndexAesthetic(), true
						);
			if(!acrossPanels)
				matchDimensions = concat(matchDimensions, table.getIndexCell());
			return summarizeForFilteredData(representativeRow, matchDimensions);
		} else
			throw new UnsupportedOperationException();
	}

	/**
	 * Returns one subset per row-index array from getFilters, each made with the table's full
	 * Cases.
	 */
	public DataSubset[] getDataTables(int representativeRow, Scale[] scales, SummaryBaseType base,
			Integer index, boolean acrossPanels) {
		int[][] rowFilter = getFilters(base, index, acrossPanels, representativeRow);
		DataSubset[] result = new DataSubset[rowFilter.length];
		for(int i = 0; i < rowFilter.length; i++)
			result[i] = table.makeSubset(rowFilter[i], scales, table.getCases());
		return result;
	}

	/**
	 * Rows of the element table map one-to-one to cases here, so the row number is returned
	 * unchanged.
	 */
	public int getCaseForRow(int row) {
		return row;
	}

	/**
	 * Unlike getBase, COORDINATE here filters the same way as GLOBAL: no dimensions when
	 * acrossPanels is true, and only the panel cell dimensions otherwise.
	 */
	private int[][] getFilters(SummaryBaseType base, Integer index, boolean acrossPanels,
													 int representativeRow) {
		int[] matchDimensions;
		if(base == SummaryBaseType.GLOBAL || base == SummaryBaseType.COORDINATE) {
			if(acrossPanels)
				matchDimensions = new int[0];
			else
				matchDimensions = table.getIndexCell();
		} else if(base == SummaryBaseType.AESTHETIC) {
			if(index == null)
				matchDimensions = table.getIndexAesthetic();
			else
				matchDimensions = extractDimension(
						index, table.getIndexAesthetic(), true
					);
			if(!acrossPanels)
				matchDimensions = concat(matchDimensions, table.getIndexCell());
		} else
			throw new UnsupportedOperationException();
		return table.getFilterRowIndices(matchDimensions, representativeRow);
	}

	/**
	 * Converts a 1-based index into a one-element array taken from indices; with reversed,
	 * counting starts at the last entry. Example: indices {4,7,9} and index 1 give {4} forward and
	 * {9} reversed, while index 0 or 4 throws SpecificationException.
	 */
	private int[] extractDimension(Integer index, int[] indices, boolean reversed) {
		int indexValue = index.intValue() - 1;
		if(indexValue < 0 || indexValue >= indices.length)
			throw new SpecificationException("Illegal index " + index + " for summary base");
		if(reversed)
			indexValue = indices.length - 1 - indexValue;
		return new int[] {indices[indexValue]};
	}

	private int[] concat(int[] a, int[] b) {
		int[] result = new int[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Removes the entry at position 1 and keeps the rest in order, e.g. {3,5,8} becomes {3,8}; an
	 * array shorter than two gives an empty array.
	 */
	private int[] stripY(int[] indices) {
		if(indices.length < 2) return new int[0];
		int[] result = new int[indices.length - 1];
		result[0] = indices[0];
		for(int i = 2; i < indices.length; i++)
			result[i - 1] = indices[i];
		return result;
	}

	private BasicStats summarizeForFilteredData(int representativeRow, int[] matchDimensions) {
		// table.filter is handed this array, and the same array then feeds the stats, so working
		// on a copy keeps the values from getBaseData unchanged for later calls.
		double[] baseData = getBaseData().clone();
		table.filter(baseData, matchDimensions, representativeRow);
		return new BasicStats(baseData, table.getWeights());
	}

	/**
	 * forPosition chooses between position values and aesthetic values for dimensionIndex.
	 */
	private double[] getBaseData() {
		if(forPosition)
			return table.getPositionValues(dimensionIndex);
		return table.getAestheticValues(dimensionIndex);
	}
}
