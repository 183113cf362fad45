/*
 * Represents one filtered slice of an element table: its positions are a cased point array whose
 * rows map back to rows of the parent table, alongside a mesh, a shared description map, statistic
 * data and one optional summary statistic per aesthetic. An aesthetic value for a row is taken
 * from the parent's aesthetic array at the mapped table rows. With no statistic, all non-missing
 * values must agree or SummaryRequiredException is thrown; with one, the statistic summarizes
 * them. Split values and strings are cached per aesthetic index, and coordinates are converted
 * back through the position scales into dates, category labels or numbers.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.SummaryRequiredException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.TableRows;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.statistics.summary.Count;
import com.qualara.vis.model.statistics.summary.CountTrue;
import com.qualara.vis.model.statistics.summary.FractionTrue;
import com.qualara.vis.model.statistics.summary.Mean;
import com.qualara.vis.model.statistics.summary.RepresentativeRow;
import com.qualara.vis.model.statistics.summary.Sum;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElementSubTable implements GeometryTable {

	private final ElementTable parent;
	private final TableFilter filter;
	/**
	 * Holds one slot per aesthetic index, and a null slot means no summary, so the mapped values
	 * must agree; setShadersDefaultStatistic can later fill the null slots.
	 */
	private final SummaryStatistic[] aestheticStats;
	private final Mesh mesh;
	/**
	 * Comes from the caller and is written to in the constructor, so the caller's map gains the
	 * "name" and "uniqueCases" entries.
	 */
	private final Map description;
	private final double[] statisticData;
	/**
	 * Only consulted in getCoordinates, where it lets the second coordinate of a pair be reported
	 * as a span.
	 */
	private final boolean positionIsRange;
	private final Scale[] positionScales;

	/**
	 * Not final, because setPositions can replace it; every row lookup reads the current array.
	 */
	private CasedPointArray values;
	private final boolean isSurface;
	/**
	 * Caches a result even when it is null; containsKey rather than a null check is what tells a
	 * cached null apart from no entry.
	 */
	private final Map<Integer, String> aestheticSplitStrings = new HashMap<Integer, String>();
	/**
	 * Caches NaN too, so an aesthetic with no usable value is scanned only once.
	 */
	private final Map<Integer, Double> aestheticSplitValues = new HashMap<Integer, Double>();

	ElementSubTable(ElementTable parent, CasedPointArray values, TableFilter filter, Mesh mesh,
			SummaryStatistic[] aestheticStats, ElementTableName name, Map description, double[] statisticData,
			Scale[] scales, boolean positionIsRange, boolean isSurface) {
		positionScales = scales;
		Log.finer("Start");
		this.parent = parent;
		this.filter = filter;
		this.statisticData = statisticData;

		Log.finer("Possibly merging");
		this.values = values;
		this.mesh = mesh;
		this.aestheticStats = aestheticStats;
		this.description = description;
		this.positionIsRange = positionIsRange;
		Log.finer("Adding descriptions");
		// Both entries are written before isSurface is set, and countUniqueCases walks every row
		// of the supplied values.
		this.description.put("name", name);
		this.description.put("uniqueCases", countUniqueCases(values.getRows()));
		this.isSurface = isSurface;
		Log.finer("End");
	}

	// Counts the distinct original table rows referenced by the given rows.
	private static double countUniqueCases(TableRows rows) {
		// Merging into a set removes duplicates, so rows mapping to {0,1} and {1,2} give 3 unique
		// cases; rows with no mapping contribute nothing.
		Set set = new HashSet();
		for (int i = 0; i < rows.getLength(); i++) {
			int[] tableRows = rows.getTableRows(i);
			if (tableRows != null) {
				for (int tableRow : tableRows) {
					set.add(tableRow);
				}
			}
		}
		return (double) set.size();
	}

	public PointArray getPoints() {
		return getPositions().getPoints();
	}

	public GeometryType getType() {
		return parent.getType();
	}

	public Range getTableRange(int dimension) {
		// Starts from a NaN range and widens it with each item's value on the dimension; with no
		// items the NaN range is returned unchanged.
		Range range = new Range(Double.NaN, Double.NaN);
		CasedPointArray positions = getPositions();
		for (int i = 0; i < positions.getItemCount(); i++) {
			range = range.union(positions.get(dimension, i));
		}
		return range;
	}

	public ElementTable getParent() {
		return parent;
	}

	public String toString() {
		return "ElementSubtable(parent=" + parent.toString() + ", filter=" + filter.toString() + ')';
	}

	public String getAestheticSplitString(int aestheticIndex) throws VisualizationException {
		if (aestheticSplitStrings.containsKey(aestheticIndex)) {
			return aestheticSplitStrings.get(aestheticIndex);
		}
		// With no statistic, the first non-null raw value from any mapped row is taken, without
		// the agreement check made by getAestheticString.
		if (aestheticStats[aestheticIndex] == null) {
			String result = findFirstValue(aestheticIndex);
			aestheticSplitStrings.put(aestheticIndex, result);
			return result;
		}
		// With a statistic, the result is the first row whose summarized value formats to a
		// non-null string.
		TableRows rows = getRows();
		for (int i = 0; i < rows.getLength(); i++) {
			String result = getAestheticString(aestheticIndex, i);
			if (result != null) {
				aestheticSplitStrings.put(aestheticIndex, result);
				return result;
			}
		}
		aestheticSplitStrings.put(aestheticIndex, null);
		return null;
	}

	private String findFirstValue(int aestheticIndex) {
		TableRows rows = getRows();
		for (int i = 0; i < rows.getLength(); i++) {
			int[] originalRows = getOriginalRows(i);
			if (originalRows == null || originalRows.length == 0) {
				continue;
			}
			DataArray array = parent.getAestheticArray(aestheticIndex);
			for (int originalRow : originalRows) {
				String result = array.getString(originalRow);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	public double getAestheticSplitValue(int aestheticIndex) throws VisualizationException {
		if (aestheticSplitValues.containsKey(aestheticIndex)) {
			return aestheticSplitValues.get(aestheticIndex).doubleValue();
		}
		// With a statistic, it is computed over every mapped row at once, passing row 0 for the
		// sort rows, and the result is not cached.
		if (aestheticStats[aestheticIndex] != null) {
			DataArray array = parent.getAestheticArray(aestheticIndex);
			int[] originalRows = values.getRows().getAllRows();
			return calculateStatisticForAesthetic(aestheticStats[aestheticIndex], originalRows, array, 0);
		}
		TableRows rows = getRows();
		for (int i = 0; i < rows.getLength(); i++) {
			double result = getAestheticValue(aestheticIndex, i);
			if (!Double.isNaN(result)) {
				aestheticSplitValues.put(aestheticIndex, result);
				return result;
			}
		}
		aestheticSplitValues.put(aestheticIndex, Double.NaN);
		return Double.NaN;
	}

	public String getAestheticString(int aestheticIndex, int row) throws VisualizationException {
		int[] originalRows = getOriginalRows(row);
		if (originalRows == null || originalRows.length == 0) {
			return null;
		}
		SummaryStatistic stat = aestheticStats[aestheticIndex];
		DataArray array = parent.getAestheticArray(aestheticIndex);
		// Null values are skipped and the first non-null one is kept, so {"a", null, "a"} gives
		// "a" while {"a", "b"} throws.
		if (stat == null) {
			String value = array.getString(originalRows[0]);
			for (int i = 1; i < originalRows.length; i++) {
				String nextValue = array.getString(originalRows[i]);
				if (value == null) {
					value = nextValue;
				} else if (nextValue != null && !value.equals(nextValue)) {
					throw new SummaryRequiredException();
				}
			}
			return value;
		}
		double result = getAestheticValue(aestheticIndex, row);
		// The numeric summary is turned back into text by the aesthetic's own array, and NaN
		// becomes null.
		return Double.isNaN(result) ? null : array.doubleToString(result);
	}

	public double getAestheticValue(int aestheticIndex, int row) throws VisualizationException {
		int[] originalRows = getOriginalRows(row);
		// A row with no mapping yields NaN, but an empty mapping still reaches the statistic when
		// one is set.
		if (originalRows == null) {
			return Double.NaN;
		}
		DataArray array = parent.getAestheticArray(aestheticIndex);
		if (aestheticStats[aestheticIndex] == null) {
			if (originalRows.length == 0) {
				return Double.NaN;
			}
			double value = array.getValue(originalRows[0]);
			for (int i = 1; i < originalRows.length; i++) {
				double nextValue = array.getValue(originalRows[i]);
				if (Double.isNaN(value)) {
					value = nextValue;
				} else if (!(Double.isNaN(nextValue) || SMath.equals(value, nextValue))) {
					throw new SummaryRequiredException();
				}
			}
			return value;
		}
		return calculateStatisticForAesthetic(aestheticStats[aestheticIndex], originalRows, array, row);
	}

	public Map getDescription() {
		return description;
	}

	public CasedPointArray getPositions() {
		return values;
	}

	public void setPositions(CasedPointArray a) {
		this.values = a;
	}

	public TableRows getRows() {
		return values.getRows();
	}

	public boolean pairedPositionCoordinates() {
		return parent.getType().areCoordsInPairs();
	}

	public Mesh getMesh() {
		return mesh;
	}

	public void resetStatistics() {
		for (SummaryStatistic stat : aestheticStats) {
			if (stat != null) {
				stat.reset();
			}
		}
	}

	public double[] getStatisticData() {
		return statisticData;
	}

	public Object[] getCoordinates(int row, boolean secondIsRange) {
		PointArray[] multiPoints;
		if (values instanceof CasedMultiPointArray) {
			multiPoints = ((CasedMultiPointArray) values).getMultiPoints();
		} else {
			multiPoints = null;
		}
		// Limited to the smaller of the parent's position count and this array's dimension count.
		Object[] coordinates = new Object[Math.min(parent.getPositionCount(), values.dimensionCount())];
		for (int dimension = 0; dimension < coordinates.length; dimension++) {
			float result;
			// Multi-point rows are averaged unless the geometry is lines or paths; those instead
			// read per-row points from one or two arrays.
			if (multiPoints == null
					|| !(getType() == GeometryType.AS_LINES || getType() == GeometryType.AS_PATHS)) {
				if (multiPoints != null) {
					result = getAverage(multiPoints[row], dimension);
				} else {
					// Paired coordinates are stored as items 2*row and 2*row+1. The second item is
					// reported, or, for a range on the second dimension (the only one when there
					// is a single scale), the difference: a pair (3, 7) gives 4.
					if (getType().areCoordsInPairs()) {
						if (secondIsRange && dimension == Math.min(1, positionScales.length - 1)
								&& positionIsRange) {
							result = values.get(dimension, 2 * row + 1) - values.get(dimension, 2 * row);
						} else {
							result = values.get(dimension, 2 * row + 1);
						}
					} else {
						result = values.get(dimension, row);
					}
				}
			} else if (multiPoints.length == 1) {
				result = multiPoints[0].get(dimension, row);
			} else if (multiPoints.length == 2) {
				// With two point arrays, the coordinate is the second minus the first at this row.
				result = multiPoints[1].get(dimension, row) - multiPoints[0].get(dimension, row);
			} else {
				result = Float.NaN;
			}
			double canonicalResult;
			// The canonical value is first mapped into scale space and then inverse-transformed to
			// a data value.
			if (dimension < positionScales.length) {
				canonicalResult = positionScales[dimension]
						.fromCanonicalCoordinates(result);
				canonicalResult = positionScales[dimension].inverseTransformValue(canonicalResult);
			} else {
				canonicalResult = Double.NaN;
			}
			// This NaN test comes first, so dimensions beyond the scales never index
			// positionScales below.
			if (Double.isNaN(canonicalResult)) {
				coordinates[dimension] = null;
			} else if (positionScales[dimension].getFormat().isDateFormat()) {
				coordinates[dimension] =
						positionScales[dimension].getFormat().format(canonicalResult).toString();
			} else if (positionScales[dimension].isCategorical()) {
				coordinates[dimension] = positionScales[dimension].getCanonicalLabel(canonicalResult);
			} else {
				coordinates[dimension] = canonicalResult;
			}
		}
		return coordinates;
	}

	/**
	 * An empty array gives 0/0, which is NaN and so later becomes a null coordinate.
	 */
	private float getAverage(PointArray array, int dimension) {
		float sum = 0;
		for (int i = 0; i < array.length(); i++) {
			sum += array.get(dimension, i);
		}
		return sum / array.length();
	}

	/**
	 * Returns, for each position dimension, the categorical ticks inside the range
	 * covered by the given canonical points, or that range's min and max.
	 */
	public Object[][] fromCanonicalToCoordinates(PointArray canonical) {
		// Returns null when no position scales were supplied.
		if (positionScales == null) {
			return null;
		}
		Range[] positionRanges = new Range[positionScales.length];
		for (int i = 0; i < positionRanges.length; i++) {
			positionRanges[i] = Range.EMPTY;
		}
		for (int point = 0 ; point < canonical.length() ; ++point) {			
			for (int component = 0; component < positionScales.length; component++) {
				double xVal = canonical.get(component,point);
				// The value is narrowed to float before conversion, matching the float coordinates
				// used elsewhere.
				xVal = positionScales[component].fromCanonicalCoordinates((float)xVal);
				double xPerVal = positionScales[component].inverseTransformValue(xVal);
				positionRanges[component] = positionRanges[component].union(xPerVal);
			}
		}
		Object[][] result = new Object[positionScales.length][];
		for (int component = 0; component < positionScales.length; component++) {
			// For categorical scales, only ticks whose scaled value lies in the covered range are
			// kept, removed through the iterator while it walks the list.
			if (positionScales[component].isCategorical()) {
				List majorTicks =
					positionScales[component].getMajorTicks(null, 0, null, null);
				Iterator iter = majorTicks.iterator();
				while (iter.hasNext()) {
					double scaledTick = ((Tick)iter.next()).getScaledValue();
					if ((scaledTick < positionRanges[component].getMin())
						|| scaledTick > positionRanges[component].getMax()) {
							iter.remove();
					}
				}
				result[component] = majorTicks.toArray();
			} else {
				// For other scales, the covered range's min and max are returned as two Doubles.
				double min = positionRanges[component].getMin();
				double max = positionRanges[component].getMax();
				result[component] = new Object[] {new Double(min), new Double(max)};
			}
		}
		return result;
	}

	public boolean isSurface() {
		return isSurface;
	}

	public void setShadersDefaultStatistic() {
		// Fills every empty slot with a MEAN statistic, so mixed values are averaged instead of
		// throwing; split values already cached are not recomputed.
		for (int i = 0; i < aestheticStats.length; i++) {
			if (aestheticStats[i] == null) {
				aestheticStats[i] = SummaryStatistic.getInstance(
					new SummaryStatisticSpecification(SummaryType.MEAN), true);
			}
		}
	}

	private double calculateStatisticForAesthetic(SummaryStatistic aestheticStat, int[] tableRowIndicies,
			DataArray array,int row) throws VisualizationException {
		// Weights are indexed by table row, not by position in tableRowIndicies.
		double[] rowWeights = parent.getWeights();
		// Counts non-NaN values, or sums their weights; values (5, NaN) with weights (2, 3) give
		// 2.
		if (aestheticStat instanceof Count) {
			double count = 0;
			for (int tableRowIndice : tableRowIndicies) {
				double value = array.getValue(tableRowIndice);
				if (!Double.isNaN(value)) {
					if (rowWeights == null) {
						count += 1;
					} else {
						count += rowWeights[tableRowIndice];
					}
				}
			}
			return count;
		}
		// NaN values are skipped, so a row set with only NaN values sums to 0.
		if (aestheticStat instanceof Sum) {
			double sum = 0;
			for (int tableRowIndice : tableRowIndicies) {
				double value = array.getValue(tableRowIndice);
				if (!Double.isNaN(value)) {
					if (rowWeights == null) {
						sum += value;
					} else {
						sum += rowWeights[tableRowIndice] * value;
					}
				}
			}
			return sum;
		}
		// Weighted mean of non-NaN values: values 4 and 6 with weights 1 and 3 give (4 + 18) / 4 =
		// 5.5; with no usable value it is 0/0, which is NaN.
		if (aestheticStat instanceof Mean) {
			double sum = 0;
			double sumWeights = 0;
			for (int tableRowIndice : tableRowIndicies) {
				double value = array.getValue(tableRowIndice);
				if (!Double.isNaN(value)) {
					if (rowWeights == null) {
						sum += value;
						sumWeights += 1;
					} else {
						sum += rowWeights[tableRowIndice] * value;
						sumWeights += rowWeights[tableRowIndice];
					}
				}
			}
			return sum / sumWeights;
		}

		// Other statistics get the raw values, plus per-entry weights when the parent has any.
		double[] data;
		double[] dataWeights = null;

		data = new double[tableRowIndicies.length];
		if (rowWeights != null) {
			dataWeights = new double[tableRowIndicies.length];
		}
		for (int i = 0; i < tableRowIndicies.length; i++) {
			if (dataWeights != null) {
				dataWeights[i] = rowWeights[tableRowIndicies[i]];
			}
			if (aestheticStat instanceof FractionTrue ||
				aestheticStat instanceof CountTrue) {
				// An entry becomes 1 when its value differs from the match value (1 for
				// categorical arrays, 0 otherwise); NaN never equals it, so it also counts as 1.
				double matchVal =  array.isCategorical() ? 1 : 0;
				double value = array.getValue(tableRowIndicies[i]);
				if (value != matchVal) {
					data[i] = 1;
				} else {
					data[i] = 0;
				}
			} else {
				data[i] = array.getValue(tableRowIndicies[i]);
			}
		}
		// The sort rows come from the given row index, which is 0 when called for a split value.
		int[] sortRows = values.getRows().getTableRows(row);
		RepresentativeRow repRow = null;
		// The representative row is built from the first mapped table row, and stays null when
		// there are none.
		if (tableRowIndicies.length > 0) {
			repRow = new RepresentativeRow(parent.makeRowValues(tableRowIndicies[0]));
		}
		double[] result  = aestheticStat.compute(data,dataWeights,repRow,sortRows,
			rowWeights).getValues();
		// A two-value result is reported as its absolute span, so [2, 7] gives 5.
		if (result.length == 2) {
			return Math.abs(result[1]-result[0]);
		} else if (result.length == 1) {
			return result[0];
		}
		throw new IllegalArgumentException("SummaryStatistic must not have 3+ results for an aesthetic");
	}

	TableFilter getFilter() {
		return filter;
	}

	/**
	 * May return null for a row with no mapping; callers check for this before use.
	 */
	private int[] getOriginalRows(int row) {
		return values.getRows().getTableRows(row);
	}

	public int getSplitterIndex(int splittingAestheticIndex) {
		return parent.getInfo().getIndex(Purpose.SPLITTER_AESTHETIC, splittingAestheticIndex);
	}

	public int getShaderIndex(int shaderAestheticIndex) {
		return parent.getInfo().getIndex(Purpose.SHADER_AESTHETIC, shaderAestheticIndex);
	}

	/**
	 * Resets every non-null statistic; the split caches are left as they are.
	 */
	public void resetAesthetics() {
		for (SummaryStatistic stat : aestheticStats) {
			if (stat != null) {
				stat.reset();
			}
		}
	}

}
