/*
 * Turns a flat list of graph items into a table of row spans, column spans and positioned items.
 * The constructor does all the work, and the package getters then return the built lists. First,
 * items are sorted by the kind of their identifier. Next, cells and element items fix the data
 * grid. Then axis tick labels add rows or columns for facet axes, and axis labels may insert more
 * spans. Last, lines and the border are placed against the final grid. The shared `rows` and
 * `columns` lists are rebuilt in place at several steps, so the order of the calls in `buildTable`
 * matters.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Identifier;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GraphTableProcessor {
	/**
	 * Vertical extents of the grid rows, built in `buildTable`; each item's grid rectangle indexes
	 * into this list and into `columns`.
	 */
	private List<CellSpan> rows;
	private List<CellSpan> columns;
	/**
	 * Final ordered result: data first, then border, ticks, axis labels, leftover cells and lines;
	 * or only data and border when no facet grid exists.
	 */
	private List<TableItemImpl> items;
	
	/**
	 * Builds everything eagerly, so the getters below return the fields themselves and are
	 * meaningful as soon as construction ends.
	 */
	public GraphTableProcessor(List<TableItemImpl> tableItems){
		buildTable(tableItems);
	}
	
	List<CellSpan> getRowSpans(){
		return rows;
	}
	
	List<CellSpan> getColumnSpans(){
		return columns;
	}
	
	List<TableItemImpl> getTableItems(){
		return items;
	}

	private void buildTable(List<TableItemImpl> tableItems) {
		// These collections are filled by `seperateGraphIntoParts` and then passed along and
		// mutated by the later steps.
		Map<Identifier, List<TableItemImpl>> elements = new HashMap<Identifier, List<TableItemImpl>>(); // keys: element identifiers
		Map<Identifier, List<TableItemImpl>> axes = new HashMap<Identifier, List<TableItemImpl>>(); // keys: axis identifiers
		List<TableItemImpl> axesLabels = new ArrayList<TableItemImpl>(); // label items
		List<TableItemImpl> cells = new ArrayList<TableItemImpl>(); // parts: cell
		List<TableItemImpl> lines = new ArrayList<TableItemImpl>(); // table layout and gridline items
		rows = new ArrayList<CellSpan>();
		columns = new ArrayList<CellSpan>();
		// separate the graph items into parts
		TableItemImpl tableBorder = seperateGraphIntoParts(tableItems, elements, axes, axesLabels, cells, lines);
		// This must run before `buildTableDataGrid`, because the surviving cells are what define
		// the data rows and columns.
		removeOuterFacetCells(cells);
		
		// populate the data grid
		List<TableItemImpl> data = buildTableDataGrid(elements, cells, rows, columns);
		
		Map<CellSpan, Identifier> facetRows = new HashMap<CellSpan, Identifier>(); // keys: facet dims, values: axis identifiers
		Map<CellSpan, Identifier> facetColumns = new HashMap<CellSpan, Identifier>(); // keys: facet dims, values: axis identifiers
		// This may add data rows or columns for tick labels and fills the facet maps that are used
		// below to insert axis spans.
		List<TableItemImpl> axesTicks = addGraphSpansToFacetAxes(axes.values(), rows, columns, facetRows, facetColumns, data);
		// Without both row and column spans there are no facets to lay out, so only the data and
		// the border are returned.
		if(rows.isEmpty() || columns.isEmpty()) {
			items = data;
			populateTableBorderAndAddToList(tableBorder, items);
			return;
		}
		// `adjustGridForFacetAxes` reads `rows.get(0)` and `columns.get(0)`, which is why the
		// empty check above has to come first.
		adjustGridForFacetAxes(facetRows, rows, facetColumns, columns, data, axes, axesTicks, axesLabels, cells);
		
		// Finalize the rows and columns spans
		CellSpan.trimOverlappingSpans(columns, false);
		CellSpan.trimOverlappingSpans(rows, false);
				
		// populate margin lines and borders
		populateLines(rows, columns, lines, getSpanBounds(data));
		
		// now we can put together the whole list for return
		List<TableItemImpl> graphContents = new ArrayList<TableItemImpl>(data);
		populateTableBorderAndAddToList(tableBorder, graphContents);
		graphContents.addAll(axesTicks);
		graphContents.addAll(axesLabels);
		graphContents.addAll(cells);
		graphContents.addAll(lines);
		
		items = graphContents;
		
	}

	/**
	 * The border item is populated against the current spans, so it must be called after the grid
	 * is final; a null border adds nothing.
	 */
	private void populateTableBorderAndAddToList(TableItemImpl tableBorder, List<TableItemImpl> list) {
		if(tableBorder != null) {
			tableBorder.populateGraphBorderItem(rows, columns);
			list.add(tableBorder);
		}
	}

	/**
	 * Returns the union of every data item's grid rectangle. For example, spans (0,0,1,1) and
	 * (2,1,1,1) give (0,0,3,2). Empty data gives an empty rectangle at the origin.
	 */
	private Rectangle getSpanBounds(List<TableItemImpl> data) {
		if(data.isEmpty())
			return new Rectangle();
		Rectangle first = data.get(0).getGridCellsSpanned();
		// The first rectangle is cloned so the in-place union below does not change that item's
		// own span.
		Rectangle bounds = (Rectangle) first.clone();
		int size = data.size();
		for(int i = 0; i < size; i++)
			Rectangle.union(bounds, data.get(i).getGridCellsSpanned(), bounds);
		return bounds;
	}

	private void populateLines(List<CellSpan> rows, List<CellSpan> columns, List<TableItemImpl> lines, Rectangle spanBounds) {
		if(lines.isEmpty()) return;
		int size = lines.size();
		// Walks backwards so that removing an item does not move the items still to be visited. An
		// item whose computed span leaves it as something other than `LINE` is dropped.
		for(int i = size - 1; i > -1; i--) {
			TableItemImpl line = lines.get(i);
			line.calculateGraphSpan(rows, columns);
			if(line.getType() != TableItemType.LINE)
				lines.remove(line);
			else
				line.adjustBordersOnLines(spanBounds);
		}
		// Lines that land on the same grid rectangle are merged into the first one.
		removeDuplicates(lines);
	}
	
	/**
	 * Iterate over the incoming items and separate them into categories: elements, axes, axisLabels, cells, lines.
	 * Returns the graph border item, if any.
	 */
	private static TableItemImpl seperateGraphIntoParts(List<TableItemImpl> list, Map<Identifier, List<TableItemImpl>> elements, Map<Identifier, List<TableItemImpl>> axes, List<TableItemImpl> axisLabels, List<TableItemImpl> cells, List<TableItemImpl> lines) {
		// The tests run in order, so an identifier of several kinds goes to the first match. Items
		// matching no kind are dropped. If several non-cell graph items appear, the last one
		// becomes the border.
		TableItemImpl graphBorder = null;
		for (Iterator<TableItemImpl> it = list.iterator(); it.hasNext(); ) {
			TableItemImpl info = it.next();
			Identifier identifier = info.getIdentifier();
			if(identifier instanceof ElementSpecification) {
				getItemInfoList(elements, identifier).add(info);
			}			
			else if (identifier instanceof AxisSpecification) {
				getItemInfoList(axes, identifier).add(info);
			}
			else if (identifier instanceof LabelSpecification) {
				axisLabels.add(info);
			}
			else if (identifier instanceof GraphSpecification) {
				if(info.isPart("cell")) {
					cells.add(info);
				} else {
					graphBorder = info;
				}
			}
			else if (identifier instanceof TableLayoutSpecification || identifier instanceof GridlineSpecification) {
				lines.add(info);				
			}
		}
		return graphBorder;
	}

	/**
	 * Keeps only the innermost facet cells, the ones with the longest facet key. An outer facet
	 * level with no facetLevel of its own draws its cells with the graph's identifier; such a cell
	 * spans a whole row, column or the table and would become a grid column or row of its own, into
	 * which the data of several inner cells would fall.
	 */
	private static void removeOuterFacetCells(List<TableItemImpl> cells) {
		// Finds the deepest facet level; a null facet counts as 0. For example, facet lengths
		// {1,2,2} keep only the two cells of length 2. If every facet is null, the level is 0 and
		// nothing is removed.
		int levels = 0;
		for (Iterator<TableItemImpl> it = cells.iterator(); it.hasNext(); ) {
			levels = Math.max(levels, getFacetLength(it.next()));
		}
		for (Iterator<TableItemImpl> it = cells.iterator(); it.hasNext(); ) {
			// Removal goes through the iterator so the list can be changed during the walk.
			if (getFacetLength(it.next()) < levels)
				it.remove();
		}
	}

	private static int getFacetLength(TableItemImpl cell) {
		String[] facet = cell.getFacet();
		return facet == null ? 0 : facet.length;
	}

	/**
	 * Returns the list for the identifier, creating and storing an empty one on first use, so
	 * callers can always append.
	 */
	static List<TableItemImpl> getItemInfoList(Map<Identifier, List<TableItemImpl>> map, Identifier identifier) {
		List<TableItemImpl> list = map.get(identifier);
		if(list == null) {
			list = new ArrayList<TableItemImpl>();
			map.put(identifier, list);
		}
		return list;
	}
	
	/**
	 * `makeRowAndColumnForData` fills `rows` and `columns` from the cells first. Element labels
	 * and main items are then placed on that grid. `cells` is shared across all elements:
	 * `mergeCells` empties it and refills it with only the unmatched cells, so a later element
	 * sees only the cells earlier elements left over.
	 */
	private static List<TableItemImpl> buildTableDataGrid(Map<Identifier, List<TableItemImpl>> elements, List<TableItemImpl> cells, List<CellSpan> rows, List<CellSpan> columns) {
		List<TableItemImpl> data = new ArrayList<TableItemImpl>();
		Collection<List<TableItemImpl>> lists = elements.values();
		TableItemImpl.makeRowAndColumnForData(cells, rows, columns);
		for (Iterator<List<TableItemImpl>> it = lists.iterator(); it.hasNext(); ) {
			List<TableItemImpl> list = it.next();
			// Labels use the data-specific span calculation, while main items use the general one.
			List<TableItemImpl> labels = getListOfPart(list, "Labeling");
			for (Iterator<TableItemImpl> itLabels = labels.iterator(); itLabels.hasNext(); ) {
				TableItemImpl item = itLabels.next();
				item.calculateGraphSpanForData(rows, columns);
			}
			List<TableItemImpl> mainItems = getListOfPart(list, "main");
			for (Iterator<TableItemImpl> itMainItems = mainItems.iterator(); itMainItems.hasNext(); ) {
				TableItemImpl item = itMainItems.next();
				item.calculateGraphSpan(rows, columns);
			}
			
			removeDuplicates(labels);
			removeBackgroundFromLabels(labels);
			// Folds the borders and backgrounds of main items and cells that share a label's span
			// into that label. Afterwards `mainItems` and `cells` hold only what no label
			// absorbed.
			mergeCells(labels, mainItems, cells);
			data.addAll(labels);
			
			// Each item copies its own foreground into its background.
			copyForegroundToBackground(mainItems);
			copyForegroundToBackground(cells);
			
			if(!mainItems.isEmpty()) {
				removeDuplicates(mainItems);
				data.addAll(mainItems);
			}
			
			removeDuplicates(cells);
		}
		return data;
	}

	private static void removeBackgroundFromLabels(List<TableItemImpl> labels) {
		for (Iterator<TableItemImpl> it = labels.iterator(); it.hasNext(); ) {
			TableItemImpl label = it.next();
			label.removeBackground();
		}
	}
		
	/**
	 * If the first pass added a data row or column, the grid has changed. Every data item is then
	 * re-spanned and the pass is run again from empty outputs. In the second pass the uneven-tick
	 * list is null, so no group is recorded twice.
	 */
	private static List<TableItemImpl> addGraphSpansToFacetAxes(Collection<List<TableItemImpl>> lists, List<CellSpan> rows, List<CellSpan> columns, Map<CellSpan, Identifier> facetRows, Map<CellSpan, Identifier> facetColumns, List<TableItemImpl> data) {
		List<TableItemImpl> axesTicks = new ArrayList<TableItemImpl>();
		List<List<TableItemImpl>> nonUniformSizedTickLabels = new ArrayList<List<TableItemImpl>>();	
		if(addSpansOnFacetAxes(rows, columns, lists, axesTicks, facetRows, facetColumns, nonUniformSizedTickLabels)) {		
			for (Iterator<TableItemImpl> it = data.iterator(); it.hasNext(); ) {
				TableItemImpl cell = it.next();
				cell.calculateGraphSpan(rows, columns);
			}
			axesTicks.clear();
			facetRows.clear();
			facetColumns.clear();
			addSpansOnFacetAxes(rows, columns, lists, axesTicks, facetRows, facetColumns, null);
		}
		
		// Tick groups whose sizes differ are resized against the sorted facet spans. Row headers
		// look up their axis among the column facets, and other ticks look up theirs among the row
		// facets.
		if(!nonUniformSizedTickLabels.isEmpty()) {
			List<CellSpan> rowList = new ArrayList<CellSpan>(facetRows.keySet());
			Collections.sort(rowList);
			List<CellSpan> columnList = new ArrayList<CellSpan>(facetColumns.keySet());
			Collections.sort(columnList);
			for(Iterator<List<TableItemImpl>> it = nonUniformSizedTickLabels.iterator(); it.hasNext();) {
				List<TableItemImpl> unevenTicks = it.next();
				TableItemImpl firstTick = unevenTicks.get(0);
				int index = (firstTick.getType() == TableItemType.ROW_HEADER) ? findIndex(firstTick.getIdentifier(), facetColumns, columnList) : findIndex(firstTick.getIdentifier(), facetRows, rowList);
				for(Iterator<TableItemImpl> itt = unevenTicks.iterator(); itt.hasNext();)
					itt.next().adjustTickSize(rowList, columnList, index);
			}
		}
	return axesTicks;
	}

	/**
	 * Matches by reference, not by `equals`. It returns 0 when no span maps to the identifier, the
	 * same value as a match at the first position.
	 */
	private static int findIndex(Identifier identifier, Map<CellSpan, Identifier> facetRows, List<CellSpan> rowList) {
		int size = rowList.size();
		for(int i = 0; i < size; i++) {
			if(facetRows.get(rowList.get(i)) == identifier)
				return i;
		}
		return 0;
	}

	private static boolean addSpansOnFacetAxes(List<CellSpan> rows, List<CellSpan> columns, Collection<List<TableItemImpl>> lists, List<TableItemImpl> axesTicks, Map<CellSpan, Identifier> facetRows, Map<CellSpan, Identifier> facetColumns, List<List<TableItemImpl>> nonUniformTicks) {
		// The bounds are taken once from the current grid, before any tick adds spans in this
		// pass.
		Rectangle2D dataBounds = calcuateBounds(rows, columns);		
		boolean isDataRowOrColumnAdded = false;
		for (Iterator<List<TableItemImpl>> it = lists.iterator(); it.hasNext(); ) {
			List<TableItemImpl> list = it.next();
			List<TableItemImpl> tickLabels = getListOfPart(list, "tickLabel");				
			axesTicks.addAll(tickLabels);
			// `|=` keeps a true result from any axis, and every axis is still processed.
			isDataRowOrColumnAdded |= TableItemImpl.setRowAndColumnForTicks(tickLabels, rows, columns, facetRows, facetColumns, dataBounds);
			if(nonUniformTicks != null && !tickLabels.isEmpty() && !isTicksUniformSize(tickLabels))
				nonUniformTicks.add(tickLabels);
		}
		return isDataRowOrColumnAdded;
	}
	
	/**
	 * Groups are uniform when every tick is within 3 units of the first. Row headers are compared
	 * by width and others by height. For example, widths 40, 42 and 44 are not uniform, since 44 −
	 * 40 = 4 > 3.
	 */
	private static boolean isTicksUniformSize(List<TableItemImpl> tickLabels) {
		TableItemImpl item = tickLabels.get(0);
		boolean isRowHeader = item.getType() == TableItemType.ROW_HEADER;
		double width = getTickSize(isRowHeader, item);
		for(Iterator<TableItemImpl> it = tickLabels.iterator(); it.hasNext();) {
			if(Math.abs(getTickSize(isRowHeader, it.next()) - width) > 3) return false;			
		}
		return true;
	}

	private static double getTickSize(boolean isRowHeader, TableItemImpl item) {
		return isRowHeader ? item.getBounds().getWidth() : item.getBounds().getHeight();
	}

	/**
	 * Spans from the first column's start to the last column's end, and likewise for rows, so it
	 * relies on both lists being in order. For example, columns [10,50] and [60,100] with row
	 * [0,20] give x=10, y=0, w=90, h=20. A null or empty list gives an empty rectangle.
	 */
	private static Rectangle2D calcuateBounds(List<CellSpan> rows, List<CellSpan> columns) {
		if(rows == null || rows.isEmpty() || columns == null || columns.isEmpty())
			return new Rectangle2D.Double();
		float x = columns.get(0).start;
		float y = rows.get(0).start;
		return new Rectangle2D.Double(x, y, columns.get(columns.size() - 1).end - x, rows.get(rows.size() - 1).end - y);
	}

	/**
	 * Go through the given List and return a new List that only contains the items that match the given part
	 * 
	 * @param list
	 * @param part
	 * @return
	 */
	private static List<TableItemImpl> getListOfPart(List<TableItemImpl> list, String part) {
		List<TableItemImpl> parts = new ArrayList<TableItemImpl>();
		for (Iterator<TableItemImpl> it = list.iterator(); it.hasNext(); ) {
			TableItemImpl tableItem = it.next();
			if (tableItem.isPart(part)) {
				parts.add(tableItem);
			}
		}
		
		return parts;
	}
	
	private static void mergeCells(List<TableItemImpl> labels, List<TableItemImpl> mainItems, List<TableItemImpl> cells){
		// `Rectangle` keys compare by x, y, width and height, so items at equal grid rectangles
		// share a key. Main items are grouped per rectangle.
		Map<Rectangle, List<TableItemImpl>> map = new HashMap<Rectangle, List<TableItemImpl>>();
		for (Iterator<TableItemImpl> it = mainItems.iterator(); it.hasNext(); ) {
			TableItemImpl item = it.next();
			getList(map, item.getGridCellsSpanned()).add(item);
		}
		
		Map<Rectangle, TableItemImpl> cellMap = new HashMap<Rectangle, TableItemImpl>();
		// For cells, a later cell at the same rectangle replaces an earlier one in this map.
		for (Iterator<TableItemImpl> it = cells.iterator(); it.hasNext(); ) {
			TableItemImpl item = it.next();
			cellMap.put(item.getGridCellsSpanned(), item);
		}
		
		for (Iterator<TableItemImpl> it = labels.iterator(); it.hasNext(); ) {
			TableItemImpl item = it.next();
			Rectangle span = item.getGridCellsSpanned();
			// Both maps give up their entry for the label's span, so either argument below may be
			// null. What is removed can no longer match a later label or the leftover cells.
			List<TableItemImpl>  list = map.remove(span);
			TableItemImpl cell = cellMap.remove(span);
			item.populateBorderOnLabel(list, cell);
			item.populateBackgroundColor(list, cell);
		}
		
		List<TableItemImpl> unmatchedCells = new ArrayList<TableItemImpl>();
		// A leftover cell with a main group at its span is merged into that group's first item.
		// Otherwise it is kept as unmatched.
		Collection<TableItemImpl> remainingCells = cellMap.values();
		for (Iterator<TableItemImpl> it = remainingCells.iterator(); it.hasNext();) {
			TableItemImpl cell = it.next();
			List<TableItemImpl> list = map.get(cell.getGridCellsSpanned());
			if(list == null)
				unmatchedCells.add(cell);
			else
				list.get(0).mergeBorderAndBackgroundFromCell(cell);
		}
		
		
		// The cleared lists are refilled: cells with only the unmatched ones, and main items from
		// the groups no label took, in the map's own iteration order.
		mainItems.clear();
		cells.clear();
		if(!unmatchedCells.isEmpty())
			cells.addAll(unmatchedCells);
		
		for (Iterator<Rectangle> it = map.keySet().iterator(); it.hasNext(); ) {
			 Rectangle rect = it.next();
			 mainItems.addAll(map.get(rect));
		}
	}

	private static List<TableItemImpl> getList(Map<Rectangle, List<TableItemImpl>> map, Rectangle span) {
		List<TableItemImpl> list = map.get(span);
		if(list == null) {
			list = new ArrayList<TableItemImpl>();
			map.put(span, list);
		}
		return list;
	}
	
	/**
	 * Keeps the first item for each grid rectangle in its original order and merges each later
	 * item at that rectangle into it. For example, A(0,0,1,1), B(1,0,1,1) and C(0,0,1,1) leave
	 * [A,B], with C merged into A.
	 */
	private static void removeDuplicates(List<TableItemImpl> cellsAndFrames) {
		if(cellsAndFrames.isEmpty())
			return;
		
		Map<Rectangle, TableItemImpl> map = new HashMap<Rectangle, TableItemImpl>();
		List<TableItemImpl> firsts = new ArrayList<TableItemImpl>();
		for(Iterator<TableItemImpl> it = cellsAndFrames.iterator(); it.hasNext();){
			TableItemImpl item = it.next();
			Rectangle key = item.getGridCellsSpanned();
			TableItemImpl earlier = map.get(key);
			if(earlier == null){
				firsts.add(item);
				map.put(key, item);
				continue;
			}
			earlier.merge(item, true);
		}
		
		cellsAndFrames.clear();
		cellsAndFrames.addAll(firsts);
	}
	
	private static void copyForegroundToBackground(List<TableItemImpl> cellsAndFrames) {
		for (Iterator<TableItemImpl> it = cellsAndFrames.iterator(); it.hasNext(); ) {
			TableItemImpl emptyCell = it.next();
			emptyCell.populateBackgroundColor(emptyCell);
		}
	}
	
	private static void adjustGridForFacetAxes(Map<CellSpan, Identifier> facetRows, List<CellSpan> rows, Map<CellSpan, Identifier> facetColumns, List<CellSpan> columns, List<TableItemImpl> data, Map<Identifier, List<TableItemImpl>> axes, List<TableItemImpl> axesTicks, List<TableItemImpl> axesLabels, List<TableItemImpl> cellsAndFrames) {		
		// The first data span is added as a placeholder among the facet axis spans. Its lookup in
		// the facet map gives null, and that null tells the adjust step where the data block sits.
		List<CellSpan> sortedFacetRows = getSortedCollection(facetRows, rows.get(0));
		List<CellSpan> sortedFacetColumns = getSortedCollection(facetColumns, columns.get(0));
		// The data row and column counts are captured before the axis spans are inserted, because
		// `adjustSpans` needs the size of the original data block.
		int rowSize = rows.size();
		int columnSize = columns.size();
		
		// Taken before the grid changes; it is used at the end to classify the axis labels.
		Rectangle2D dataBounds = calcuateBounds(rows, columns);
		
		List<TableItemImpl> dataAndCells = new ArrayList<TableItemImpl>(data);
		
		dataAndCells.addAll(cellsAndFrames);

		// Each offset is the index at which the data block now starts in the rebuilt `rows` or
		// `columns`.
		int rowOffset = adjustGridForAxesTicksAndTableData(sortedFacetRows, facetRows, dataAndCells, rows, axes, true);
		int columnOffset = adjustGridForAxesTicksAndTableData(sortedFacetColumns, facetColumns, dataAndCells, columns, axes, false);

		shiftFacetTicks(axesTicks, rowOffset, columnOffset);

		if(!axesLabels.isEmpty()){
			TableItemImpl cornerLabel = null;
			Map<Integer, CellSpan> rowOffsetMap = new HashMap<Integer, CellSpan>();
			Map<Integer, CellSpan> columnOffsetMap = new HashMap<Integer, CellSpan>();
			Map<TableItemImpl, CellSpan> rowMap = new HashMap<TableItemImpl, CellSpan>();
			Map<TableItemImpl, CellSpan> columnMap = new HashMap<TableItemImpl, CellSpan>();
			for(Iterator<TableItemImpl> it = axesLabels.iterator(); it.hasNext();){
				TableItemImpl label = it.next();
				// The corner label is kept out of the span insertion and is only re-spanned at the
				// end.
				if(label.getType() == TableItemType.CORNER_LABEL){
					cornerLabel = label;
					continue;
				}
				
				// A label's own extents become candidate row and column spans; those not already
				// in the grid are recorded by the index where they belong.
				Rectangle2D bounds = label.getBounds();
				CellSpan row = new CellSpan(bounds.getY(), bounds.getMaxY());
				CellSpan column = new CellSpan(bounds.getX(), bounds.getMaxX());
				rowMap.put(label, row);
				columnMap.put(label, column);
				
				populateSpanMap(row, rows, rowOffsetMap);
				populateSpanMap(column, columns, columnOffsetMap);
			}
			
			rowOffset = shiftDataAndTicks(rowOffset, rowOffsetMap, rows, data, axesTicks, true);
			columnOffset = shiftDataAndTicks(columnOffset, columnOffsetMap, columns, data, axesTicks, false);
			
			for(Iterator<TableItemImpl> it = axesLabels.iterator(); it.hasNext();){
				TableItemImpl label = it.next();
				label.calculateGraphSpan(rows, columns);
				Rectangle span = label.getGridCellsSpanned();
				// If the label's own column span is now a grid column, the label is limited to
				// that single column; rows are handled the same way.
				if(span.width > 1 && columns.contains(columnMap.get(label)))
					span.width = 1;
				if(span.height > 1 && rows.contains(rowMap.get(label)))
					span.height = 1;				
			}
			
			if(cornerLabel != null)
				cornerLabel.calculateGraphSpan(rows, columns);
			
			// Labels are first reduced to one per starting column and then trimmed so that none
			// runs into the next one.
			removeDuplicateAxesLabels(axesLabels);
			
			mediateOverlappingAxesLabels(axesLabels);					
		}
		
		setTypeOnAxesLabels(axesLabels, dataBounds);
		
		prepareEmptyDataCellsAndRemoveDuplicates(cellsAndFrames, rows, rowOffset, rowSize, columns, columnOffset, columnSize);
	}

	private static List<CellSpan> getSortedCollection(Map<CellSpan, Identifier> map, CellSpan graphCell) {
		List<CellSpan> dims = new ArrayList<CellSpan>();
		dims.addAll(map.keySet());
		dims.add(graphCell);
		Collections.sort(dims);
		return dims;
	}
	
	/**
	 * Walks the sorted spans and gives each facet axis one grid entry. When it reaches the data
	 * placeholder, the data items are shifted by its position and all data spans are inserted;
	 * later axes are then shifted past the data. For example, with sorted [A, data, B] and 3 data
	 * spans: A gets index 0, the data is shifted by 1, and B is shifted by 2+2=4. The method
	 * returns 1.
	 */
	private static int adjustGridForAxesTicksAndTableData(List<CellSpan> sortedFacet, Map<CellSpan, Identifier> map, List<TableItemImpl> data, List<CellSpan> dims, Map<Identifier, List<TableItemImpl>> axes, boolean isRows) {
		
		List<CellSpan> augmentedDims = new ArrayList<CellSpan>();
		
		int size = sortedFacet.size();
		int offset = 0;
		int shift = 0;
		for(int i = 0; i < size; i++){
			Identifier id = map.get(sortedFacet.get(i));
			if(id == null){
				shiftSpan(data, i, isRows);
				shift = dims.size();
				offset = augmentedDims.size();
				augmentedDims.addAll(dims);
				// Subtracting one accounts for the placeholder, which already took up one position
				// in the walk.
				shift--;
				continue;
			}
			
			List<TableItemImpl> axisList = axes.get(id);
			augmentedDims.add(getDim(axisList, isRows));
			shiftSpan(axisList, shift + i, isRows);
		}
		
		dims.clear();
		dims.addAll(augmentedDims);
		return offset;
	}

	/**
	 * A zero shift returns at once; otherwise every item moves by the same amount along rows or
	 * columns.
	 */
	static void shiftSpan(List<TableItemImpl> data, int shift, boolean isRow) {
		if(shift == 0) return;
		
		for(Iterator<TableItemImpl> it = data.iterator(); it.hasNext();){
			it.next().shiftSpan(shift, isRow);
		}
	}
		
	/**
	 * Uses the first item's bounds as the axis span, or a default span when the axis has no items.
	 */
	private static CellSpan getDim(List<TableItemImpl> axisList, boolean isRow) {
		if(axisList.isEmpty())
			return new CellSpan();
		
		Rectangle2D bounds = axisList.get(0).getBounds();
		return isRow ? new CellSpan(bounds.getY(), bounds.getMaxY()) : new CellSpan(bounds.getX(), bounds.getMaxX());   
	}
	
	/**
	 * Column headers move horizontally by the column offset and row headers vertically by the row
	 * offset. Ticks of other types stay where they are.
	 */
	private static void shiftFacetTicks(List<TableItemImpl> axesTicks, int rowOffset, int columnOffset) {
		for(Iterator<TableItemImpl> it = axesTicks.iterator(); it.hasNext();){
			TableItemImpl axisTick = it.next();
			TableItemType type = axisTick.getType();
			if(type == TableItemType.COLUMN_HEADER)
				axisTick.shiftSpan(columnOffset, false);
			else if(type == TableItemType.ROW_HEADER)
				axisTick.shiftSpan(rowOffset, true);	
		}
	}

	/**
	 * Each item shifts by the number of inserted spans at or before its start index. For example,
	 * with insert indexes 0 and 3 in a grid of 5, the shifts are [1,1,1,2,2], so y=3 goes to 5,
	 * and an offset of 1 becomes 2.
	 */
	private static int shiftDataAndTicks(int rowOffset, Map<Integer, CellSpan> rowOffsetMap, List<CellSpan> rows, List<TableItemImpl> data, List<TableItemImpl> axesTicks, boolean isRow) {
		// The array is sized from the grid before the new spans are added, because items still
		// carry their old indexes.
		int[] rowShifts = makeShiftArray(rowOffsetMap, rows.size());
		
		shift(rowShifts, data, isRow);
		
		shift(rowShifts, axesTicks, isRow);
		
		// The new spans are added and sorted only after the shifting, so that old indexes stay
		// valid while the shifts are applied.
		rows.addAll(rowOffsetMap.values());
		Collections.sort(rows);
		
		if(rowShifts != null)
			rowOffset += rowShifts[rowOffset];
		
		return rowOffset;
	}
	
	private static void populateSpanMap(CellSpan row, List<CellSpan> rows, Map<Integer, CellSpan> rowOffsetMap){
		// Null means the span is already in the grid. Two labels with the same missing index keep
		// the later span.
		Integer rowIndex = row.getIndexIfMissing(rows);
		if (rowIndex != null)
			rowOffsetMap.put(rowIndex, row);			
	}
	
	private static void shift(int[] shifts, List<TableItemImpl> data, boolean isRows){
		if(shifts == null) return;

		for(Iterator<TableItemImpl> it = data.iterator(); it.hasNext();){
			TableItemImpl item = it.next();
			int shift = isRows ? shifts[item.getGridCellsSpanned().y] : shifts[item.getGridCellsSpanned().x];
			item.shiftSpan(shift, isRows);
		}
	}
	
	/**
	 * Entry i counts the inserted indexes from 0 up to i. A null result means nothing was
	 * inserted, and callers then skip shifting.
	 */
	private static int[] makeShiftArray(Map<Integer, CellSpan> offsetMap, int size) {
		if (offsetMap.isEmpty()) return null;

		int count = 0;

		int[] shifts = new int[size];
		for(int i = 0; i < shifts.length; ++i){
			if (offsetMap.get(new Integer(i)) != null) ++count;
			shifts[i] = count;
		}
		
		return shifts;
	}
	
	private static void setTypeOnAxesLabels(List<TableItemImpl> axesLabels, Rectangle2D dataBounds) {
		for (Iterator<TableItemImpl> it = axesLabels.iterator(); it.hasNext(); ) {
			TableItemImpl axisLabel = it.next();
			// Each label is classified against the data bounds taken before any axis spans were
			// added.
			axisLabel.setTypeOnAxisLabel(dataBounds);
		}
	}

	private static void mediateOverlappingAxesLabels(List<TableItemImpl> axesLabels) {
		// After sorting, each label whose span reaches past the next label's start column is cut
		// to end there, with a minimum width of 1. For example, x=2 with width 4, followed by x=4,
		// gives width 2. The caller guarantees the list is not empty.
		Collections.sort(axesLabels, new TableItemImplSorter());

		Rectangle leftSpan = axesLabels.get(0).getGridCellsSpanned();
		for(int i = 1, size = axesLabels.size(); i < size; i++){
			Rectangle span = axesLabels.get(i).getGridCellsSpanned();
			if(leftSpan.x + leftSpan.width > span.x)
				leftSpan.width = Math.max(1, span.x - leftSpan.x);
			leftSpan = span;
		}
	}
	
	private static void removeDuplicateAxesLabels(List<TableItemImpl> items) {
		Map<Integer, TableItemImpl> map = new HashMap<Integer, TableItemImpl>(); // keys: starting column of the label span
		// Walks backwards so that, for each starting column, the item found earliest in the list
		// wins. Any later item already stored for that column is removed, which only affects
		// indexes above the current one.
		for(int i = items.size() - 1; i > -1; --i){
			TableItemImpl item = items.get(i);
			Integer column = new Integer(item.getGridCellsSpanned().x); 
			TableItemImpl tableItem = map.get(column);
			if(tableItem != null){
				items.remove(tableItem);
			}
			map.put(column, item);
		}
	}
	
	private static void prepareEmptyDataCellsAndRemoveDuplicates(List<TableItemImpl> cellsAndFrames, List<CellSpan> rows, int rowOffset, int rowSize, List<CellSpan> columns, int columnOffset, int columnSize) {
		if(cellsAndFrames.isEmpty())
			return;
		
		// Data and axis spans may overlap after insertion, so they are separated before the cells
		// are re-spanned on the final grid.
		adjustSpans(rows, rowOffset, rowSize);
		adjustSpans(columns, columnOffset, columnSize);

		// fix spanning
		for (Iterator<TableItemImpl> it = cellsAndFrames.iterator(); it.hasNext(); ) {
			TableItemImpl item = it.next();
			item.calculateGraphSpan(rows, columns);
		}
			
		copyForegroundToBackground(cellsAndFrames);
		removeDuplicates(cellsAndFrames);
	}

	/**
	 * Before the data block, each span's end is pulled to just before the start of the span that
	 * follows it. After the block, any span that starts at or before the last data span's end is
	 * pushed just past that end. For example, last data end 100 with a following start of 98 gives
	 * 100.1. The second loop always compares against that same last data span.
	 */
	private static void adjustSpans(List<CellSpan> rows, int rowOffset, int rowSize) {
		if(rowOffset > 0){
			CellSpan base = rows.get(rowOffset);
			for(int i = rowOffset - 1; i > -1; --i){
				CellSpan axis = rows.get(i);
				if(base.start < axis.end) axis.end = base.start - 0.1f;
				base = axis;
			}
		}

		int size = rows.size();
		CellSpan base = rows.get(rowSize + rowOffset - 1);
		for(int i = rowSize + rowOffset; i < size; i++){
			CellSpan axis = rows.get(i);
			if(base.end >= axis.start) axis.start = base.end + 0.1f;
		}		
	}
}
