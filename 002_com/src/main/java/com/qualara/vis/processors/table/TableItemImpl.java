/*
 * Wraps one rendered table item's ItemInfo attribute map and reads its colors, borders, padding,
 * contents, format and alignment from it. Static helpers group items into rows by the top y of
 * their bounds (taken from the first shape under SHAPE_KEY) and sort each row by x. From that
 * order they build row and column CellSpan lists and give each item a row, a column and a grid
 * rectangle. Instance methods map an item's bounds onto existing span lists and decide header,
 * line or data types. Others merge background, text and border colors between items and write the
 * results back into the same ItemInfo. Layout methods call getBounds() and use its result without
 * a null check, so each item needs shapes before layout runs.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.util.BorderDrawMethod;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.format.Format;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TableItemImpl implements TableItem, Comparable {

    /**
     * Attribute map that every getter reads and every merge or populate method writes. The
     * constructor stores the given reference, so changes here reach whoever else holds that
     * ItemInfo.
     */
    private ItemInfo info;
    /**
     * Grid row index. It is set by the layout methods and moved by shiftSpan.
     */
    private int row;
    /**
     * Grid column index. It is set by the layout methods and moved by shiftSpan.
     */
    private int column;
    /**
     * Returned by both alignment getters when no alignment attribute is stored.
     */
    private static final int DEFAULT_ALIGNMENT_VALUE = 1;
    /**
     * Grid rectangle with x = column, y = row, and width/height = number of columns/rows covered.
     * A LINE item has 0 in one dimension.
     */
    private Rectangle graphSpan;
    /**
     * Cached item type. Layout and merge methods set it directly, and getType fills it lazily
     * through findType.
     */
    private TableItemType type;

    TableItemImpl(ItemInfo info) {
        this.info = info;
    }

    public Specification getSpecification() {
        return (Specification)(info.getIdentifier());
    }

    public Rectangle getGridCellsSpanned() {
        return graphSpan;
    }

    public Color getBackGroundColor() {
        return (Color)getAttribute(ItemInfo.BACKGROUND_COLOR_KEY);
    }

    public Color getTextColor() {
        return (Color)getAttribute(ItemInfo.FOREGROUND_COLOR_KEY);
    }

    public Color[] getBorderColors() {
        return (Color[]) getAttribute(ItemInfo.BORDER_COLOR_KEY);
    }

    public String getContentsAsString() {
        return (String)getAttribute(ItemInfo.CONTENT_KEY);
    }

    public AttributedCharacterIterator getContents() {
        return (AttributedCharacterIterator)getAttribute(ItemInfo.CONTENT_KEY_STYLED);
    }

    /**
     * Converts each side's BorderDrawMethod element by element. A null entry stays null, and a
     * missing array gives null rather than an empty array.
     */
    public BorderStyleType[] getBorderTypes() {
        BorderDrawMethod[] borders = getBorderDrawMethods();
        if (borders == null) {
            return null;
        }
        BorderStyleType[] types = new BorderStyleType[borders.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = convertBorderType(borders[i]);
        }
        return types;
    }

    private BorderDrawMethod[] getBorderDrawMethods() {
        return (BorderDrawMethod[]) getAttribute(ItemInfo.BORDER_DRAW_KEY);
    }

    public float[] getPadding() {
        return (float[]) getAttribute(ItemInfo.PADDING_KEY);
    }

    /**
     * Decides in a fixed order. A stored format decides alone, by whether it derives a
     * NumberFormatSpecification. Next, an already cached Double counts as numeric. Last, the
     * content string is parsed. For contents "3.5" with no format, the value 3.5 is cached under
     * NUMERIC_VALUE_KEY, and getContentsAsNumber reads it later.
     */
    public boolean isNumeric() {
        FormatSpecification formatSpec = getFormat();
        if (formatSpec != null) {
            return (formatSpec instanceof NumberFormatSpecification);
        }
        Object valueFromInfo = getAttribute(ItemInfo.NUMERIC_VALUE_KEY);
        if (valueFromInfo != null && valueFromInfo instanceof Double) {
            return true;
        }
        String value = getContentsAsString();
        if (value == null) {
            return false;
        }
        try {
            double numericValue = Double.parseDouble(value);
            // Caching the parsed value is a side effect of this query, and getContentsAsDate and
            // getContentsAsNumber read that key.
            info.put(ItemInfo.NUMERIC_VALUE_KEY, new Double(numericValue));
            return true;
        }
        catch (NumberFormatException nfe) {
            return false;
        }
    }

    public boolean isDate() {
        Format format = (Format) getAttribute(ItemInfo.FORMAT_KEY);
        return format != null && format.isDateFormat();
    }

    public String[] getFacet() {
        return (String[]) info.get(ItemInfo.FACET_KEY);
    }

    public int getHorizontalAlignment() {
        Integer alignment = (Integer) getAttribute(ItemInfo.ALIGNMENT_X_KEY);
        if (alignment != null) {
            return alignment.intValue();
        }
        return DEFAULT_ALIGNMENT_VALUE;
    }

    /**
     * The stored value is mirrored with 2 - value, so 0 becomes 2, 2 becomes 0, and 1 stays 1. The
     * default is returned as is, without mirroring.
     */
    public int getVerticalAlignment() {
        Integer alignment = (Integer) getAttribute(ItemInfo.ALIGNMENT_Y_KEY);
        if (alignment != null) {
            return 2 - alignment.intValue();
        }
        return DEFAULT_ALIGNMENT_VALUE;
    }

    /**
     * Throws unless the stored Format is a date format. A missing numeric value gives null. A
     * Double is converted with doubleToDate, and any other value is cast to String and parsed; a
     * ParseException is rethrown as UnsupportedOperationException.
     */
    public java.util.Date getContentsAsDate() {
        if (!isDate()) {
            throw new UnsupportedOperationException("This table item does not contain a date.");
        }
        Format format = (Format) getAttribute(ItemInfo.FORMAT_KEY);
        Object value = getAttribute(ItemInfo.NUMERIC_VALUE_KEY);
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            return format.doubleToDate(((Double) value).doubleValue());
        }
        else {
            try {
                return format.toDate((String) value);
            } catch (ParseException e) {
                throw new UnsupportedOperationException("This table item does not contain a date.");
            }
        }
    }

    /**
     * Reads the value under NUMERIC_VALUE_KEY as a Double. It calls isNumeric first, and that call
     * caches the Double when it has to parse the contents.
     */
    public double getContentsAsNumber() {
        if (!isNumeric()) {
            throw new UnsupportedOperationException("This table item does not contain a number.");
        }
        return ((Double) getAttribute(ItemInfo.NUMERIC_VALUE_KEY)).doubleValue();
    }

    /**
     * A new specification is derived from the stored Format on each call, and it is null when no
     * format is stored.
     */
    public FormatSpecification getFormat() {
        Format format = (Format) getAttribute(ItemInfo.FORMAT_KEY);
        return format == null ? null : format.deriveSpecification();
    }

    private int getRow() {
        return row;
    }

    private int getColumn() {
        return column;
    }

    /**
     * Orders items top to bottom, then left to right, with a tolerance of one unit. Tops at 10.4
     * and 10.9 count as the same row. Then x = 5.6 against x1 = 5 gives 0, but x = 5 against x1 =
     * 5.6 gives -1 because x < x1 is tested first. Anything that is not a TableItemImpl sorts
     * after this item.
     */
    public int compareTo(Object o) {
        if (o instanceof TableItemImpl) {
            Rectangle2D bounds = this.getBounds();
            Rectangle2D otherBounds = ((TableItemImpl) o).getBounds();
            double y = bounds.getY();
            double x = bounds.getX();
            double y1 = otherBounds.getY();
            double x1 = otherBounds.getX();
            // The other item's top lies at least one unit lower, so this item comes first.
            if (y1 - y >= 1) {
                return -1;
            }
            else if (Math.abs(y - y1) < 1) {
                if (x < x1) {
                    return -1;
                }
                else if (Math.abs(x - x1) < 1) {
                    return 0;
                }
                return 1;
            } else {
                return 1;
            }

        }
        return -1;
    }

    /**
     * Returns false when no part is stored, because the stored value is the argument to equals.
     */
    boolean isPart(String partId) {
        String part = (String) getAttribute(ItemInfo.PART_KEY);
        return partId.equals(part);
    }

    /**
     * Only the first shape counts. The result is null when there is no shape array or its first
     * entry is null.
     */
    Rectangle2D getBounds() {
        Shape shape = null;
        Shape[] shapes = (Shape[]) getAttribute(ItemInfo.SHAPE_KEY);
        if (shapes != null) {
            shape = shapes[0];
        }
        return shape == null ? null : shape.getBounds2D();
    }

    /**
     * SOLID and NORMAL both map to NORMAL, and any constant not listed keeps the NORMAL default. A
     * null input gives null.
     */
    private BorderStyleType convertBorderType(BorderDrawMethod borderDrawMethod) {
        if (borderDrawMethod == null) {
            return null;
        }
        BorderStyleType type = BorderStyleType.NORMAL;
        switch (borderDrawMethod) {
            case DASHED:
                type = BorderStyleType.DASHED;
                break;
            case DOUBLE:
                type = BorderStyleType.DOUBLE;
                break;
            case NONE:
                type = BorderStyleType.NONE;
                break;
            case NORMAL:
            case SOLID:
                type = BorderStyleType.NORMAL;
                break;
            case THICK:
                type = BorderStyleType.THICK;
                break;
            case THIN:
                type = BorderStyleType.THIN;
                break;
        }
        return type;
    }

    /**
     * Buckets items by the ceiling of their top y, so tops of 10.2, 10.8 and 11.0 all fall under
     * key 11, while 11.1 falls under 12. Items are sorted by y first. Each bucket is then sorted
     * by x, and because Collections.sort is stable, items with equal x keep their y order. HashMap
     * keys have no order, so callers sort them. Null or empty input gives an empty map.
     */
    private static Map<Integer, List<TableItemImpl>> getSortedMap(List<? extends TableItemImpl> items) {
        Map<Integer, List<TableItemImpl>> sortedMap = new HashMap<Integer, List<TableItemImpl>>();
        if ((items == null) || items.isEmpty()) {
            return sortedMap;
        }
        List<TableItemImpl> sortableList = new ArrayList(items);
        Collections.sort(sortableList, new CoordSorter(false));
        for (TableItemImpl tableItem : sortableList) {
            getListForY(sortedMap, tableItem).add(tableItem);
        }
        CoordSorter xSorter = new CoordSorter(true);
        for (Iterator<Integer> iterator = sortedMap.keySet().iterator(); iterator.hasNext();) {
            Collections.sort(sortedMap.get(iterator.next()), xSorter);
        }
        return sortedMap;
    }

    /**
     * Builds rows and columns for data cells. Each y bucket, in ascending key order, becomes one
     * grid row. Every item's x-extent becomes a column candidate, and candidates whose edges
     * differ by less than 3 units merge into one column. Each item then gets its column index and
     * a 1x1 graphSpan. Finally the appended row and column spans are adjusted so they no longer
     * touch.
     */
    protected static void makeRowAndColumnForData(List<TableItemImpl> items,
                                                  List<CellSpan> rows, List<CellSpan> columns) {
        Map<Integer, List<TableItemImpl>> sortedMap = getSortedMap(items);
        Map<Integer, List<CellSpan>> spansPerRow = new HashMap<Integer, List<CellSpan>>();
        Integer[] keys = sortedMap.keySet().toArray(new Integer[sortedMap.size()]);
        // Sorting the keys turns the unordered map into top-to-bottom order, and a key's position
        // becomes the row index.
        Arrays.sort(keys);

        List<CellSpan> columnList = new ArrayList<CellSpan>();
        makeRowSpansAssignRowAndMakeColumnDims(keys, sortedMap, columnList, rows, spansPerRow);

        // The candidates must be in CellSpan order before makeColumnMap, which only compares each
        // one with the first span of the current group.
        Collections.sort(columnList);
        Map<CellSpan, Integer> columnMap = makeColumnMap(columnList, columns);

        for (int i = 0; i < keys.length; i++) {
            List<? extends TableItemImpl> row = sortedMap.get(keys[i]);
            // dims was filled in the same item order as row, so entry j is item j's own span.
            List<CellSpan> dims = spansPerRow.get(keys[i]);
            int size = row.size();
            for (int j = 0; j < size; j++) {
                TableItemImpl item = row.get(j);
                Integer column = columnMap.get(dims.get(j));
                item.column = column;
                // item.row was already set from the key's position during
                // makeRowSpansAssignRowAndMakeColumnDims.
                item.graphSpan = new Rectangle(item.column,item.row,1,1);
            }
        }
        adjustSpans(rows);
        adjustSpans(columns);
    }

    /**
     * Walks the sorted candidates and opens a new column index whenever a candidate is not within
     * 3 units of the group's first span at both edges. Only that first span is added to columns.
     * For [10,50], [11,52], [60,90], the first two map to 0 and the third to 1, and columns gets
     * [10,50] and [60,90].
     */
    private static Map<CellSpan, Integer> makeColumnMap(List<CellSpan> columnList, List<CellSpan> columns) {
        Map<CellSpan, Integer> columnMap = new HashMap<CellSpan, Integer>();
        CellSpan col = null;
        int index = -1;
        for (CellSpan column : columnList) {
            if (!isSameColumn(col, column)) {
                index++;
                col = column;
                columns.add(column);
            }
            columnMap.put(column, new Integer(index));
        }
        return columnMap;
    }

    /**
     * A null col never matches, so the first candidate always opens column 0. The tolerance is
     * strict: a difference of exactly 3 starts a new column.
     */
    private static boolean isSameColumn(CellSpan col, CellSpan column) {
        return (col != null) && Math.abs(col.start - column.start) < 3 && Math.abs(col.end - column.end) < 3;
    }

    /**
     * For the i-th sorted key, sets row index i on each item in that bucket. It records each
     * item's x-extent both per row and in the shared columns list, and adds one row span taken
     * from the vertical extent of the row's first item (the leftmost one after the x sort).
     */
    private static void makeRowSpansAssignRowAndMakeColumnDims(Integer[] keys, Map<Integer, List<TableItemImpl>> sortedMap, List<CellSpan> columns, List<CellSpan> rows, Map<Integer, List<CellSpan>> spansPerRow) {
        for (int i = 0; i < keys.length; i++) {
            List<? extends TableItemImpl> row = sortedMap.get(keys[i]);
            List<CellSpan> columnsInRow = new ArrayList<CellSpan>();
            boolean isRowPopulated = false;
            for (TableItemImpl tableItem : row) {
                // The row index is the key's position in the sorted array, not the key value.
                tableItem.row = i;
                Rectangle2D bounds = tableItem.getBounds();
                CellSpan Span = new CellSpan(bounds.getX(), bounds.getMaxX());
                columnsInRow.add(Span);
                columns.add(Span);
                if (!isRowPopulated) {
                    rows.add(new CellSpan(bounds.getY(), bounds.getMaxY()));
                    isRowPopulated = true;
                }
            }
            spansPerRow.put(keys[i], columnsInRow);
        }
    }

    /**
     * Keys on the ceiling of the top y, so tops a fraction apart share a bucket. The bucket is
     * created on first use.
     */
    private static List<TableItemImpl> getListForY(Map<Integer, List<TableItemImpl>> map, TableItemImpl tableItem) {
        int y = (int) Math.ceil(tableItem.getBounds().getY());
        List<TableItemImpl> list = map.get(y);
        if (list == null) {
            list = new ArrayList<TableItemImpl>();
            map.put(y, list);
        }
        return list;
    }

    private void setRowAndColumn(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Maps the bounds onto existing spans. The search range is narrowed by 1 at the left, right
     * and top and by 2 at the bottom, so a span that only touches an edge is not counted. For x
     * from 100 to 200, columns are searched over 101 to 199. A zero height or zero width makes the
     * item a LINE with 0 in that dimension; otherwise the type is left as it was.
     */
    void calculateGraphSpan(List<CellSpan> rows, List<CellSpan> columns) {
        Rectangle2D bounds = getBounds();
        Dimension xIndices = span(columns, (float) (bounds.getX() + 1), ((float) bounds.getMaxX()) - 1);
        Dimension yIndices = span(rows, (float) (bounds.getY() + 1), ((float) bounds.getMaxY()) - 2);
        graphSpan = new Rectangle(xIndices.width, yIndices.width, xIndices.height, yIndices.height);
        if (bounds.getHeight() == 0) {
            this.type = TableItemType.LINE;
            graphSpan.height = 0;
        }
        else if (bounds.getWidth() == 0) {
            this.type = TableItemType.LINE;
            graphSpan.width = 0;
        }
        setRowAndColumn(yIndices.width, xIndices.width);
    }

    /**
     * Same mapping as calculateGraphSpan, but the span is always 1x1 and the type is forced to
     * DATA unless the bounds have zero height or width.
     */
    void calculateGraphSpanForData(List<CellSpan> rows, List<CellSpan> columns) {
        Rectangle2D bounds = getBounds();
        Dimension xIndices = span(columns, (float) (bounds.getX() + 1), ((float) bounds.getMaxX()) - 1);
        Dimension yIndices = span(rows, (float) (bounds.getY() + 1), ((float) bounds.getMaxY()) - 2);
        graphSpan = new Rectangle(xIndices.width, yIndices.width, 1, 1);
        type = TableItemType.DATA;
        if (bounds.getHeight() == 0) {
            type = TableItemType.LINE;
            graphSpan.height = 0;
        }
        else if (bounds.getWidth() == 0) {
            type = TableItemType.LINE;
            graphSpan.width = 0;
        }
        setRowAndColumn(yIndices.width, xIndices.width);
    }

    protected Identifier getIdentifier() {
        return info.getIdentifier();
    }

    /**
     * findType may return null, and then the lookup runs again on the next call.
     */
    public TableItemType getType() {
        if (type == null) {
            type = findType();
        }
        return type;
    }

    /**
     * Label specifications map through their purpose. An ElementSpecification with part "Labeling"
     * is DATA, and an AxisSpecification with part "tickLabel" is ROW_HEADER. Every other case
     * gives null.
     */
    private TableItemType findType() {
        Identifier id = info.getIdentifier();
        if (id instanceof LabelSpecification) {
            LabelSpecification labelSpecification = (LabelSpecification) id;
            LabelPurposeType type = labelSpecification.getLabelPurpose();
            return convertLabelPurpose(type, labelSpecification);
        }
        else if (id instanceof ElementSpecification) {
            String part = getPart();
            if ("Labeling".equals(part)) {
                return TableItemType.DATA;
            }
        }
        else if (id instanceof AxisSpecification) {
            String part = getPart();
            if ("tickLabel".equals(part)) {
                return TableItemType.ROW_HEADER;
            }
        }
        return null;
    }

    private String getPart() {
        return (String) getAttribute(ItemInfo.PART_KEY);
    }

    /**
     * Each listed purpose maps to the type of the same name, and LAYER maps to LAYER_LABEL. Any
     * other label whose parent is a TableLayoutSpecification becomes CORNER_LABEL; otherwise the
     * result is null.
     */
    private TableItemType convertLabelPurpose(LabelPurposeType type, LabelSpecification labelSpecification) {
        if (type == LabelPurposeType.TITLE) {
            return TableItemType.TITLE;
        }
        else if (type == LabelPurposeType.SUB_TITLE) {
            return TableItemType.SUB_TITLE;
        }
        else if (type == LabelPurposeType.SUB_SUB_TITLE) {
            return TableItemType.SUB_SUB_TITLE;
        }
        else if (type == LabelPurposeType.FOOTNOTE) {
            return TableItemType.FOOTNOTE;
        }
        else if (type == LabelPurposeType.SUB_FOOTNOTE) {
            return TableItemType.SUB_FOOTNOTE;
        }
        else if (type == LabelPurposeType.SUB_SUB_FOOTNOTE) {
            return TableItemType.SUB_SUB_FOOTNOTE;
        }
        else if (type == LabelPurposeType.LAYER) {
            return TableItemType.LAYER_LABEL;
        }
        else if (labelSpecification.getParent() instanceof TableLayoutSpecification) {
            return TableItemType.CORNER_LABEL;
        }
        return null;
    }

    // Returns the first covered span index as width and the number of covered spans as height.
    private Dimension span(List<CellSpan> spans, float startDim, float endDim) {
        // Trace: for spans [0,10], [10.1,20], [20.1,30] with startDim 5 and endDim 18, index 0
        // starts because 5 < 10. Index 1 extends because 10.1 < 18, and index 2 stops the loop
        // because 20.1 >= 18, giving (0, 2). When no span ends past startDim, including an empty
        // list, the result is (0, 1).
        boolean isStartFound = false;
        int startIndex = 0;
        int endIndex = 0;
        int size = spans.size();
        for (int i = 0; i < size; i++) {
            CellSpan dim = spans.get(i);
            if (isStartFound) {
                if (dim.start < endDim) {
                    endIndex = i - startIndex;
                }
                else {
                    break;
                }
            } else if (startDim < dim.end) {
                isStartFound = true;
                startIndex = i;
            }
        }
        return new Dimension(startIndex, endIndex + 1);
    }

    /**
     * Adds a span from an item's bounds each time that item has a row or column index larger than
     * any seen so far. For items at (0,0), (0,1), (1,0), (1,1), rows come from (0,0) and (1,0),
     * and columns come from (0,0) and (0,1). Items must already carry row and column indices.
     */
    protected static void makeRowAndColumnSpansForTableData(List<TableItemImpl> tableItems, List<CellSpan> rows, List<CellSpan> columns) {
        int column = -1;
        int row = -1;
        for (TableItemImpl tableItem : tableItems) {
            if (row < tableItem.getRow()) {
                Rectangle2D bounds = tableItem.getBounds();
                rows.add(new CellSpan(bounds.getY(), bounds.getMaxY()));
                row = tableItem.getRow();
            }
            if (column < tableItem.getColumn()) {
                Rectangle2D bounds = tableItem.getBounds();
                columns.add(new CellSpan(bounds.getX(), bounds.getMaxX()));
                column = tableItem.getColumn();
            }
        }
        adjustSpans(rows);
        adjustSpans(columns);
    }

    /**
     * Sorts the spans and pushes the start of a following span to 0.1 past the furthest earlier
     * end when they touch or overlap. The reference span row advances to each span that ends
     * further, so every span is checked against the spans before it. Lists of fewer than 2 spans
     * are left as is.
     */
    private static void adjustSpans(List<CellSpan> rows) {
        int size = rows.size();
        if (size < 2) {
            return;
        }
        Collections.sort(rows);
        CellSpan row = rows.get(0);
        for (int i = 1; i < size; i++) {
            CellSpan nextRow = rows.get(i);
            // For [0,10] followed by [8,20], the second span becomes [10.1,20].
            if (row.end >= nextRow.start) {
                nextRow.start = row.end + 0.1f;
            }
            if (nextRow.end > row.end) {
                row = nextRow;
            }
        }
    }

    /**
     * Maps each tick onto the current spans and decides between row and column headers with
     * isRowHeaders. It stores one facet entry, keyed by the narrowest tick's x-extent for row
     * headers or the shortest tick's y-extent for column headers, under the first tick's
     * identifier. It appends any tick ranges the rows or columns do not yet cover and marks every
     * tick as a header. Returns whether spans were appended; empty input changes nothing and
     * returns false.
     */
    protected static boolean setRowAndColumnForTicks(List<TableItemImpl> axisTicks, List<CellSpan> rows, List<CellSpan> columns, Map<CellSpan, Identifier> facetRows, Map<CellSpan, Identifier> facetColumns, Rectangle2D dataBounds) {
        if (axisTicks.isEmpty()) {
            return false;
        }
        List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
        for (TableItemImpl tick : axisTicks) {
            // Grid spans here are computed against the lists as they stand before any uncovered
            // spans are appended below.
            tick.calculateGraphSpan(rows, columns);
            bounds.add(tick.getBounds());
        }
        boolean isRowHeader = isRowHeaders(bounds, dataBounds);
        boolean isAdded;
        if (isRowHeader) {
            Rectangle2D tickBounds = findMinimumSpanBounds(bounds, true);
            facetColumns.put(new CellSpan(tickBounds.getX(), tickBounds.getMaxX()), axisTicks.get(0).getIdentifier());
            // isRowHeader is passed as the isY flag, so row headers extend rows and column headers
            // extend columns.
            isAdded = addUncoveredSpans(rows, bounds, isRowHeader);
        }
        else {
            Rectangle2D tickBounds = findMinimumSpanBounds(bounds, false);
            facetRows.put(new CellSpan(tickBounds.getY(), tickBounds.getMaxY()), axisTicks.get(0).getIdentifier());
            isAdded = addUncoveredSpans(columns, bounds, isRowHeader);
        }
        for (TableItemImpl tick : axisTicks) {
            tick.type = isRowHeader ? TableItemType.ROW_HEADER : TableItemType.COLUMN_HEADER;
        }
        return isAdded;
    }

    /**
     * Picks the rectangle with the smallest width, or height when isWidth is false. A tie keeps
     * the earlier one, and an empty list gives null.
     */
    private static Rectangle2D findMinimumSpanBounds(List<Rectangle2D> bounds, boolean isWidth) {
        if (bounds.isEmpty()) {
            return null;
        }
        Rectangle2D minBounds = bounds.get(0);
        double min = isWidth ? minBounds.getWidth() : minBounds.getHeight();
        for (Rectangle2D rectangle : bounds) {
            double value = isWidth ? rectangle.getWidth() : rectangle.getHeight();
            if (value < min) {
                min = value;
                minBounds = rectangle;
            }
        }
        return minBounds;
    }

    /**
     * A null result means nothing to add and leaves the list untouched. Otherwise the new spans
     * are appended and the list is resorted.
     */
    private static boolean addUncoveredSpans(List<CellSpan> rows, List<Rectangle2D> bounds, boolean isY) {
        List<CellSpan> uncoveredSpans = CellSpan.findUncoveredSpans(rows, bounds, isY);
        if (uncoveredSpans == null) {
            return false;
        }
        rows.addAll(uncoveredSpans);
        Collections.sort(rows);
        return true;
    }

    /**
     * Moves the row or column index by shift. If no graphSpan exists yet, it creates a 1x1 one at
     * the updated row and column; otherwise it shifts only the matching axis of the existing span.
     */
    protected void shiftSpan(int shift, boolean isRow) {
        if (isRow) {
            row += shift;
        }
        else {
            column += shift;
        }
        if (graphSpan == null) {
            graphSpan = new Rectangle(column, row, 1, 1);
        }
        else if (isRow) {
            graphSpan.y += shift;
        }
        else {
            graphSpan.x += shift;
        }
    }

    /**
     * Tries tests in order, all with a one-unit tolerance. First and last ticks lined up
     * horizontally mean column headers, and stacked vertically mean row headers; for example (0,0)
     * and (0,100) give true. The same test is repeated on the right and bottom edges. The middle
     * tick lying wholly left or right of the data means row headers, and wholly above or below
     * means column headers.
     */
    private static boolean isRowHeaders(List<Rectangle2D> bounds, Rectangle2D dataBounds) {
        int size = bounds.size();
        if (size > 1) {
            Rectangle2D first = bounds.get(0);
            Rectangle2D last = bounds.get(size - 1);
            double deltaX = Math.abs(first.getX() - last.getX());
            double deltaY = Math.abs(first.getY() - last.getY());
            if (deltaX > 1 && deltaY < 1) {
                return false;
            }
            else if (deltaX < 1 && deltaY > 1) {
                return true;
            }
            deltaX = Math.abs(first.getMaxX() - last.getMaxX());
            deltaY = Math.abs(first.getMaxY() - last.getMaxY());
            if (deltaX > 1 && deltaY < 1) {
                return false;
            }
            else if (deltaX < 1 && deltaY > 1) {
                return true;
            }
            Rectangle2D centerBounds = bounds.get(size / 2);
            if (centerBounds.getMaxX() <= dataBounds.getX() || dataBounds.getMaxX() <= centerBounds.getX()) {
                return true;
            }
            else if (centerBounds.getMaxY() <= dataBounds.getY() || dataBounds.getMaxY() <= centerBounds.getY()) {
                return false;
            }
        }
        // Reached for a single tick or when no test decided. True when the first tick lies wholly
        // left or right of the data bounds.
        Rectangle2D tickBounds = bounds.get(0);
        return tickBounds.getMaxX() <= dataBounds.getX() || dataBounds.getMaxX() <= tickBounds.getX();
    }

    /**
     * Fills this item's background and text color from the other item where its own are missing or
     * transparent. It takes the other's border colors when its own are absent or all transparent
     * and the other's are not. With isMergeCell, it also takes the other's shapes, and with them
     * its bounds. A null item changes nothing.
     */
    void merge(TableItemImpl item, boolean isMergeCell) {
        if (item == null) {
            return;
        }
        mergeAttribute(item, ItemInfo.BACKGROUND_COLOR_KEY);
        mergeBorderAndTextColor(item);
        if (isMergeCell) {
            Shape[] shapes = (Shape[]) item.getAttribute(ItemInfo.SHAPE_KEY);
            if (shapes != null) {
                info.put(ItemInfo.SHAPE_KEY, shapes);
            }
        }
    }

    private void mergeBorderAndTextColor(TableItemImpl item) {
        mergeAttribute(item, ItemInfo.FOREGROUND_COLOR_KEY);
        if (isTransparent((Color[]) getAttribute(ItemInfo.BORDER_COLOR_KEY))
                && !isTransparent(item.getBorderColors())) {
            info.put(ItemInfo.BORDER_COLOR_KEY, item.getBorderColors());
        }
    }

    private Object getAttribute(ItemInfo.Key key) {
        return info.get(key);
    }

    /**
     * A missing attribute is always copied from the other item, even when that is also null. A
     * stored Color with alpha 0 is replaced only when the other item has a non-null value, so a
     * transparent background gives way to the other's opaque white.
     */
    private void mergeAttribute(TableItemImpl item, ItemInfo.Key key) {
        Object attribute = getAttribute(key);
        if (attribute == null ||
                (attribute instanceof Color && ((Color) attribute).getAlpha() == 0 && item.getAttribute(key) != null)) {
            info.put(key, item.getAttribute(key));
        }
    }

    /**
     * Turns this item into the TABLE item: its text color becomes its background and its
     * foreground is removed. The TABLE type is assigned after calculateGraphSpan, so it replaces
     * any LINE type that call set.
     */
    void populateGraphBorderItem(List<CellSpan> rows, List<CellSpan> columns) {
        calculateGraphSpan(rows, columns);
        this.type = TableItemType.TABLE;
        info.put(ItemInfo.BACKGROUND_COLOR_KEY, getTextColor());
        info.remove(ItemInfo.FOREGROUND_COLOR_KEY);
    }

    /**
     * Merges the other cell's borders into this item side by side for four sides. A missing color
     * or draw array on either item is treated as four nulls.
     */
    private void mergeBorder(TableItemImpl cell) {
        if (cell == null) {
            return;
        }
        Color[] cellBorderColors = cell.getBorderColors();
        BorderDrawMethod[] cellBorderDraws = cell.getBorderDrawMethods();
        if (cellBorderColors == null && cellBorderDraws == null) {
            return;
        }
        if (cellBorderColors == null) {
            cellBorderColors = new Color[4];
        }
        else if (cellBorderDraws == null) {
            cellBorderDraws = new BorderDrawMethod[4];
        }
        Color[] borderColors = getBorderColors();
        BorderDrawMethod[] borderDraws = getBorderDrawMethods();
        boolean isBorderColorNull = borderColors == null;
        if (isBorderColorNull) {
            borderColors = new Color[4];
        }
        boolean isBorderDrawsNull = borderDraws == null;
        if (isBorderDrawsNull) {
            borderDraws = new BorderDrawMethod[4];
        }
        for (int i = 0; i < borderColors.length; i++) {
            // The original color is kept so that mergeBorderDraw compares colors from before this
            // side's color was replaced.
            Color borderColor = borderColors[i];
            borderColors[i] = mergeBorderColor(borderColors[i], cellBorderColors[i], borderDraws[i], cellBorderDraws[i]);
            borderDraws[i] = mergeBorderDraw(borderColor, cellBorderColors[i], borderDraws[i], cellBorderDraws[i]);
        }
        if (isBorderColorNull && borderColors[0] != null ||
            borderColors[1] != null || borderColors[2] != null || borderColors[3] != null) {
            info.put(ItemInfo.BORDER_COLOR_KEY, borderColors);
        }
        // Draw methods are stored here only when this item had none and the merge produced at
        // least one non-null side.
        if (isBorderDrawsNull &&
            (borderDraws[0] != null || borderDraws[1] != null || borderDraws[2] != null || borderDraws[3] != null)) {
            info.put(ItemInfo.BORDER_DRAW_KEY, borderDraws);
        }
    }

    /**
     * A side drawn as NONE takes the cell's method. Otherwise the cell's method wins only when
     * this side's color exists and is transparent while the cell's color is null or visible.
     */
    private BorderDrawMethod mergeBorderDraw(Color borderColor, Color cellBorderColor, BorderDrawMethod borderDraw, BorderDrawMethod cellBorderDraw) {
        if (borderDraw == BorderDrawMethod.NONE) {
            return cellBorderDraw;
        }
        return (isNotNullAndTransparent(borderColor) && !(isNotNullAndTransparent(cellBorderColor))) ? cellBorderDraw : borderDraw;
    }

    /**
     * The cell's color is taken only when this side is NONE and the cell's side is not NONE. A
     * null cell method counts as not NONE, so NONE against null takes the cell's color.
     */
    private Color mergeBorderColor(Color borderColor, Color cellBorderColor, BorderDrawMethod borderDraw, BorderDrawMethod cellBorderDraw) {
        return (borderDraw == BorderDrawMethod.NONE && cellBorderDraw != BorderDrawMethod.NONE) ? cellBorderColor : borderColor;
    }

    /**
     * With no item list, the cell is merged only when it shows a visible border. With a list, the
     * cell is merged unconditionally and then every item in the list is merged in order.
     */
    void populateBorderOnLabel(List<TableItemImpl> tableItems, TableItemImpl cell) {
        if (tableItems == null && (cell == null || !cell.isNonDefaultBorderVisible())) {
            return;
        }
        mergeBorder(cell);
        if (tableItems == null) {
            return;
        }
        for (TableItemImpl item : tableItems) {
            mergeBorder(item);
        }
    }

    /**
     * False when every stored border color is transparent, when no draw methods exist, or when
     * every side is NONE. True when at least one side is drawn.
     */
    private boolean isNonDefaultBorderVisible() {
        if (isNonDefaultAndTransparent()) {
            return false;
        }
        BorderDrawMethod borders[] = getBorderDrawMethods();
        if (borders == null) {
            return false;
        }
        for (int i = 0; i < borders.length; i++) {
            if (borders[i] != BorderDrawMethod.NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when this item's background is missing, transparent or opaque black. The last item
     * in the list whose text color is neither transparent nor black sets the background; with red
     * then blue, blue wins. The cell is consulted afterwards, but it changes nothing once a usable
     * color was stored.
     */
    void populateBackgroundColor(List<TableItemImpl> tableItems, TableItemImpl cell) {
        if (tableItems == null && cell == null) {
            return;
        }
        Color bgColor = getBackGroundColor();
        if (isNeedBackgroundColor(bgColor)) {
            if (tableItems != null) {
                for (TableItemImpl item : tableItems) {
                    Color textColor = item.getTextColor();
                    if (textColor != null && !isTransparent(textColor) && !isBlack(textColor)) {
                        bgColor = textColor;
                    }
                }
                if (bgColor != null) {
                    info.put(ItemInfo.BACKGROUND_COLOR_KEY, bgColor);
                }
            }
            populateBackgroundColor(cell);
        }
    }

    private boolean isNeedBackgroundColor(Color bgColor) {
        return bgColor == null || isTransparent(bgColor) || isBlack(bgColor);
    }

    /**
     * Takes the item's text color as background only while this item still needs one and that
     * color is neither transparent nor black.
     */
    protected void populateBackgroundColor(TableItemImpl item) {
        if (item == null) {
            return;
        }
        Color bgColor = getBackGroundColor();
        if (isNeedBackgroundColor(bgColor)) {
            Color textColor = item.getTextColor();
            if (textColor != null && !isTransparent(textColor) && !isBlack(textColor)) {
                info.put(ItemInfo.BACKGROUND_COLOR_KEY, textColor);
            }
        }
    }

    /**
     * True only when a border color array exists and every entry has alpha 0. A missing array
     * gives false, unlike isTransparent(Color[]) below, which treats null as transparent.
     */
    private boolean isNonDefaultAndTransparent() {
        Color[] colors = (Color[]) getAttribute(ItemInfo.BORDER_COLOR_KEY);
        if (colors == null) {
            return false;
        }
        for (Color color : colors) {
            if (!isTransparent(color)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null array counts as transparent, which lets merge take another item's borders when this
     * item has none.
     */
    private static boolean isTransparent(Color[] colors) {
        if (colors == null) {
            return true;
        }
        for (Color color : colors) {
            if (!isTransparent(color)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNotNullAndTransparent(Color color) {
        return color != null && isTransparent(color);
    }

    /**
     * Only alpha is checked, so any fully transparent color counts, whatever its RGB.
     */
    private static boolean isTransparent(Color color) {
        return color.getAlpha() == 0;
    }

    /**
     * Matches only exact opaque black. Dark colors or a black with partial alpha do not count.
     */
    private static boolean isBlack(Color color) {
        return color.getRGB() == 0xff000000;
    }

    /**
     * Corner labels keep their type, and null data bounds change nothing. A label lying wholly
     * left or right of the data becomes a ROW_HEADER; any horizontal overlap makes it a
     * COLUMN_HEADER.
     */
    void setTypeOnAxisLabel(Rectangle2D dataBounds) {
        if ((type != TableItemType.CORNER_LABEL) && (dataBounds != null)) {
            Rectangle2D bounds = getBounds();
            this.type = ((dataBounds.getX() >= bounds.getMaxX()) || (dataBounds.getMaxX() <= bounds.getX())) ?
                TableItemType.ROW_HEADER : TableItemType.COLUMN_HEADER;
        }
    }

    void removeBackground() {
        info.remove(ItemInfo.BACKGROUND_COLOR_KEY);
    }

    /**
     * Only LINE items change. A vertical line (width 0) gets color on sides 0 and 2, and a
     * horizontal line on sides 1 and 3; the other two sides become transparent. The color and
     * style come from one stored side, chosen by comparing graphSpan with dataBounds directly in
     * grid indices. Without stored border colors, the text color is used, and draw methods are
     * rewritten only if present.
     */
    void adjustBordersOnLines(Rectangle dataBounds) {
        if (type != TableItemType.LINE) {
            return;
        }
        Color lineColor = getTextColor();
        Color oldBorderColors[] = getBorderColors();
        BorderDrawMethod borderStyles[] = getBorderDrawMethods();
        Color transparent = NamedColor.getColor("transparent");
        Color[] borderColors = new Color[4];
        if (graphSpan.width == 0) {
            if (oldBorderColors != null) {
                lineColor = (graphSpan.x <= dataBounds.x) ? oldBorderColors[2] : oldBorderColors[0];
            }
            borderColors[0] = lineColor;
            borderColors[2] = lineColor;
            borderColors[1] = transparent;
            borderColors[3] = transparent;
            if (borderStyles != null) {
                BorderDrawMethod border = (graphSpan.x <= dataBounds.x) ? borderStyles[2] : borderStyles[0];
                info.put(ItemInfo.BORDER_DRAW_KEY, new BorderDrawMethod[] {border, BorderDrawMethod.NONE, border, BorderDrawMethod.NONE});
            }
        }
        else {
            if (oldBorderColors != null) {
                lineColor = (graphSpan.y <= dataBounds.y) ? oldBorderColors[3] : oldBorderColors[1];
            }
            borderColors[1] = lineColor;
            borderColors[3] = lineColor;
            borderColors[0] = transparent;
            borderColors[2] = transparent;
            if (borderStyles != null) {
                BorderDrawMethod border = (graphSpan.y <= dataBounds.y) ? borderStyles[3] : borderStyles[1];
                info.put(ItemInfo.BORDER_DRAW_KEY, new BorderDrawMethod[] {BorderDrawMethod.NONE, border, BorderDrawMethod.NONE, border});
            }
        }
        info.put(ItemInfo.BORDER_COLOR_KEY, borderColors);
    }

    /**
     * Merges this item's borders into the cell, so the cell's own sides take priority. It then
     * copies the cell's resulting arrays back here, which may be null, and takes the cell's
     * background only when this item has none.
     */
    void mergeBorderAndBackgroundFromCell(TableItemImpl cell) {
        cell.mergeBorder(this);
        info.put(ItemInfo.BORDER_DRAW_KEY, cell.getBorderDrawMethods());
        info.put(ItemInfo.BORDER_COLOR_KEY, cell.getBorderColors());
        if (getBackGroundColor() == null) {
            info.put(ItemInfo.BACKGROUND_COLOR_KEY, cell.getBackGroundColor());
        }
    }

    /**
     * For a header that covers more than one row (column headers) or column (row headers), it
     * widens graphSpan to that count. It also moves the span by the first covered index minus
     * index: covering rows from 3 with a count of 2, and index 1, gives height 2 and y increased
     * by 2.
     */
    void adjustTickSize(List<CellSpan> rows, List<CellSpan> columns, int index) {
        if (type == TableItemType.COLUMN_HEADER) {
            Rectangle2D bounds = getBounds();
            Dimension indices = span(rows,(float) (bounds.getY() + 1),((float) bounds.getMaxY()) - 2);
            if (indices.height > 1) {
                graphSpan.height = indices.height;
                graphSpan.y += indices.width - index;
            }
        }
        else if (type == TableItemType.ROW_HEADER) {
            Rectangle2D bounds = getBounds();
            Dimension indices = span(columns, (float) (bounds.getX() + 1), ((float) bounds.getMaxX()) - 1);
            if (indices.height > 1) {
                graphSpan.width = indices.height;
                graphSpan.x += indices.width - index;
            }
        }
    }

    /**
     * Overrides the cached type, so getType no longer looks it up.
     */
    public void setType(TableItemType type) {
        this.type = type;
    }

    /**
     * Compares items by x or by top y. The difference is rounded away from zero, so a gap of 0.3
     * gives 1 and -0.3 gives -1, and only an exact tie gives 0. An item without bounds counts as
     * coordinate 0.
     */
    private static class CoordSorter implements Comparator<TableItemImpl> {
        boolean isX;

        public CoordSorter(boolean isX) {
            this.isX = isX;
        }

        public int compare(TableItemImpl o1, TableItemImpl o2) {
            double delta = getValue(o1) - getValue(o2);
            return delta < 0 ? (int) Math.floor(delta) : (int) Math.ceil(delta);
        }

        private double getValue(TableItemImpl tableItemImpl) {
            Rectangle2D bounds = tableItemImpl.getBounds();
            if (bounds == null) {
                return 0;
            }
            return isX ?  bounds.getX() : bounds.getY();
        }

    }
}
