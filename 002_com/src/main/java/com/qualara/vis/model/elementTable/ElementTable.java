package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.DimensionData;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Kind;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides structure for accessing the elements of a ElementTable 
 *
 */

public class ElementTable {
	private final DataArray[] data;
	private final Domain domain;
	private final SimpleCases cases;
	private final VariableInfo[] info;
	private final Map cellInfo;		// ElementTableKey => CellIndices
	private final int[] indexCell;
	private final int[] indexSplit;
	private final int[] indexAesthetic;
	private final int[] indexPosition;
	private final int[] indexTotal;
	private final Float[] location;
	private final boolean[] invalidRows;
	private final GeometryType type;
	private boolean isSurface;

	public static ElementTable create(VarSet varset, GeometryType type) {
		SimpleCases cases = varset.getCases();
		DataArray[] data = varset.getData();
		Domain domain = varset.getDomain();
		VariableInfo[] info = extractInfo(varset);
		return new ElementTable(type, cases, data, domain, info, varset.getInvalidRows());
	}
	
	/**
	 * copy position from the ESTs, write to p.
	 * @param targetRow row to look up in the subtables
	 * @param p x,y,z locations
	 * @param index place to write in p
	 */
	public static void copyPosition(int targetRow, PointArray p, int index, ElementSubTable[] subTables) {
		// The first subtable whose filter holds the row supplies the position. Rows absent from
		// every subtable get NaN in dimension 0 only.
		for (ElementSubTable table : subTables) {
			CasedPointArray positions = table.getPositions();
			PointArray points = positions.getPoints();
			int row = table.getFilter().filterForward(targetRow);
			if (row >= 0) {
				// Source row 2*row implies that each subtable item occupies two consecutive
				// points, such as the two ends of an interval.
				p.copyRow(index, points, 2*row);
				return;
			}
		}
		p.set(0, index, Float.NaN);
	}

	private static VariableInfo[] extractInfo(VarSet varset) {
		int count = varset.degree();
		VariableInfo[] info = new VariableInfo[count];
		List variableNames = varset.getVariableNames();
		VarSetInfo varsetInfo = varset.getInfo();

		for (int i=0; i < info.length; i++) {
			String name = (String) variableNames.get(i);
			DimensionData dim = varsetInfo.getDimensionData(i);
			info[i] = new VariableInfo(name, dim.getPurpose(), dim.isSpecial());
		}
		return info;
	}

	ElementTable(GeometryType type, SimpleCases cases, DataArray[] data,
				 Domain domain, VariableInfo[] info, Collection invalidRows)
	{
		this.type = type;
		this.cases = cases;
		this.data = data;
		this.domain = domain;
		this.info = info;

		indexCell = makeIndices(Purpose.FACET, null, false);
		indexSplit = makeIndices(Purpose.SPLITTER_AESTHETIC, null, false);
		indexTotal = makeIndices(Purpose.SPLITTER_AESTHETIC, Purpose.FACET, false);
		indexAesthetic = makeIndices(Purpose.SPLITTER_AESTHETIC,
									 Purpose.SHADER_AESTHETIC,
									 false);
		indexPosition = makeIndices(Purpose.COORDINATE, Purpose.STATISTIC, true);
		location = new Float[3];
		// Must run after the index arrays are built and before buildSubTableIndexing, which skips
		// the invalid rows.
		this.invalidRows = getInvalidRows(invalidRows);
		cellInfo = buildSubTableIndexing();
	}
	
	public SimpleCases getCases() {
		return cases;
	}

	public DataArray[] getData() {
		return data;
	}
	
	public int getPositionCount() {
		return indexPosition.length;
	}

	public DataArray[] getPositionData() {
		DataArray[] result = new DataArray[indexPosition.length];
		for (int i=0; i < result.length; i++) {
			result[i] = data[indexPosition[i]];
		}
		return result;
	}

	/**
	 * Get all data arrays which correspond to variables that have the
	 * Purpose.STATISTIC purpose.
	 */
	public DataArray[] getStatisticArray() {
		List arrays = new LinkedList();

		for (int i=0; i < data.length; i++) {
			if (info[i].getPurpose() == Purpose.STATISTIC) {
				arrays.add(data[i]);
			}
		}
		// Returns null, not an empty array, when no statistic columns exist.
		if (arrays.size() == 0)
			return null;
		return 
				(DataArray[]) arrays.toArray(new DataArray[arrays.size()]);
	}

	public GeometryType getType() {
		return this.type;
	}
	
	/**
	 * Gets the weights associated with this table (if any)
	 * @return the weights or null
	 */
	public double[] getWeights() {
		return getWeights(data);
	}

	/**
	 * Determin if there is anything in this table
	 * @return true if has valid items
	 */
	public boolean isEmpty() {
		return cases.getItemCount() == 0;
	}

	/**
	 * True if values of a data column are to be taken as elevations.
	 */
	public boolean isSurface() {
		return isSurface;
	}
	
	/**
	 * Fills in column with NaNs for any row that does not match the given
	 * representative row.
	 */
	public void filter(double[] column, int[] dimensions, int matchRow) {
		double[] match = new double[dimensions.length];

		for (int d=0; d < dimensions.length; d++) {
			match[d] = data[dimensions[d]].getValue(matchRow);
		}
		for (int i=0; i < column.length; i++) {
			for (int d=0; d < dimensions.length; d++) {
				if (data[dimensions[d]].getValue(i) != match[d]) {
					column[i] = Double.NaN;
					break;
				}
			}
		}
	}

	/**
	 * Get a list of IntArrays. Each IntArray contains the row numbers from
	 * a subsets of cases which have equal values in the dimensions specified
	 * by matchDimensions.
	 *
	 * @param matchDimensions	a list of DataArray indices
	 * @param representativeRow	a row that corresponds to a case from which the
	 *							returned groups of rows are split
	 */
	public int[][] getFilterRowIndices(int[] matchDimensions,
									   int representativeRow)
	{
		Map splits = new HashMap();		// SplitKey => IntList

		for (int i=0; i < length(); i++) {
			if (matches(i, representativeRow, matchDimensions)) {
				SplitKey key = new SplitKey(i);
				IntList rows = (IntList) splits.get(key);
				if (rows == null) {
					rows = new IntList();
					splits.put(key, rows);
				}
				rows.add(i);
			}
		}

		int[][] result = new int[splits.size()][];
		Collection collection = splits.values();
		int index = 0;

		for (Iterator iterator=collection.iterator(); iterator.hasNext();) {
			IntList rows = (IntList) iterator.next();
			result[index++] = rows.asArray();
		}
		return result;
	}
	
	/**
	 * Transform all the subtables which go into making the sub-table of this table
	 * in this cell, after applying split variables
	 * @param cell the cell
	 * @param positionStatistic the position statistics
	 * @param otherStats other statics, summaries
	 * @param scaleSystem the scales
	 * @param locationCache location cache
	 * @return transformed subtables
	 * @throws VisualizationException
	 */

	public ElementSubTable[] getSplitTables(Cell cell, PositionStatistic positionStatistic,
											SummaryStatistic[] otherStats,
											ScaleSystem scaleSystem, double[][] locationCache, Double area)
		throws VisualizationException
	{
		// Three cases. With no facet or split columns and no invalid rows, one whole table. With
		// invalid rows only, one table over the valid rows. Otherwise one table per split within
		// the requested cell.
		ElementSubTable[] result;
		CellIndices indices;

		if (indexTotal.length == 0) {
			if (invalidRows == null) {
				result = new ElementSubTable[] { makeWholeTable(positionStatistic, otherStats, scaleSystem, locationCache) };
			} else {
				result = new ElementSubTable[] { makeSubTable(positionStatistic, otherStats, scaleSystem,
															  makeInvalidsFilter(), locationCache, area) };
			}
		} else {
			ElementTableKey key = new ElementTableKey(cell.getCellKey());

			indices = (CellIndices) cellInfo.get(key);
			// A cell whose rows were all invalid, or which has no data in this element, yields no
			// subtables instead of an error.
			if (indices == null) {
				return new ElementSubTable[0];
			}
			result = new ElementSubTable[indices.getSplitCount()];
			{
				Log.finer("ElementTable", "getSplitTables",
						  "making tables for cell " + cell);
			}
			for (int i=0; i < indices.getSplitCount(); i++) {
				result[i] = makeSubTable(positionStatistic, otherStats,
											scaleSystem, indices.getRows(i),
											locationCache, area);
			}
		}
		return result;
	}

	/**
	 * @param row row index to be checked
	 * @return true if row index is not in invalidRows
	 */
	public boolean isValidRow(int row) {
		return invalidRows == null || !invalidRows[row];
	}

	public DataSubset makeSubset(int[] rowFilter, Scale[] scales, SimpleCases cases) {
		DataArray[] baseData = makeFilteredData(rowFilter);
		Cases baseCases = Cases.makeFilteredCases(cases, rowFilter);
		double[] weights = getWeights(baseData);
		double[][] pos = makePositionData(baseData, scales);

		return new DataSubset(pos, makePositionStrings(baseData), weights, baseCases);
	}

	public void setLocation(int dimension, float v) {
		location[dimension] = v;
	}
	
	public String toString() {
		return " ElementTable(" + type.toString() + ", " + data.length + " vars)";
	}
	
	DataArray getAestheticArray(int index) {
		return data[indexAesthetic[index]];
	}
	
	/**
	 * The stored array is returned as is when nothing is invalid. Otherwise a copy is made with
	 * invalid rows set to NaN, so the underlying data is never changed.
	 */
	double[] getAestheticValues(int index) {
		double[] result = getAestheticArray(index).getValues();

		if (invalidRows == null) {
			return result;
		}
		result = result.clone();
		for (int i=0; i < result.length; i++) {
			if (invalidRows[i]) {
				result[i] = Double.NaN;
			}
		}
		return result;
	}

	int[] getIndexAesthetic() {
		return indexAesthetic;
	}
	
	int[] getIndexCell() {
		return indexCell;
	}
	
	int[] getIndexPosition() {
		return indexPosition;
	}
	
	/**
	 * Same copy-on-invalid rule as getAestheticValues.
	 */
	double[] getPositionValues(int index) {
		double[] result = getPositionArray(index).getValues();
		
		if (invalidRows == null) {
			return result;
		}
		result = result.clone();
		for (int i=0; i < result.length; i++) {
			if (invalidRows[i]) {
				result[i] = Double.NaN;
			}
		}
		return result;
	}

	/**
	 * Chooses the Cases that map each produced item back to input rows. Polygon-style outputs
	 * defer to the statistic's own matching. When the item counts agree the cases are used as is.
	 * When there are exactly twice as many indexing items as values (for example 10 indexing items
	 * for 5 intervals), every even-indexed entry is kept. A single value takes all cases.
	 * Otherwise the values' own cases are used.
	 */
	private Cases adjustIndexing(CasedPointArray values, Cases indexingCases,
								 PositionStatistic statistic, SubGraph subgraph) {
		if (values instanceof CasedMultiPointArray && type == GeometryType.AS_POLYGONS
				|| type == GeometryType.AS_LINES && subgraph instanceof PolygonSubGraph
				|| type == GeometryType.AS_AREAS && subgraph instanceof PolygonSubGraph)
		{
			return statistic.matchUsingCases(values.getCases(), indexingCases);
		} else if (indexingCases.getItemCount() == values.getItemCount()) {
			return indexingCases;
		} else if (indexingCases.getItemCount() == 2*values.getItemCount()) {
			// Item i takes the cases of indexing item 2*i; the odd entries are dropped.
			int[][] result = new int[indexingCases.getItemCount()/2][];

			for (int i=0; i < result.length; i++) {
				result[i] = indexingCases.getCases(2*i);
			}
			return Cases.makeOneToManyCases(result);
		} else if (values.getItemCount() == 1) {
			return Cases.makeCasesForSingleItem(indexingCases.getAllCases());
		} else {
			return values.getCases();
		}
	}

	/**
	 * Pushes any fixed locations set through setLocation into the subgraph before coordinates are
	 * read. When a cache is given, each output item's coordinates are then written into every
	 * source row that item covers, so locationCache[d] has to be sized to the full row count.
	 */
	private void applyAndCacheLocations(SubGraph subGraph, double[][] locationCache) {
		for (int i=0; i < location.length; i++) {
			if (location[i] != null) {
				subGraph.setLocation(i, location[i]);
			}
		}
		if (locationCache == null) {
			return;
		}

		double[][] subData = subGraph.getData();
		Cases subCases = subGraph.getCases();

		for (int i=0; i < subCases.getItemCount(); i++) {
			int[] rows = subCases.getCases(i);

			for (int index : rows) {
				for (int d=0; d < subData.length; d++) {
					locationCache[d][index] = subData[d][i];
				}
			}
		}
	}

	/**
	 * If there are any split aesthetics, the data points are organized into
	 * tables determined by unique facet values, each of which is split
	 * further (at computation time rather than render time) into sub-tables
	 * determined by unique split aesthetic values.
	 */
	private Map buildSubTableIndexing() {
		if (indexTotal.length == 0) {
			return null;
		}

		// These keys are reused for every row and changed in place, so only a clone may be stored
		// in the map.
		ElementTableKey cellKey = new ElementTableKey(indexCell.length);
		ElementTableKey splitKey = new ElementTableKey(indexSplit.length);
		Map map = new HashMap();	// ElementTableKey => CellIndices

		for (int i=0; i < length(); i++) {
			if (invalidRows == null || !invalidRows[i]) {
				for (int j=0; j < indexCell.length; j++) {
					cellKey.set(j, data[indexCell[j]].getString(i));
				}
				for (int j=0; j < indexSplit.length; j++) {
					splitKey.set(j, data[indexSplit[j]].getString(i));
				}

				/// Assign item to cell.
				{
					CellIndices indices = (CellIndices) map.get(cellKey);
					if (indices == null) {
						indices = new CellIndices();
						// Clone here because cellKey is overwritten on the next row, which would
						// otherwise corrupt the stored key.
						map.put(cellKey.clone(), indices);
					}
					indices.addToSplit(splitKey, i);
				}
			}
		}

		// Once all rows are assigned, each cell orders its splits by the domain's category order
		// for the split columns.
		List[] splitCategoryOrder = getDomainCategories(indexSplit);
		{
			for (Iterator iterator=map.values().iterator(); iterator.hasNext();) {
				CellIndices indices = (CellIndices) iterator.next();

				indices.build(splitCategoryOrder);
			}
		}
		return map;
	}

	private int countVariables(Purpose purposeA, Purpose purposeB,
							   boolean includeSpecial)
	{
		int count = 0;
		for (VariableInfo anInfo : info) {
			if (anInfo.matchesPurposes(purposeA, purposeB, includeSpecial)) {
				count += 1;
			}
		}
		return count;
	}

	private List[] getDomainCategories(int[] varIndex) {
		List[] result = new List[varIndex.length];

		for (int i=0; i < varIndex.length; i++) {
			result[i] = domain.getCategories(varIndex[i]);
		}
		return result;
	}

	/**
	 * Builds the per-row invalid flags. A row is invalid if a non-aesthetic column falls outside
	 * its domain, if its weight is zero or negative, or if it is in the given collection. The
	 * result stays null when no row is invalid, and callers treat null as "all rows valid".
	 */
	private boolean[] getInvalidRows(Collection base) {
		Set[] validCategories = new Set[data.length];	// index => Set<String>
		Range[] validBounds = new Range[data.length];	// index => Range

		for (int i=0; i < data.length; i++) {
			Purpose purpose = info[i].getPurpose();

			if (purpose == Purpose.SPLITTER_AESTHETIC
					|| purpose == Purpose.SHADER_AESTHETIC)
			{
				// Aesthetic columns are skipped, so an aesthetic value outside its domain keeps
				// the row.
				continue;		// aesthetics don't invalidate data rows
			} else if (!Kind.CONTINUOUS.equals(domain.getKind(i))) {
				validCategories[i] = new HashSet(domain.getCategories(i));
			} else {
				validBounds[i] = domain.getBounds(i);
			}
		}

		boolean[] result = invalidateRowsWhenOutsideDomains(validCategories, validBounds);

		// Order matters only in that each step reuses or lazily creates the same array, so flags
		// from every step add up.
		result = invalidateRowsWhenWeightsAreZero(result);
		if (base != null && base.size() > 0) {
			result = invalidateAPriori(result, base);
		}
		return result;
	}

	private ElementTableName getName(DataArray[] array) {
		List result = new ArrayList();

		for (int anIndexTotal : indexTotal) {
			DataArray dataArray = array[anIndexTotal];
			if (dataArray.size() > 0) {
				result.add(dataArray.getFormat().format(dataArray.getString(0)));
			}
		}
		return new ElementTableName(result);
	}

	private DataArray getPositionArray(int index) {
		return data[indexPosition[index]];
	}
	
	/**
	 * Also sets isSurface as a side effect for area and line geometries, so isSurface reflects
	 * only the most recent subtable built. Unknown geometry types fall back to polygons.
	 */
	private CasedPointArray getValues(SubGraph subgraph, Scale[] scales) {
		if (scales == null) {
			scales = new Scale[0];
		}
		if (type == GeometryType.AS_INTERVALS) {
			return subgraph.getIntervals(scales);
		} else if (type == GeometryType.AS_AREAS) {
			if (subgraph instanceof PolygonSubGraph) {
				this.isSurface = true;
				return subgraph.getPolygons(scales);
			} else {
				this.isSurface = false;
				return subgraph.getIntervals(scales);
			}
		} else if (type == GeometryType.AS_LINES) {
			if (subgraph instanceof PolygonSubGraph) {
				this.isSurface = true;
				return subgraph.getPolygons(scales);
			} else {
				this.isSurface = false;
				return subgraph.getLines(scales);
			}
		} else if (type == GeometryType.AS_PATHS) {
			return subgraph.getLines(scales);
		} else if (type == GeometryType.AS_LINKS) {
			return subgraph.getLinks(scales);
		} else if (type == GeometryType.AS_POINTS) {
			return subgraph.getPoints(scales);
		} else if (type == GeometryType.AS_SCHEMA) {
			return subgraph.getSchema(scales);
		}
		return subgraph.getPolygons(scales);
	}

	private double[] getWeights(DataArray[] array) {
		for (int i=0; i < info.length; i++) {
			VariableInfo variableInfo = info[i];

			if (variableInfo.getPurpose() == Purpose.WEIGHT) {
				return array[i].getValues();
			}
		}
		return null;
	}

	/**
	 * Marks the listed rows invalid. Indices at or past the row count are ignored, but a negative
	 * index would throw.
	 */
	private boolean[] invalidateAPriori(boolean[] result, Collection<Integer> rowsTokill) {
		if (result == null) {
			result = new boolean[length()];
		}
		for (Integer rowObject : rowsTokill) {
			int row = rowObject;
			// Guards against rows beyond this table's length.
			if (row < result.length) {
				result[row] = true;
			}
		}
		return result;
	}

	/**
	 * Only the rows that fail set a flag. NaN continuous values never invalidate, while a missing
	 * category does.
	 */
	private boolean[] invalidateRowsWhenOutsideDomains(Set[] validCategories,
													   Range[] validBounds)
	{
		boolean[] result = null;

		for (int dim=0; dim < data.length; dim++) {
			DataArray dataArray = data[dim];

			if (dataArray.isCategorical() && validCategories[dim] != null) {
				for (int i=0; i < dataArray.size(); i++) {
					String string = dataArray.getString(i);

					if (!validCategories[dim].contains(string)) {
						if (result == null) {
							result = new boolean[length()];
						}
						result[i] = true;
					}
				}
			} else if (validBounds[dim] != null) {
				for (int i=0; i < dataArray.size(); i++) {
					double value = dataArray.getValue(i);

					if (!Double.isNaN(value)
								&& !validBounds[dim].contains(value))
					{
						if (result == null) {
							result = new boolean[length()];
						}
						result[i] = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A weight of exactly zero also invalidates, along with negatives. NaN weights compare false
	 * and stay valid.
	 */
	private boolean[] invalidateRowsWhenWeightsAreZero(boolean[] result) {
		double[] weights = getWeights();

		if (weights != null) {
			for (int i=0; i < weights.length; i++) {
				if (weights[i] <= 0) {
					if (result == null) {
						result = new boolean[length()];
					}
					result[i] = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Row count is taken from the first column; all columns are assumed to have the same length.
	 */
	private int length() {
		return data.length == 0 ? 0 : data[0].size();
	}
	
	/**
	 * Independently copy all data arrays, filtering as specified
	 * @param indices row to keep
	 * @return copied, filtered data
	 */
	private DataArray[] makeFilteredData(int[] indices) {
		DataArray[] filteredData = new DataArray[data.length];

		for (int i=0; i < filteredData.length; i++) {
			filteredData[i] = data[i].filter(new IntList(indices));
		}
		return filteredData;
	}
	
	/**
	 * build an array of int indices of variables that match the purpose(s)
	 * @param purposeA a purpose to match
	 * @param purposeB optional second
	 * @param includeSpecial also match unintrinsic special variables
	 * @return matches
	 */
	private int[] makeIndices(Purpose purposeA, Purpose purposeB, boolean includeSpecial) {
		int[] varIndex = new int[countVariables(purposeA, purposeB, includeSpecial)];
		int at = 0;

		for (int i=0; i < info.length; i++) {
			if (info[i].matchesPurposes(purposeA, purposeB, includeSpecial)) {
				varIndex[at++] = i;
			}
		}
		return varIndex;
	}
	
	/**
	 * @return an array where each element is the index of a  "valid" case. A
	 * valid case has a valid value for all dimenstions.
	 */
	private int[] makeInvalidsFilter() {
		int length = length();

		for (int i=0; i < invalidRows.length; i++) {
			if (invalidRows[i]) {
				length = length - 1;
			}
		}

		int[] result = new int[length];
		int at = 0;

		for (int i=0; i < length(); i++) {
			if (!invalidRows[i]) {
				result[at++] = i;
			}
		}
		return result;
	}
	
	/**
	 * @param array data to convert
	 * @param scales scales for each dimension
	 * @return converted (from category or value to scaled position) array
	 */
	private double[][] makePositionData(DataArray[] array, Scale[] scales) {
		double[][] result = new double[indexPosition.length][];

		for (int i = 0; i < result.length; i++) {
			DataArray dataArray = array[indexPosition[i]];
			result[i] = new double[dataArray.size()];
			if (i >= scales.length) {
				for (int j = 0; j < result[i].length; j++) {
					result[i][j] = dataArray.getValue(j);
				}
			} else if (scales[i].isCategorical()) {
				for (int j = 0; j < result[i].length; j++) {
					result[i][j] = scales[i].transformStringValue(dataArray.getString(j));
				}
			} else {
				for (int j = 0; j < result[i].length; j++) {
					result[i][j] = scales[i].transformValue(dataArray.getValue(j));
				}
			}
		}
		return result;
	}

	/**
	 * Create strings identifying dups in the original data array dimensions
	 * @param array original data
	 * @return string IDs, indexed by paosition number
	 */
	private String[][] makePositionStrings(DataArray[] array) {
		String[][] result = new String[indexPosition.length][];

		for (int i=0; i < result.length; i++) {
			DataArray dataArray = array[indexPosition[i]];
			if (dataArray.isCategorical()) {
				result[i] = new String[dataArray.size()];
				for (int j=0; j < result[i].length; j++) {
					result[i][j] = dataArray.getString(j);
				}
			}
		}
		return result;
	}
	
	/**
	 * A subtable split off the main table based on categories in thi sdimension
	 * @param positionStatistic statistic to calculate position for subtable rows
	 * @param otherStats other statistics to calculate
	 * @param scaleSystem scales to use
	 * @param rowFilter rows to use
	 * @return the ElementSubTable built
	 * @throws VisualizationException
	 */
	private ElementSubTable makeSubTable(PositionStatistic positionStatistic,
			SummaryStatistic[] otherStats, ScaleSystem scaleSystem, int[] rowFilter,
			double[][] locationCache, Double area)
				throws VisualizationException
	{
		Log.finest("ElementTable", "makeSubTable", "prepping data");
		Scale[] scales = scaleSystem.getScales();
		if (scales == null) {
			scales = new Scale[0];
		}

		DataArray[] baseData = makeFilteredData(rowFilter);
		// Cases are built from plain row indices over the full table and then filtered, so
		// subgraph cases refer to original row numbers until they are reconstructed.
		Cases baseCases = Cases.makeFilteredCases(Cases.makeIndexing(cases.getItemCount()), rowFilter);
		double[] weights = getWeights(baseData);
		double[][] pos = makePositionData(baseData, scales);
		String[][] posStrings = makePositionStrings(baseData);
		DataSubset subset = new DataSubset(pos, posStrings, weights, baseCases);
		SubGraph subgraph = positionStatistic.compute(subset, scales, area, cases);
		Cases indexingCases = subgraph.getCases();
		Cases reconstructedCases = Cases.makeReconstructedCases(cases, indexingCases);

		subgraph.substituteCases(reconstructedCases);
		/// Apply any specified locations which may affect coordinate computations.
		applyAndCacheLocations(subgraph, locationCache);

		Mesh mesh = subgraph.getMesh();

		// With no scales there are no positions, so the mesh is dropped.
		if (scales.length == 0) {
			mesh = null;		// no positions to connect
		}

		CasedPointArray values = getValues(subgraph, scales);

		indexingCases = adjustIndexing(values, indexingCases,
									   positionStatistic, subgraph);

		Log.finest("ElementTable", "makeSubTable", "making table");
		// The filter maps between full-table row numbers and this subtable's rows; copyPosition
		// relies on it through filterForward.
		TableFilter.BasicFilter filter = new TableFilter.BasicFilter(rowFilter, length());
		ElementTableName name = getName(makeFilteredData(rowFilter));
		Map description = subgraph.getDescription();
		double[] computedStatisticData = subgraph.getComputedStatisticData();
		ElementSubTable result = new ElementSubTable(this, values, filter, mesh,
				otherStats, name, description, computedStatisticData,
				scales, indexingCases);

		Log.finest("ElementTable", "makeSubTable", "finished");
		return result;
	}
	
	/**
	 * build the subtable created from all cells in the element table, without regard to sub-dimensional categories or splits. The subtable contains all representations available.
	 * @param positionStatistic the statistic used to place the elements of the subtable
	 * @param otherStats any other statistics to be computed for use in decoration, calculation of canvas variables
	 * @param scaleSystem source of scales for this subtable
	 * @return the subtable created
	 */
	private ElementSubTable makeWholeTable(PositionStatistic positionStatistic, SummaryStatistic[] otherStats, ScaleSystem scaleSystem, double[][] locationCache)
				throws VisualizationException
	{
		Log.finer("ElementTable", "makeWholeTable", "Assembling data");
		Scale[] scales = scaleSystem.getScales();
		if (scales == null) {
			scales = new Scale[0];
		}
		double[][] positions = makePositionData(data, scales);
		String[][] strings = makePositionStrings(data);

		Log.finer("ElementTable", "makeWholeTable", "Creating data subset");
		DataSubset subset = new DataSubset(positions, strings, getWeights(), Cases.makeIndexing(cases.getItemCount()));

		Log.finer("ElementTable", "makeWholeTable", "Running statistics");
		SubGraph subgraph = positionStatistic.compute(subset, scales, scaleSystem.getAverageAreaUnderCurve(), cases);
		Cases indexingCases = subgraph.getCases();

		Log.finer("ElementTable", "makeWholeTable", "Making reconstructed cases");
		{
			Cases reconstructedCases = Cases.makeReconstructedCases(cases, indexingCases);

			subgraph.substituteCases(reconstructedCases);
		}

		/// Apply any specified locations which may affect coordinate computations.
		applyAndCacheLocations(subgraph, locationCache);

		Log.finer("ElementTable", "makeWholeTable", "Assembling information");
		Mesh mesh = subgraph.getMesh();
		CasedPointArray values = getValues(subgraph, scales);
		indexingCases = adjustIndexing(values, indexingCases, positionStatistic, subgraph);
		Log.finer("ElementTable", "makeWholeTable", "Creating table");
		return new ElementSubTable(this, values,
			   	new TableFilter.NullFilter(length()), mesh, otherStats, getName(data),
		  		subgraph.getDescription(), subgraph.getComputedStatisticData(),
				scales, indexingCases);
	}
	
	private boolean matches(int rowA, int rowB, int[] matchDimensions) {
		for (int j=0; j < matchDimensions.length; j++) {
			int d = matchDimensions[j];
			if (data[d].getValue(rowA) != data[d].getValue(rowB)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Groups rows whose values agree on every facet and split-aesthetic column (indexTotal), so
	 * getFilterRowIndices can bucket rows by those values. Equality compares raw doubles with !=,
	 * so two NaN values never match and a row with NaN in one of these columns equals no other
	 * key, not even itself.
	 */
	class SplitKey {
		private final int row;

		private SplitKey(int row) {
			this.row = row;
		}

		public boolean equals(Object o) {
			SplitKey other = (SplitKey) o;
			for (int j=0; j < indexTotal.length; j++) {
				int d = indexTotal[j];
				if (data[d].getValue(row) != data[d].getValue(other.row)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Consistent with equals: equal values in every indexTotal column give equal hashes. With
		 * no facet or split columns every key equals every other, so a constant hash is returned.
		 */
		public int hashCode() {
			if (indexTotal.length == 0) {
				return 1;
			}

			int result = 37;
			for (int i=0; i < indexTotal.length; i++) {
				// doubleToLongBits folds the 64-bit value into the hash the same way
				// Double.hashCode does.
				long temp = Double.doubleToLongBits(data[indexTotal[i]].getValue(row));
				result += 29 * result + (int) (temp ^ (temp >>> 32));
			}
			return result;
		}
	}
}
