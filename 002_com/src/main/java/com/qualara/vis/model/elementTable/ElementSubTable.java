/*
 * Presents a subset of a parent ElementTable's rows as a table of its own: it holds its own cased
 * position points and maps each of its rows back to parent rows through indexToParentRows.
 * Aesthetic lookups read the parent's aesthetic arrays at those parent rows. When a row covers
 * several parent rows, their values must agree, ignoring null or NaN, unless a SummaryStatistic is
 * set for that column, in which case the statistic is computed using the parent's weights.
 * Position scales turn canonical coordinates back into data values or category labels.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.SummaryRequiredException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.model.statistics.summary.CountTrue;
import com.qualara.vis.model.statistics.summary.FractionTrue;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementSubTable implements GeometryTable {
	private final ElementTable parent;
	private final TableFilter filter;
	private final SummaryStatistic[] aestheticStats;
	private final Mesh mesh;
	private final Map description;
	private final double[] statisticData;
	
	private final Scale[] positionScales;  // for mapping canonical coordinates back to data values
	
	private final Cases indexToParentRows; // maintain association of new table's indices with parent table's indices 

	/**
	 * The only mutable field: setPositions replaces it, and getPoints, getCases, getTableRange and
	 * getCoordinates all read whichever array is current.
	 */
	private CasedPointArray values;
	
	ElementSubTable(ElementTable parent, CasedPointArray values, TableFilter filter, Mesh mesh,
				SummaryStatistic[] aestheticStats, ElementTableName name, Map description, double[] statisticData,
				Scale[] positionScales, Cases indexToParentRows) {

		this.positionScales = positionScales;
		this.indexToParentRows = indexToParentRows;
		
		Log.finer("ElementSubTable", "<init>", "Start");
		this.parent = parent;
		this.filter = filter;
		this.statisticData = statisticData;
		Log.finer("ElementSubTable", "<init>", "Possibly merging");
		this.values = values;
		this.mesh = mesh;
		this.aestheticStats = aestheticStats;
		this.description = description;
		Log.finer("ElementSubTable", "<init>", "Adding descriptions");
		// The caller's map is modified in place, and uniqueCases is counted once here, so it is
		// not refreshed when setPositions later swaps the positions.
		this.description.put("name", name);
		this.description.put("uniqueCases", new Double(values.getCases().countUniqueCases()));
		Log.finer("ElementSubTable", "<init>", "End");
	}

	public PointArray getPoints() {
		CasedPointArray positions = getPositions();
		return positions.getPoints();
	}


	public GeometryType getType() {
		return parent.getType();
	}

	public Range getTableRange(int column) {
		// Starts from a range with NaN bounds and unions in the column's value for each item; with
		// zero items that NaN range is returned unchanged.
		Range xRange = new Range(Double.NaN, Double.NaN);
		CasedPointArray positions = getPositions();
		for (int row = 0; row < positions.getItemCount(); row++) {
			float v = positions.get(column, row);
			xRange = xRange.union(v);
		}
		return xRange;
	}

	@Override
	public String toString() {
		return "ElementSubtable(" + "parent=" + parent.toString() + ", filter=" + filter.toString() + ')';
	}
	
	public String getAestheticSplitString(int aestheticColumn) throws VisualizationException {
		Cases cases = getCases();
		// Rows are scanned in order and the first non-null string wins; a SummaryRequiredException
		// from an earlier row propagates instead.
		for (int caseIndex = 0; caseIndex < cases.getItemCount(); caseIndex++) {
			String value = getAestheticString(aestheticColumn, caseIndex);
			if (value != null)
				return value;
		}
		return null;
	}
	
	public double getAestheticSplitValue(int index) throws VisualizationException {
		Cases cases = getCases();
		// Same scan as the string version, returning the first non-NaN value or NaN if every row
		// yields NaN.
		for (int i = 0; i < cases.getItemCount(); i++) {
			double value = getAestheticValue(index, i);
			if (!Double.isNaN(value))
				return value;
		}
		return Double.NaN;		
	}

	public String getAestheticString(int column, int row) throws VisualizationException {
		int[] rows = getOriginalRows(row);

		// A row with no parent rows has no aesthetic value.
		if (rows == null || rows.length == 0)
			return null;

		SummaryStatistic stat = aestheticStats[column];
		DataArray array = parent.getAestheticArray(column);

		// With no statistic, every non-null string among the parent rows must match: [null, "A",
		// "A"] gives "A", while ["A", "B"] throws SummaryRequiredException.
		if (stat == null) {
			String value = array.getString(rows[0]);
			for (int i = 1; i < rows.length; i++) {
				String other = array.getString(rows[i]);

				if (value == null)
					value = other;
				else if (other == null) {
					// leave value as is: if we have a blank 'other', we can't
					// do anything with it
				} else if (!value.equals(other)) {
					throw new SummaryRequiredException();
				}
			}

			return value;
		}

		// With a statistic, the numeric summary comes from getAestheticValue and is then formatted
		// back into text.
		double v = getAestheticValue(column, row);

		// format the summarized value using the array's own formatting
		return array.doubleToString(v);
	}

	public double getAestheticValue(int column, int row) throws VisualizationException {
		int[] rows = getOriginalRows(row);

		if (rows == null || rows.length == 0) {
			return Double.NaN;
		}

		DataArray array = parent.getAestheticArray(column);
		// With no statistic, the first non-NaN value among the parent rows is returned: [NaN, 2.0,
		// NaN] gives 2.0, and all NaN gives NaN.
		if (aestheticStats[column] == null) {
			double value = array.getValue(rows[0]);

			// only copy from other if value is NaN; differing values need a summary
			for (int i = 1; i < rows.length; i++) {
				double other = array.getValue(rows[i]);

				if (Double.isNaN(value))
					value = other;
				else if (Double.isNaN(other)) {
					// leave value alone, if other is not appropriate
				} else if (!SMath.equals(value, other)) {
					throw new SummaryRequiredException();
				}
			}

			return value;
		}

		return calculateStatisticForAesthetic(aestheticStats[column], rows, array, row);
	}

	public Map getDescription() {
		return description;
	}

	public CasedPointArray getPositions() {
		return values;
	}

	public void setPositions(CasedPointArray values) {
		this.values = values;
	}

	public Cases getCases() {
		return values.getCases();
	}

	public boolean pairedPositionCoordinates() {
		return parent.getType().areCoordsInPairs();
	}

	public Mesh getMesh() {
		return mesh;
	}

	public void resetStatistics() {
		// A null slot means that column has no summary, so it is skipped.
		for (int i = 0; i < aestheticStats.length; i++) {
			if (aestheticStats[i] != null) {
				aestheticStats[i].reset();
			}
		}
	}

	public double[] getStatisticData() {
		return statisticData;
	}
	
	/**
	 * Returns null for multi-point arrays. Otherwise it gives one entry per dimension, up to the
	 * smaller of the parent's position count and the array's dimension count.
	 */
	public Object[] getCoordinates(int index) {		
		if(this.values instanceof CasedMultiPointArray)
			return null;
														
		Object[] result = new Object[Math.min(parent.getPositionCount(),
				values.dimensionCount())];

		for (int i = 0; i < result.length; i++) {
			// With paired coordinates the second item of each pair is read; for example, index 3
			// reads item 7.
			float value = getType().areCoordsInPairs() ?
					  	  values.get(i, 2 * index + 1) : values.get(i, index);

			double dataValue = positionScales[i].fromCanonicalCoordinates(value);  // still transformed value
			dataValue = positionScales[i].inverseTransformValue(dataValue);

			// Categorical scales give a label, and other scales give the data value as a Double.
			if (positionScales[i].isCategorical())
				result[i] = positionScales[i].getCanonicalLabel(dataValue);
			else
				result[i] = new Double(dataValue);
		}

		return result;
	}

	public Object[][] fromCanonicalToCoordinates(PointArray points) {
		// First collects, for each dimension, the range of data values over all points, converting
		// each from canonical through the inverse transform. Then it reports either the matching
		// major ticks or the range's min and max.
		Range[] ranges = new Range[positionScales.length];

		for (int i = 0; i < ranges.length; i++)
			ranges[i] = Range.EMPTY;

		for (int row = 0; row < points.length(); row++) {
			for (int i = 0; i < positionScales.length; i++) {
				double valueInTransformedScale = positionScales[i].fromCanonicalCoordinates(points.get(i, row));				
				double value = positionScales[i].inverseTransformValue(valueInTransformedScale);
				ranges[i] = ranges[i].union(value);
			}
		}

		Object[][] result = new Object[positionScales.length][];
		for (int i = 0; i < positionScales.length; i++) {
			if (positionScales[i].isCategorical()) {
				List list = positionScales[i].getMajorTicks(null, 0,
						null, null);
				// Removing through the iterator edits the list returned by getMajorTicks, so the
				// array built from it holds only the surviving ticks.
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					Tick tick = (Tick) iterator.next();
					float scaledValue = tick.getScaledValue();
					if (scaledValue < ranges[i].getMin()
							|| scaledValue > ranges[i].getMax())
						iterator.remove();
				}
				result[i] = list.toArray();
			} else {
				double min = ranges[i].getMin();
				double max = ranges[i].getMax();
				result[i] = new Object[] { new Double(min), new Double(max) };
			}
		}

		return result;
	}

	public boolean isSurface() {
		return parent.isSurface();
	}

	private double calculateStatisticForAesthetic(SummaryStatistic stat, int[] baseRows, DataArray array, int row)
			throws VisualizationException {
		// Weights may be null; vw then stays null and is passed to the statistic as null.
		double[] weights = parent.getWeights();

		// extract the relevant data, in the same order - both data and weights are in parent indexing
		double[] v = new double[baseRows.length];
		double[] vw = null;
		if (weights != null)
			vw = new double[baseRows.length];
		for (int i = 0; i < baseRows.length; i++) {
			if (vw != null)
				vw[i] = weights[baseRows[i]];

			// For these two statistics a value counts as 1.0 only when its string is exactly
			// "true"; anything else, including null, counts as 0.0.
			if (stat instanceof FractionTrue || stat instanceof CountTrue) {
				if ("true".equals(array.getString(baseRows[i])))
					v[i] = 1.0;
				else
					v[i] = 0.0;
			} else
				v[i] = array.getValue(baseRows[i]);
		}
		
		// cases of this row in the sub table itself
		Cases cases = values.getCases();
		int[] rowCases = cases.getCases(row);
		
		// The statistic receives the extracted values and weights, the first parent row, this
		// row's own cases from the sub-table, and the parent's full weights array.
		SummaryStatisticResult summary = stat.compute(v, vw, baseRows[0], rowCases, weights);
		// For example, a result of {2.0, 5.0} gives 3.0 and a result of {4.0} gives 4.0.
		double[] result = summary.getValues();

		// a two-valued result (a range) is reduced to its width
		if (result.length == 2)
			return Math.abs(result[1] - result[0]);
		else if (result.length == 1)
			return result[0];
		else
			throw new IllegalArgumentException("SummaryStatistic must not have 3+ results for an aesthetic");
	}

	TableFilter getFilter() {
		return filter;
	}

	/**
	 * Return the original indexes
	 */
	private int[] getOriginalRows(int row) {
		// Looks up the parent rows behind one sub-table row; callers treat a null or empty result
		// as having no data.
		return indexToParentRows.getCases(row);
	}	
}
