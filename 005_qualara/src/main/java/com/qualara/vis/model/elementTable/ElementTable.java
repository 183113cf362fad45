package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.TableRows;
import com.qualara.vis.model.algebra.DimensionData;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.TableInfo;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.summary.RepresentativeRow;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An ElementTable is a collection of data and meta data. The raw data is held in DataArrays, with meta data
 * describing them held in a TableInfo. The columns are grouped by their purpose:
 * <p/>
 * Facets - The crossings of the categories of these columns determine the facet cells.
 * <p/>
 * Splits - The crossings of the categories of these columns determine the "splits" (the individual sub tables)
 * within each facet cell.
 * <p/>
 * Positions - The coordinate and statistic columns used to place the graphic elements.
 */
public class ElementTable implements TableRows.Reference {

    // the actual data
    private final DataArray[] data;
    // the meta data
    private final Domain domain;
    private final TableInfo info;
    private final SimpleCases cases;

    // the type of geometry (point, schema) implied.
    private final GeometryType type;
    private boolean isSurface;

    // if there is a weight column, the dimension index, else -1
    private final int weightDim;

    // the indices of the facet, split, position, etc, columns
    private final int[] indexCell;
    private final int[] indexSplit;
    private final int[] indexAesthetic;
    private final int[] indexPosition;
    private final int[] indexTotal;

    private final Float[] location;

    /**
     * Builds a table for the given var set, dropping rows that are missing in a multiple response facet or split
     * dimension.
     */
    public static ElementTable create(VarSet varSet, GeometryType type) {
        Log.fine("Building table for varset");
        varSet.finishBuilding();
        SimpleCases cases = varSet.getCases();
        DataArray[] data = varSet.getData();
        TableInfo info = varSet.getInfo();
        Log.fine("Stripping useless MR rows");
        Set<Integer> dropRows = new HashSet<Integer>();
        // Only multiple response columns used as facets or splitters drop their missing rows;
        // missing values in any other column, or in a single response facet or split, are kept.
        for (int d = 0; d < varSet.degree(); d++) {
            if (info.getDimensionData(d).isMrSet() && (info.getDimensionData(d).getPurpose()
                    == Purpose.SPLITTER_AESTHETIC || info.getDimensionData(d).getPurpose() == Purpose.FACET)) {
                DataArray column = varSet.getData(d);
                for (int row = 0; row < column.size(); row++) {
                    if (column.isMissing(row)) {
                        dropRows.add(row);
                    }
                }
            }
        }
        if (!dropRows.isEmpty()) {
            // Rows already dropped are removed once each, because dropRows is a set; so a row
            // missing in two MR dimensions still counts only once and the capacity equals the
            // number of kept rows.
            IntList keep = new IntList(varSet.getLength() - dropRows.size());
            for (int row = 0; row < varSet.getLength(); row++) {
                if (!dropRows.contains(row)) {
                    keep.add(row);
                }
            }
            // Cases and every data column are filtered by the same keep list, which keeps them
            // row-aligned; length() and getLength() depend on that.
            cases = cases.filterCases(keep);
            // The varset's array is cloned before the filtered columns are written in, so the
            // arrays the varset returned are not overwritten.
            data = data.clone();
            for (int d = 0; d < data.length; d++) {
                data[d] = data[d].filter(keep);
            }
        }
        Log.finer("Making table");
        ElementTable table = new ElementTable(type, cases, data, varSet.getDomain(), info);
        Log.finer("Finished");
        return table;
    }

    public static ElementTable create(VarSet varSet) {
        return create(varSet, GeometryType.AS_POINTS);
    }

    /**
     * Copies the position of a main table row from the first sub table whose filter maps it to an
     * index of zero or more.
     */
    public static void copyPosition(int mainRow, PointArray results, int resultCol, ElementSubTable[] subTables) {
        for (ElementSubTable subTable : subTables) {
            PointArray pa = subTable.getPositions().getPoints();
            int idx = subTable.getFilter().filterForward(mainRow);
            if (idx >= 0) {
                // Positions are read at row 2 * idx, so each filtered table row is taken to occupy
                // two rows in the sub table's point array.
                results.copyRow(resultCol, pa, 2 * idx);
                return;
            }
        }
        // When no sub table contains the row, only the first coordinate of the result column is
        // set to NaN.
        results.set(0, resultCol, Float.NaN);
    }

    // cached
    private WeakReference<Map<ElementTableKey, CellIndices>> cellInfo;

    ElementTable(GeometryType type, SimpleCases cases, DataArray[] data, Domain domain, TableInfo info) {
        super();
        this.type = type;
        this.cases = cases;
        this.data = data;
        this.domain = domain;
        this.info = info;
        // A weight column is looked up by purpose and only the first one found is used; -1 means
        // there is none.
        weightDim = geWeight(info, data);
        indexCell = makeIndices(Purpose.FACET, null, false);
        indexSplit = makeIndices(Purpose.SPLITTER_AESTHETIC, null, false);
        indexTotal = makeIndices(Purpose.SPLITTER_AESTHETIC, Purpose.FACET, false);

        // Note, do not sort these 2
        indexAesthetic = makeIndices(Purpose.SPLITTER_AESTHETIC, Purpose.SHADER_AESTHETIC, false);
        // Only position indices include special dimensions; facet, split, total and aesthetic
        // indices skip them.
        indexPosition = makeIndices(Purpose.COORDINATE, Purpose.STATISTIC, true);
        // One slot per direction; a non-null slot overrides the data for that position column.
        location = new Float[3];
    }

    private static int geWeight(TableInfo info, DataArray[] data) {
        for (int i = 0; i < data.length; i++) {
            if (info.getPurpose(i) == Purpose.WEIGHT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the simple cases that this table is built on
     * @return the simple cases.
     */
    public SimpleCases getCases() {
        return cases;
    }

    public DataArray[] getData() {
        return data;
    }

    /**
     * Get the domain of the underlying varSet.
     */
    public Domain getDomain() {
        return domain;
    }

    /**
     * get a reference to the table info given when constructed
     */
    public TableInfo getInfo() {
        return info;
    }

    public int getPositionCount() {
        return indexPosition.length;
    }

    public int getSplitterCount() {
        return indexSplit.length;
    }

    public int getShaderCount() {
        // This relies on indexAesthetic holding every split column plus the shader columns.
        return indexAesthetic.length - indexSplit.length;
    }

    public DataArray[] getPositionData() {
        DataArray[] array = new DataArray[indexPosition.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = data[indexPosition[i]];
        }
        return array;
    }

    public DataArray[] getStatisticArray() {
        List<DataArray> temp = new LinkedList<DataArray>();
        for (int i = 0; i < data.length; i++) {
            if (info.getPurpose(i) == Purpose.STATISTIC) {
                temp.add(data[i]);
            }
        }
        // no statistic columns
        if (temp.size() == 0) {
            // Returns null rather than an empty array when there are no statistic columns.
            return null;
        }
        return temp.toArray(new DataArray[temp.size()]);
    }

    public GeometryType getType() {
        return type;
    }

    public double[] getWeights() {
        // null when there is no weight column
        return (weightDim < 0) ? null : data[weightDim].getValues();
    }

    public boolean isEmpty() {
        return cases.getItemCount() == 0;
    }

    public boolean isSurface() {
        return isSurface;
    }

    /**
     * A value becomes NaN when any of the given dimensions for that row does not match the
     * representative row; the array is indexed by table row.
     */
    public void filter(double[] array, int[] positions, RepresentativeRow row) {
        for (int i = 0; i < array.length; i++) {
            for (int dim : positions) {
                if (!row.matches(dim, data[dim].getValue(i))) {
                    array[i] = Double.NaN;
                    break;
                }
            }
        }
    }

    /**
     * NaNs are dropped first, then only every each-th of the remaining values is kept and the rest
     * become NaN; for example, with each = 2 the values 1, NaN, 3, 4 become 1, NaN, 4. A value of
     * zero for each would fail with a division by zero.
     */
    public double[] filterForMR(double[] array, int each) {
        LinkedList<Double> temp = new LinkedList<Double>();
        for (double x : array) {
            if (!Double.isNaN(x)) {
                temp.add(x);
            }
        }
        double[] ary = new double[temp.size()];
        for (int i = 0; i < ary.length; i++) {
            if ((i % each) != 0) {
                ary[i] = Double.NaN;
            } else {
                ary[i] = temp.get(i);
            }
        }
        return ary;
    }

    /**
     * The indices (unordered) of cases matching the given dimensions, grouped by split.
     * @param positions - the dimensions to match
     * @param row - the values to match
     * @return lists of indices matching the requirements.
     */
    public IntList[] getFilterRowIndices(int[] positions, RepresentativeRow row) {
        Map<SplitKey, IntList> lists = new HashMap<SplitKey, IntList>();
        for (int i = 0; i < length(); i++) {
            if (matches(i, row, positions)) {
                SplitKey key = new SplitKey(i);
                IntList rows = lists.get(key);
                if (rows == null) {
                    rows = new IntList();
                    lists.put(key, rows);
                }
                rows.add(i);
            }
        }
        // The order of the returned groups follows hash map iteration and is not sorted.
        return extractValuesIntoArrayOfArrays(lists);
    }

    // simply convert the collection of lists to an array
    private IntList[] extractValuesIntoArrayOfArrays(Map<SplitKey, IntList> lists) {
        Collection<IntList> c = lists.values();
        return c.toArray(new IntList[c.size()]);
    }

    /**
     * Return the displayable sub tables for the given cell.
     * @param cell the facet cell
     * @param main the position statistic to compute
     * @param breakdowns the summary statistics
     * @param system the scale system
     * @param xIndices receives the computed positions per table row, may be null
     * @param areaUnderCurve the area under the curve for this table
     * @return the subtables for the given cell
     */
    public ElementSubTable[] getSplitTables(Cell cell, PositionStatistic main, SummaryStatistic[] breakdowns,
            ScaleSystem system, double[][] xIndices, Double areaUnderCurve) throws VisualizationException {
        Log.finer("start");
        ElementSubTable[] tables;
        // With no split or facet columns the whole table forms one sub table, and the area under
        // the curve comes from the scale system instead of the argument.
        if (indexTotal.length == 0) {
            tables = new ElementSubTable[] { makeWholeTable(main, breakdowns, system, xIndices, cell) };
        } else {
            CellIndices indices = getCellIndicesForCell(cell);
            // no rows for this cell
            if (indices == null) {
                return new ElementSubTable[0];
            }
            tables = new ElementSubTable[indices.getSplitCount()];
            Log.finer("making tables for cell " + cell);
            for (int i = 0; i < indices.getSplitCount(); i++) {
                tables[i] = makeSubTable(main, breakdowns, system, indices.getRows(i), xIndices, areaUnderCurve, cell);
            }
        }

        Log.finer("done");
        return tables;
    }

    private CellIndices getCellIndicesForCell(Cell cell) {
        // The index is held only weakly, so it may be rebuilt after garbage collection; the result
        // must depend only on the data.
        Map<ElementTableKey, CellIndices> map = cellInfo == null ? null : cellInfo.get();
        if (map == null) {
            map = buildSubTableIndexing();
            cellInfo = new WeakReference<Map<ElementTableKey, CellIndices>>(map);
        }
        // This assumes the cell key format matches the keys built from the facet strings in
        // buildSubTableIndexing.
        return map.get(new ElementTableKey(cell.getCellKey()));
    }

    /**
     * Make a transformed subset for the given rows.
     */
    public DataSubset makeSubset(IntList rows, Scale[] aestheticScales) {
        DataArray[] array = makeFilteredData(rows);
        double[][] positionValues = makePositionData(array, aestheticScales);
        String[][] PositionStrings = makePositionStrings(array);
        // entries are null for positions that are not categorical
        DataSubset ds = new DataSubset(positionValues, PositionStrings, getWeights(array), new TableRows(this, rows));
        ds.setTransformed(true);
        return ds;
    }

    private double[] getWeights(DataArray[] array) {
        return (weightDim < 0) ? null : array[weightDim].getValues();
    }

    public DataSubset makeSubsetUnTransformed() {
        double[][] positionValues = makePositionData(data, null);
        String[][] PositionStrings = makePositionStrings(data);
        // entries are null for positions that are not categorical
        DataSubset ds = new DataSubset(positionValues, PositionStrings, getWeights(), new TableRows(this));
        return ds;
    }

    public void setLocation(int direction, float value) {
        location[direction] = value;
    }

    @Override
    public String toString() {
        return "Table(" + type.toString() + ": " + data.length + ")";
    }

    /**
     * Return the data from a column which assigned an aesthetic to the graphic.
     */
    DataArray getAestheticArray(int index) {
        return data[indexAesthetic[index]];
    }

    /** assume numeric for the moment */
    double[] getAestheticValues(int index) {
        return getAestheticArray(index).getValues();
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

    double[] getPositionValues(int i) {
        return getPositionArray(i).getValues();
    }

    /**
     * Locations are pushed onto the graph first. Then each graph row's position is written to
     * every table row it stands for, when positionData is given.
     */
    private void applyAndCacheLocations(SubGraph graph, double[][] positionData) {
        for (int i = 0; i < location.length; i++) {
            if (location[i] != null) {
                graph.setLocation(i, location[i]);
            }
        }
        if (positionData == null) {
            return;
        }
        double[][] data = graph.getData();
        TableRows rows = graph.getRows();
        for (int i = 0; i < rows.getLength(); i++) {
            for (int row : rows.getTableRows(i)) {
                for (int d = 0; d < data.length; d++) {
                    positionData[d][row] = data[d][i];
                }
            }

        }
    }

    /**
     * indexing for each cell key, by partial string->index by split
     */
    private Map<ElementTableKey, CellIndices> buildSubTableIndexing() {
        // Returns null when there are no facet or split columns; getCellIndicesForCell is only
        // reached when there are some.
        if (indexTotal.length == 0) {
            return null;
        }
        ElementTableKey cellKey = new ElementTableKey(indexCell.length);
        ElementTableKey splitKey = new ElementTableKey(indexSplit.length);
        Map<ElementTableKey, CellIndices> map = new HashMap<ElementTableKey, CellIndices>();
        for (int i = 0; i < length(); i++) {
            // fill the cell key
            for (int d = 0; d < indexCell.length; d++) {
                // The keys are filled in place and reused; only a clone of the cell key is stored
                // when a new entry is added.
                cellKey.set(d, data[indexCell[d]].getString(i));
            }
            // fill the split key
            boolean ok = true;
            for (int d = 0; d < indexSplit.length; d++) {
                int idx = indexSplit[d];
                String s = data[idx].getString(i);
                // skip missings on MR's but not SR.
                if ((s == null) && info.getDimensionData(idx).isMrSet()) {
                    ok = false;
                    break;
                }
                splitKey.set(d, s);
            }
            if (ok) {
                CellIndices indices = map.get(cellKey);
                if (indices == null) {
                    indices = new CellIndices();
                    map.put((ElementTableKey) cellKey.clone(), indices);
                }
                indices.addToSplit(splitKey, i);
            }
        }

        // Splits are built in the order of the domain categories for each split column.
        List<String>[] catDomains = getDomainCategories(indexSplit);
        for (CellIndices cellIndices : map.values()) {
            cellIndices.build(catDomains);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private List<String>[] getDomainCategories(int[] indices) {
        List<String>[] arrays = new List[indices.length];
        for (int i = 0; i < indices.length; i++) {
            arrays[i] = domain.getDimensionDomain(indices[i]).getCategories();
        }
        return arrays;
    }

    private ElementTableName getName(DataArray[] array) {
        java.util.List<Object> list = new ArrayList<Object>();
        for (int i : indexTotal) {
            DataArray col = array[i];
            if (col.size() > 0) {
                // Each part is taken from the first row, which assumes every row of a sub table
                // shares its total column values. Empty columns add no part.
                list.add(col.getFormat().format(col.getString(0)));
            }
        }
        return new ElementTableName(list);
    }

    private DataArray getPositionArray(int idx) {
        return data[indexPosition[idx]];
    }

    private boolean isSurface(SubGraph subGraph) {
        // this should be consistent with "isSurface" for a single panel/subtable
        return ((type == GeometryType.AS_AREAS) || (type == GeometryType.AS_LINES))
                && (subGraph instanceof PolygonSubGraph);
    }

    private CasedPointArray getValues(SubGraph subGraph, Scale[] scales) {
        if (scales == null) {
            scales = new Scale[0]; // ensure non null array
        }
        if (type == GeometryType.AS_INTERVALS) {
            return subGraph.getIntervals(scales);
        } else if (type == GeometryType.AS_AREAS) {
            // polygon sub graphs give actual areas, otherwise intervals are used
            CasedPointArray ret;
            if (subGraph instanceof PolygonSubGraph) {
                // The isSurface field records the most recent sub graph handled, so it reflects
                // the last table built.
                isSurface = true;
                ret = subGraph.getPolygons(scales);
            } else {
                isSurface = false;
                ret = subGraph.getIntervals(scales);
            }
            return ret;

        } else if (type == GeometryType.AS_LINES) {
            // polygon sub graphs give actual areas, otherwise lines are used
            CasedPointArray ret;
            if (subGraph instanceof PolygonSubGraph) {
                isSurface = true;
                ret = subGraph.getPolygons(scales);
            } else {
                isSurface = false;
                ret = subGraph.getLines(scales);
            }
            return ret;

        } else if (type == GeometryType.AS_PATHS) {
            return subGraph.getLines(scales);
        } else if (type == GeometryType.AS_LINKS) {
            return subGraph.getLinks(scales);
        } else if (type == GeometryType.AS_POINTS) {
            return subGraph.getPoints(scales);
        } else if (type == GeometryType.AS_SCHEMA) {
            return subGraph.getSchema(scales);
        } else {
            // Any other geometry type is drawn as polygons.
            return subGraph.getPolygons(scales);
        }
    }

    private int length() {
        // The row count is read from the first column, so every column must have the same length.
        return data.length == 0 ? 0 : data[0].size();
    }

    private DataArray[] makeFilteredData(IntList list) {
        DataArray[] props = new DataArray[data.length];
        for (int i = 0; i < props.length; i++) {
            props[i] = data[i].filter(list);
        }
        return props;
    }

    /**
     * Make indices of columns having some purpose
     * 
     * @param yes a purpose to include
     * @param maybe another purpose to include, may be null
     * @param addSpecials if true, add the special fields, else skip them.
     * @return the matching column indices
     */
    private int[] makeIndices(Purpose yes, Purpose maybe, boolean addSpecials) {
        IntList list = new IntList();
        for (int i = 0; i < info.getDimensionCount(); i++) {
            if (!info.getDimensionData(i).isSpecial() || addSpecials) {
                Purpose p = info.getPurpose(i);
                if (p == yes || p == maybe) {
                    list.add(i);
                }
            }
        }
        return list.asArray();
    }

    private double[][] makePositionData(DataArray[] data, Scale[] scales) {
        double[][] values = new double[indexPosition.length][];
        // for each column used for position data (not aesthetics!)
        for (int col = 0; col < values.length; col++) {
            DataArray array = data[indexPosition[col]];
            values[col] = new double[array.size()];
            // if there is a location, write it instead of any other value
            if ((col < location.length) && (location[col] != null)) {
                for (int row = 0; row < values[col].length; row++) {
                    values[col][row] = location[col].floatValue();
                }
            }
            // if a scale is identified, use it
            else if ((scales != null) && (col < scales.length) && (scales[col] != null)) {
                // categorical scales transform the string values
                if (scales[col].isCategorical()) {
                    for (int row = 0; row < values[col].length; row++) {
                        values[col][row] = scales[col].transformStringValue(array.getString(row));
                        // A missing category on a special categorical scale is placed at the
                        // middle of the scale's transformed range.
                        if (Double.isNaN(values[col][row]) && scales[col].isSpecial()) {
                            values[col][row] = scales[col].getTransformedRange().getMid();
                        }
                    }
                }
                // continuous scales are just a transform of the data into the visible range 
                else {
                    for (int row = 0; row < values[col].length; row++) {
                        values[col][row] = scales[col].transformValue(array.getValue(row));
                    }
                }
            }
            // otherwise just use the data straight
            else {
                for (int row = 0; row < values[col].length; row++) {
                    values[col][row] = array.getValue(row);
                }
            }

        }
        return values;
    }

    private String[][] makePositionStrings(DataArray[] data) {
        String[][] values = new String[indexPosition.length][];
        // for each column used for position data (not aesthetics!)
        for (int col = 0; col < values.length; col++) {
            DataArray array = data[indexPosition[col]];
            // Non-categorical positions leave a null entry.
            if (array.isCategorical()) {
                values[col] = new String[array.size()];
                for (int row = 0; row < values[col].length; row++) {
                    values[col][row] = array.getString(row);
                }
            }
        }
        return values;
    }

    private ElementSubTable makeSubTable(PositionStatistic main, SummaryStatistic[] breakdowns, ScaleSystem system,
            IntList rows, double[][] positionData, Double areaUnderCurve, Cell cell) throws VisualizationException {
        Log.finest("prepping data");
        Scale[] scales = system.getScales();
        // A null scale array is replaced by an empty one; an empty array also means the mesh is
        // discarded.
        if (scales == null) {
            scales = new Scale[0]; // ensure non null array
        }

        DataArray[] props = makeFilteredData(rows);
        double[][] vals = makePositionData(props, scales);
        String[][] PositionStrings = makePositionStrings(props);

        DataSubset ds = new DataSubset(vals, PositionStrings, getWeights(props), new TableRows(this, rows));

        // This resets the statistic for every split in the cell before computing.
        main.initializeForFacet(null, null, cell);
        SubGraph subGraph = main.compute(ds, scales, areaUnderCurve);
        applyAndCacheLocations(subGraph, positionData);
        Mesh mesh = subGraph.getMesh();
        if (scales.length == 0) {
            // no scales, so no mesh
            mesh = null;
        }
        CasedPointArray points = getValues(subGraph, scales);
        Log.finest("making table");
        // The filter maps between these rows and the full table length.
        TableFilter.BasicFilter filter = new TableFilter.BasicFilter(rows, length());

        ElementTableName name = getName(makeFilteredData(rows));
        Map descriptions = subGraph.getDescription();
        double[] average = subGraph.getComputedStatisticData();

        ElementSubTable table = new ElementSubTable(this, points, filter, mesh, breakdowns, name, descriptions,
                average, scales, main.isRange(), isSurface(subGraph));
        Log.finest("finished");
        return table;
    }

    /**
     * Compute a single sub table for the whole table.
     */
    private ElementSubTable makeWholeTable(PositionStatistic main, SummaryStatistic[] breakdowns, ScaleSystem system,
            double[][] positionData, Cell cell) throws VisualizationException {
        Log.finer("Assembling data");
        Scale[] scales = system.getScales();
        if (scales == null) {
            scales = new Scale[0];
        }
        double[][] vals = makePositionData(data, scales);
        String[][] PositionStrings = makePositionStrings(data);
        // entries are null for positions that are not categorical
        Log.finer("Creating data subset");
        DataSubset ds = new DataSubset(vals, PositionStrings, getWeights(), new TableRows(this));
        Log.finer("Running statistics");
        main.initializeForFacet(null, null, cell);
        SubGraph subGraph = main.compute(ds, scales, system.getAverageAreaUnderCurve());
        applyAndCacheLocations(subGraph, positionData);
        Log.finer("Assembling information");
        Mesh mesh = subGraph.getMesh();
        CasedPointArray points = getValues(subGraph, scales);
        Log.finer("Creating table");
        TableFilter nullFilter = new TableFilter.NullFilter(length());
        return new ElementSubTable(this, points, nullFilter, mesh, breakdowns, getName(data),
                subGraph.getDescription(), subGraph.getComputedStatisticData(), scales, main.isRange(),
                isSurface(subGraph));
    }

    private boolean matches(int caseIndex, RepresentativeRow row, int[] positions) {
        for (int dim : positions) {
            if (!row.matches(dim, data[dim].getValue(caseIndex))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the number of facetting fields.
     */
    public int getFacetCount() {
        return indexCell.length;
    }

    /**
     * Returns the ith facet data field.
     */
    public DataArray getFacetData(int i) {
        return data[indexCell[i]];
    }

    /**
     * Returns the ith position data field.
     */
    public DataArray getPositionData(int i) {
        return data[indexPosition[i]];
    }

    /**
     * Returns the ith split data field.
     */
    public DataArray getSplitData(int i) {
        return data[indexSplit[i]];
    }

    /**
     * Gets the facet categories for the given index.
     * @param columnIndex the index among the facetting columns
     * @return the list of categories for the given column.
     */
    public List<String> getFacetCategories(int columnIndex) {
        int index = indexCell[columnIndex];
        if (data[index].isCategorical()) {
            return domain.getDimensionDomain(index).getCategories();
        }
        return data[index].getCategoryMapper().getCategories();
    }

    /**
     * Return the indices of the columns used for cells (in the original table)
     * @return the indices of the columns used for cells (in the original table)
     */
    public int[] getFacetIndices() {
        return indexCell;
    }

    /**
     * Returns the indices of aesthetic columns
     * @return the indices of aesthetic columns
     */
    public int[] getAestheticIndices() {
        return indexAesthetic;
    }

    /**
     * Returns the DataArray of the column passed in
     * @param column the column to get in the original data
     * @return the associated data array
     */
    public DataArray getColumn(int column) {
        return data[column];
    }

    /**
     * Returns the length of this table
     * @return the length of this table
     */
    public int getLength() {
        return cases.getItemCount();
    }

    /**
     * Returns the indices of the split columns
     * @return the indices of the split columns
     */
    public int[] getSplitIndices() {
        return indexSplit;
    }

    public Collection<IntList> splitRows(IntList indices) {
        // map splitkey -> arraylist(rows);
        HashMap<SplitKey, IntList> map = new HashMap<SplitKey, IntList>();
        for (int i = 0; i < indices.size(); i++) {
            int index = indices.get(i);
            SplitKey key = new SplitKey(index);
            IntList list = map.get(key);
            if (list == null) {
                list = new IntList();
                map.put(key, list);
            }
            list.add(index);
        }
        return map.values();
    }

    public DimensionData getInfo(int i) {
        return info.getDimensionData(i);
    }

    public double[] makeRowValues(int index) {
        double[] values = new double[data.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = data[i].getValue(index);
        }
        return values;
    }

    /**
     * A special key to match identical splits
     */
    class SplitKey {
        private final int row;

        private SplitKey(int row) {
            this.row = row;
        }

        @Override
        public boolean equals(Object object) {
            // Assumes it is only compared with other SplitKeys; keys match when all facet and
            // split values are equal, and NaN matches NaN through Double.compare.
            SplitKey that = (SplitKey) object;
            for (int index : indexTotal) {
                if (Double.compare(data[index].getValue(this.row), data[index].getValue(that.row)) != 0) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // With no split or facet columns all keys hash alike and compare equal, so all rows
            // form one group.
            if (indexTotal.length == 0) {
                return 1;
            }
            int prime = 37;
            int result = prime;
            for (int index : indexTotal) {
                double s = data[index].getValue(row);
                long temp = Double.doubleToLongBits(s);
                // The hash folds in each double's bits in the order of indexTotal, matching the
                // same values used by equals.
                result += 29 * result + (int) (temp ^ (temp >>> 32));
            }
            return result;
        }
    }
}
