/*
 * Turns one drawn element of a rendered chart (a text run, a filled rectangle or a rule) into a
 * cell of a grid-based table, keeping its bounds, colours, borders, padding, format and numeric
 * value. The static methods group items into rows by their top edge, order each row by left edge,
 * build row and column CellSpan lists, and give each item a grid position. Instance methods map an
 * item's bounds onto those span lists to get the cells it covers, classify it (title, header,
 * line, data, table), and merge overlapping rectangles' paint and borders. The span, dataPosition
 * and type fields start unset and are filled by whichever of these calls runs later, so span-based
 * methods need a span computed first.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.util.BorderDrawMethod;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.format.Format;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableItemImpl2 implements TableItem {
	private Specification specification;
	
	/**
	 * Stays null unless a constructor or a later classification call assigns it.
	 */
	private TableItemType type;
	/**
	 * Grid cells covered: x and y are first span indices, width and height are span counts; null
	 * until a span-computing method runs.
	 */
	private Rectangle span;
	private Rectangle2D bounds;
	private Dimension dataPosition;
	private Color backgroundColor;
	private Color textColor;
	/**
	 * One entry per side, indices 0 to 3; the line-border code pairs sides 0 with 2 and 1 with 3.
	 */
	private Color borderColors[];
	private BorderDrawMethod borderDrawMethods[];
	private float[] padding;
	private String[] facet;
	private AttributedCharacterIterator contents;
	private boolean isNumeric;
	private boolean isDate;
	/**
	 * Kept even for dates, because getContentsAsDate converts it through the format.
	 */
	private Double numericValue;
	private int horizAlignment;
	private int vertAlignment;
	/**
	 * Compared with "cell" in mergeRectangles to decide which rectangle absorbs the other.
	 */
	private String part;
	Format format;

	/**
	 * Builds an item for a shape with no text, so contents, textColor and borderColors stay null.
	 */
	public TableItemImpl2(Color backgorund, ItemInfo information, Shape shape)
	{
			// A Rectangle2D is used as the same object, not copied; any other shape is reduced to
			// its bounding box.
			bounds = shape instanceof Rectangle2D ? (Rectangle2D)shape : shape.getBounds2D();
			format = (Format) information.get(ItemInfo.FORMAT_KEY);

			borderDrawMethods = (BorderDrawMethod[]) information.get(ItemInfo.BORDER_DRAW_KEY);
			Object number = information.get(ItemInfo.NUMERIC_VALUE_KEY);
			// A value that is not a Double is ignored and leaves the item non-numeric.
			if (number != null && number instanceof Double) {
					numericValue = (Double)number;
					isNumeric = true;
			}
			facet = (String[]) information.get(ItemInfo.FACET_KEY);
			specification = (Specification) information.getIdentifier();
			// A layout rectangle thinner than 0.1 in either direction is treated as a rule, e.g. a
			// height of 0.05 gives LINE; otherwise type stays null.
			if (specification instanceof TableLayoutSpecification && (bounds.getHeight() < 0.1 || bounds.getWidth() < 0.1)) {
					type = TableItemType.LINE;
			}
			backgroundColor = backgorund;
			part = (String) information.get(ItemInfo.PART_KEY);
			padding = (float[]) information.get(ItemInfo.PADDING_KEY);
	}

	/**
	 * Builds an item for drawn text, taking bounds from the first shape stored under SHAPE_KEY, so
	 * that array must exist and hold at least one entry.
	 */
	public TableItemImpl2(DrawableText text, Color color, Color background, ItemInfo information) {
			contents = text.getText();
			textColor = color;
			// Mirrors the alignment value around 1: 0 becomes 2, 1 stays 1, 2 becomes 0.
			vertAlignment = 2 - text.getVerticalAlignmentValue();
			horizAlignment = text.getAlignment().getValue();
			Shape[] bds = (Shape[]) information.get(ItemInfo.SHAPE_KEY);
			Shape shape = bds[0];
			bounds = shape instanceof Rectangle2D ? (Rectangle2D)shape : shape.getBounds2D();
			format = (Format) information.get(ItemInfo.FORMAT_KEY);
			// A date format makes isNumeric false even when a Double is present.
			isDate = format != null && format.isDateFormat();
			Object number = information.get(ItemInfo.NUMERIC_VALUE_KEY);
			if (number != null && number instanceof Double) {
					numericValue =(Double)number;
					isNumeric = !isDate;
			}
			facet = (String[]) information.get(ItemInfo.FACET_KEY);
			specification = (Specification) information.getIdentifier();
			backgroundColor = background;
			BoxDecoration decoration = text.getDecoration();
			// A visible decoration replaces the passed background with its fill's main colour and
			// supplies the borders; with no per-side colours its single colour is copied to all
			// four sides.
			if (decoration.isVisible()) {
					backgroundColor = NamedColor.getMainColor(decoration.getFillPaint());
					if (decoration.getBorderColors() != null) {
							borderColors = decoration.getBorderColors();
					} else {
						Color color1 = decoration.getBorderColor();
						borderColors = new Color[]{color1, color1, color1, color1};
					}
					// Only the decoration sets draw methods here, so without them
					// borderDrawMethods stays null.
					if (decoration.getBorders() != null) {
							borderDrawMethods = decoration.getBorders();
					}
			}
			// Padding comes from the decoration whether or not it is visible.
			padding = decoration.getPadding();
			part = (String) information.get(ItemInfo.PART_KEY);
			// Runs last because it reads the specification set above.
			setTypeOnNonAxisLabels();
	}

	/**
	 * Only labels whose parent is not an axis are typed here; a null purpose counts as a title,
	 * and any purpose not listed leaves the type unchanged.
	 */
	private void setTypeOnNonAxisLabels() {
			if (specification instanceof LabelSpecification && !(specification.getParent() instanceof AxisSpecification)) {
					LabelPurposeType purpose = ((LabelSpecification)specification).getLabelPurpose();
					if (purpose == LabelPurposeType.TITLE || purpose == null) {
							type = TableItemType.TITLE;
						} else if (purpose == LabelPurposeType.SUB_TITLE) {
							type = TableItemType.SUB_TITLE;
						} else if (purpose == LabelPurposeType.SUB_SUB_TITLE) {
							type = TableItemType.SUB_SUB_TITLE;
						} else if (purpose == LabelPurposeType.LAYER) {
							type = TableItemType.LAYER_LABEL;
						} else if (purpose == LabelPurposeType.FOOTNOTE) {
							type = TableItemType.FOOTNOTE;
						} else if (purpose == LabelPurposeType.SUB_FOOTNOTE) {
							type = TableItemType.SUB_FOOTNOTE;
						} else if (purpose == LabelPurposeType.SUB_SUB_FOOTNOTE) {
							type = TableItemType.SUB_SUB_FOOTNOTE;
					}
			}
	}

	void setType(TableItemType type) {
			this.type = type;
	}
	
	/**
	 * Gives each item a row and column. Rows are buckets of items with the same ceiled top y, in
	 * ascending order; x receives one vertical span per row (from its first item) and y one
	 * representative horizontal span per column. Each item gets dataPosition (row, column) and a
	 * 1x1 span whose x holds the row and y the column.
	 */
	protected static void makeDataPosition(List<TableItemImpl2> items, List<CellSpan> x, List<CellSpan> y)  {
			Map sortedItems = getSortedMap(items);

			Map spanMap = new HashMap();
			Integer[] keys = (Integer[])sortedItems.keySet().toArray(new Integer[sortedItems.size()]);
			// Sorting the keys makes row index follow top edge, top to bottom.
			Arrays.sort(keys);

			List allXSpans = new ArrayList();
			makeRowAndColumnSpans(keys, sortedItems, allXSpans, x, spanMap);
			// Sorting by CellSpan's natural order lets makeColumnMap group neighbouring similar
			// spans in one pass.
			Collections.sort(allXSpans);
			Map columnSpanMap = makeColumnMap(allXSpans, y);

			for (int i = 0; i < keys.length; i++) {
					List itemsOnLine = (List)sortedItems.get(keys[i]);
					List relevantSpans = (List)spanMap.get(keys[i]);
					int length = itemsOnLine.size();
					for (int z = 0; z < length; z++) {
							TableItemImpl2 item = (TableItemImpl2) itemsOnLine.get(z);
							// relevantSpans was filled in the same order as itemsOnLine, so index
							// z pairs each item with its own span object, which is a key in
							// columnSpanMap.
							int column = ((Integer)columnSpanMap.get(relevantSpans.get(z))).intValue();
							item.dataPosition = new Dimension(i,column);
							item.span = new Rectangle(i, column, 1,1);
							item.setType(TableItemType.DATA);
					}
			}
			CellSpan.adjustSpans(x);
			CellSpan.adjustSpans(y);

	}

	/**
	 * Walks spans in sorted order and starts a new column whenever a span is not similar to the
	 * first span of the current column. Example: A, A' (similar to A), B gives A→0, A'→0, B→1, and
	 * y receives A and B. Starting at -1 makes the first column 0.
	 */
	private static Map<CellSpan, Integer> makeColumnMap(List<CellSpan> allXSpans, List<CellSpan> y) {
			Map map = new HashMap();
			CellSpan previousSpan = null;
			int index = -1;
			for (CellSpan span : allXSpans) {
					if (!span.isSimilar(previousSpan)) {
							++index;
							previousSpan = span;
							y.add(span);
					}
					map.put(span, new Integer(index));
			}
			return map;
	}

	/**
	 * Returns an empty map for null or empty input. Items are sorted by y, bucketed by ceiled y,
	 * then each bucket is sorted by x; the input list itself is left in its order.
	 */
	private static Map<Integer, List<TableItemImpl2>> getSortedMap(List<? extends TableItemImpl2> items) {
			Map sortedItems = new HashMap();
			if (items == null || items.isEmpty()) {
					return sortedItems;
			}
			List listItems = new ArrayList(items);
			Collections.sort(listItems, new CoordSorter(false));
			for (TableItemImpl2 item:(List<TableItemImpl2>) listItems) {
					getListForY(sortedItems, item).add(item);
			}
			CoordSorter sorter = new CoordSorter(true);
			for (Object o: sortedItems.keySet()) {
					List list = (List)sortedItems.get(o);
					Collections.sort(list, sorter);
			}
			return sortedItems;
	}

	/**
	 * Shrinks the bounds by 1 at each x edge, 1 at the top and 2 at the bottom before matching, so
	 * an edge lying on a span boundary does not pull in the neighbouring span. Only the first span
	 * index on each axis is kept, giving a 1x1 data cell.
	 */
	void calculateGraphSpanForData(List<CellSpan> ySpans, List<CellSpan> xSpans) {
			Rectangle2D bounds = getBounds();
			Dimension xRange = span(xSpans, (float) (bounds.getX() + 1.0), (float) bounds.getMaxX() - 1.0F);
			Dimension yRange = span(ySpans, (float) (bounds.getY() + 1.0), (float) bounds.getMaxY() - 2.0F);
			span = new Rectangle(xRange.width, yRange.width, 1, 1);
			type = TableItemType.DATA;
			dataPosition = new Dimension(xRange.width, yRange.width);
	}

	/**
	 * Unlike the data variant, keeps how many spans are covered as the span's width and height.
	 */
	void calculateGraphSpan(List<CellSpan> ySpans, List<CellSpan> xSpans) {
			Rectangle2D bounds = getBounds();
			Dimension xRange = span(xSpans, (float) (bounds.getX() + 1.0), (float) bounds.getMaxX() - 1.0F);
			Dimension yRange = span(ySpans,(float) (bounds.getY() + 1.0), (float) bounds.getMaxY() - 2.0F);
			span = new Rectangle(xRange.width,  yRange.width, xRange.height, yRange.height);
			// Exact zero extent only; a zero-height rule takes precedence over a zero-width one.
			if (bounds.getHeight() == 0) {
					type = TableItemType.LINE;
					span.height = 0;
			} else if (bounds.getWidth() == 0) {
					type = TableItemType.LINE;
					span.width = 0;
			}
	}

	public TableItemType getType() {
			return type;
	}

	public Specification getSpecification() {
			return specification;
	}

	public Rectangle getGridCellsSpanned() {
			return span;
	}

	public Color getBackGroundColor() {
			return backgroundColor;
	}

	public Color getTextColor() {
			return textColor;
	}

	public Color[] getBorderColors() {
			return borderColors;
	}

	/**
	 * Null when no draw methods are set; a null entry converts to a null style.
	 */
	public BorderStyleType[] getBorderTypes() {
		if (borderDrawMethods == null) {
			return null;
		}
		BorderStyleType[] styles = new BorderStyleType[borderDrawMethods.length];
		for (int i = 0; i < styles.length; i++) {
			styles[i] = convertBorderType(borderDrawMethods[i]);
		}
		return styles;
	}

	public float[] getPadding() {
			return padding;
	}

	public String[] getFacet() {
			return facet;
	}

	public AttributedCharacterIterator getContents() {
			return contents;
	}

	public boolean isNumeric() {
			return isNumeric;
	}

	public boolean isDate() {
			return isDate;
	}

	/**
	 * Returns 0.0 when no number was stored, so callers should check isNumeric first.
	 */
	public double getContentsAsNumber() {
			return numericValue == null ? 0.0 : numericValue.doubleValue();
	}

	public FormatSpecification getFormat() {
			return format == null ? null : format.deriveSpecification();
	}

	public int getHorizontalAlignment() {
			return horizAlignment;
	}

	public int getVerticalAlignment() {
			return vertAlignment;
	}

	public Date getContentsAsDate() {
			// isDate implies a non-null format, so the conversion cannot hit a null format.
			return isDate && numericValue != null ? format.doubleToDate(numericValue):null;
	}

	public Rectangle2D getBounds() {
			return bounds;
	}


	/**
	 * Fills xSpans with every item's horizontal extent, ySpans with one vertical extent per row
	 * taken from the row's first item, and lineMap with each row's own x spans in item order.
	 */
	private static void makeRowAndColumnSpans(Integer[] keys, Map<Integer, List<TableItemImpl2>> itemsByLine, List<CellSpan> xSpans, List<CellSpan> ySpans, Map<Integer, List<CellSpan>> lineMap) {
			for (int i = 0; i < keys.length; i++) {
					List itemsOnLine = itemsByLine.get(keys[i]);
					List ourXSpans = new ArrayList();
					boolean firstOnLine = false;
					for (TableItemImpl2 item:(List<TableItemImpl2>) itemsOnLine) {
							Rectangle2D bounds = item.getBounds();
							CellSpan xSpan = new CellSpan(bounds.getX(),bounds.getMaxX());
							ourXSpans.add(xSpan);
							xSpans.add(xSpan);
							if (!firstOnLine) {
									ySpans.add(new CellSpan(bounds.getY(),bounds.getMaxY()));
									firstOnLine = true;
							}
					}
					lineMap.put(keys[i], ourXSpans);
			}
	}

	private static List<TableItemImpl2> getListForY(Map<Integer, List<TableItemImpl2>> map, TableItemImpl2 item) {
			// Rounding up puts items whose tops differ only by fractions inside the same integer
			// into one row, e.g. 10.2 and 10.9 both key 11.
			int key = (int) Math.ceil(item.getBounds().getY());
			List list = map.get(key);
			if (list == null) {
					list = new ArrayList();
					map.put(key, list);
			}
			return list;
	}

	private static BorderStyleType convertBorderType(BorderDrawMethod method) {
		if(method == null){
			return null;
		}
		// NORMAL and SOLID both give NORMAL, and a constant not listed keeps this default.
		BorderStyleType style = BorderStyleType.NORMAL;
		switch (method) {
		case DASHED:
			style = BorderStyleType.DASHED;
			break;
		case DOUBLE:
			style = BorderStyleType.DOUBLE;
			break;
		case NONE:
			style = BorderStyleType.NONE;
			break;
		case NORMAL:
		case SOLID:
			style = BorderStyleType.NORMAL;
			break;
		case THICK:
			style = BorderStyleType.THICK;
			break;
		case THIN:
			style = BorderStyleType.THIN;
			break;
		}
		return style;
	}

	/**
	 * Always takes the other item's bounds. A label keeps its own background unless it has none;
	 * any other item takes the other's background unless that one is null.
	 */
	public void mergeCell(TableItemImpl2 item) {
			if (item == null) {
					return;
			}
			this.bounds = item.bounds;
			if (specification instanceof LabelSpecification) {
					this.backgroundColor = backgroundColor == null ? item.backgroundColor : backgroundColor;
			} else {
					this.backgroundColor = item.backgroundColor == null ? backgroundColor : item.backgroundColor;
			}
			mergeBorders(item);
	}

	protected boolean isPart(String otherPart) {
			if (part == null) {
					return otherPart == null;
			}
			return part.equals(otherPart);
	}

	/**
	 * Adopts the other item's borders, even null ones, when this item's colours are all
	 * transparent or none of its sides draw.
	 */
	private void mergeBorders(TableItemImpl2 item) {
			if (isTransparent(borderColors) || !isBorderVisible(borderDrawMethods)) {
					borderDrawMethods = item.borderDrawMethods;
					borderColors = item.borderColors;
			}
	}

	/**
	 * Needs at least four entries; a null entry differs from NONE and so counts as visible.
	 */
	static boolean isBorderVisible(BorderDrawMethod[] dw) {
			return dw != null && (dw[0] != BorderDrawMethod.NONE || dw[1] != BorderDrawMethod.NONE || dw[2] != BorderDrawMethod.NONE || dw[3] != BorderDrawMethod.NONE);
	}

	/**
	 * A "cell" part on this item wins over the label checks; if neither item is a cell or a label,
	 * nothing changes.
	 */
	public void mergeRectangles(TableItemImpl2 item) {
			if (item == null) {
					return;
			}
			if ("cell".equals(part)) {
					mergeInner(item);
			} else if ("cell".equals(item.part)) {
					mergeOuter(item);
			} else if (specification instanceof LabelSpecification) {
					mergeOuter(item);
			} else if (item.specification instanceof LabelSpecification) {
					mergeInner(item);
			}
	}

	/**
	 * Keeps this item's bounds and identity. item.mergeBorders(this) also changes the other item,
	 * giving it this item's borders when its own are invisible; this item then copies the result.
	 */
	private void mergeInner(TableItemImpl2 item) {
			this.backgroundColor = isTransparent(item.backgroundColor) ? backgroundColor : item.backgroundColor;
			item.mergeBorders(this);
			borderDrawMethods = item.borderDrawMethods;
			borderColors = item.borderColors;
	}

	/**
	 * This item takes over the other's part, specification and bounds, keeping its own background
	 * unless transparent.
	 */
	private void mergeOuter(TableItemImpl2 item) {
			backgroundColor = isTransparent(backgroundColor) ? item.backgroundColor : backgroundColor;
			this.part = item.part;
			this.specification = item.specification;
			this.bounds = item.bounds;
			mergeBorders(item);
	}

	private static boolean isTransparent(Color color) {
			return color == null || color.getAlpha() == 0;
	}

	/**
	 * A null array, an empty array or one whose entries are all null or fully transparent counts
	 * as transparent.
	 */
	private static boolean isTransparent(Color[] colorArray) {
			if (colorArray == null) {
					return true;
			}
			for (Color c:colorArray) {
					if (!isTransparent(c)) {
							return false;
					}
			}
			return true;
	}

	/**
	 * Widens a header's span only when it covers more than one span on its axis, shifting the
	 * start by the first index minus multiplier. Example: span.y 4, range (5, 3), multiplier 2
	 * gives span.y 7 and height 3. Needs span to be set already.
	 */
	void adjustTickSize(List<CellSpan> ySpans, List<CellSpan> xSpans, int multiplier) {
			if (type == TableItemType.COLUMN_HEADER) {
					Rectangle2D bounds = getBounds();
					Dimension range = span(ySpans,(float) (bounds.getY() + 1.0), (float) bounds.getMaxY() - 2.0F);
					if (range.height > 1) {
							span.height = range.height;
							span.y = span.y + (range.width - multiplier);
					}
			} else if (type == TableItemType.ROW_HEADER) {
					Rectangle2D bounds = getBounds();
					Dimension range = span(xSpans,(float) (bounds.getX() + 1.0), (float) bounds.getMaxX() - 1.0F);
					if (range.height > 1) {
							span.width = range.height;
							span.x = span.x + (range.width - multiplier);
					}
			}
	}


	/**
	 * A rectangle entirely left or right of this item's bounds (touching edges included) makes it
	 * a row header; any horizontal overlap makes it a column header.
	 */
	void setTypeOnAxisLabel(Rectangle2D rectangle) {
			if (type == TableItemType.CORNER_LABEL || rectangle == null) {
					return;
			}
			Rectangle2D mainBox = getBounds();
			if (rectangle.getX() >= mainBox.getMaxX() || rectangle.getMaxX() <= mainBox.getX()) {
					type = TableItemType.ROW_HEADER;
			} else {
					type = TableItemType.COLUMN_HEADER;
			}
	}

	/**
	 * TABLE overrides a LINE type that calculateGraphSpan may set, though any zeroed span width or
	 * height remains.
	 */
	void populateGraphBorderItem(List<CellSpan> ySpans, List<CellSpan> xSpans) {
			calculateGraphSpan(ySpans,xSpans);
			type = TableItemType.TABLE;
	}

	/**
	 * Does nothing before a span has been computed.
	 */
	protected void shiftSpan(int offset, boolean shiftY) {
			if (span == null) {
					return;
			}
			if (shiftY) {
					span.y += offset;
			} else {
					span.x += offset;
			}
	}

	/**
	 * Only rules are changed. Colours always go into a new array, but draw methods are edited in
	 * the item's own array. A missing colour falls back to the text colour, which is null for
	 * items built from a shape.
	 */
	void adjustBordersOnLines(Rectangle tableSpan) {
			if (type != TableItemType.LINE) {
					return;
			}
			Color text = getTextColor();
			Color borders[] = borderColors;
			Color transp = NamedColor.getColor("transparent");
			Color newColors[] = new Color[4];
			BorderDrawMethod newDraws[] = borderDrawMethods;
			// For gridlines each side keeps its own colour, or the text colour when none, and a
			// side drawn with NONE becomes transparent.
			if (getSpecification() instanceof GridlineSpecification) {
					if (borders == null) {
							if (newDraws == null) {
									for (int i = 0; i < newColors.length; i++) {
											newColors[i] = text;
									}
							} else {
									for (int i = 0; i < newColors.length; i++) {
											newColors[i] = newDraws[i] == BorderDrawMethod.NONE ? transp : text;
									}
							}
					} else if (newDraws == null) {
							for (int i = 0; i < newColors.length; i++) {
									newColors[i] = borders[i] == null ? text : borders[i];
							}
					} else {
							for (int i = 0; i < newColors.length; i++) {
									if (newDraws[i] == BorderDrawMethod.NONE) {
											newColors[i] = transp;
									} else {
											newColors[i] = borders[i] == null ? text : borders[i];
									}
							}
					}
			} else if (span.width == 0) {
					if (borders != null) {
							text = span.x <= tableSpan.x ? borders[2] : borders[0];
					}
					newColors[0] = text;
					newColors[2] = text;
					newColors[1] = transp;
					newColors[3] = transp;
					if (newDraws != null) {
							BorderDrawMethod def = span.x <= tableSpan.x ? newDraws[2] : newDraws[0];
							newDraws[0] = def;
							newDraws[1] = BorderDrawMethod.NONE;
							newDraws[2] = def;
							newDraws[3] = BorderDrawMethod.NONE;
					}
			} else {
					// A horizontal rule does the same with sides 1 and 3, choosing side 3 at or
					// above the table's first row.
					if (borders != null) {
							text = span.y <= tableSpan.y ? borders[3] : borders[1];
					}
					newColors[1] = text;
					newColors[3] = text;
					newColors[0] = transp;
					newColors[2] = transp;
					if (newDraws != null) {
							BorderDrawMethod def = span.y <= tableSpan.y ? newDraws[3] : newDraws[1];
							newDraws[0] = BorderDrawMethod.NONE;
							newDraws[1] = def;
							newDraws[2] = BorderDrawMethod.NONE;
							newDraws[3] = def;
					}
			}
			borderColors = newColors;
	}

	/**
	 * Computes every tick label's span before adding any spans, so all are measured against the
	 * same lists. The orientation then picks the axis map to record, keyed by the narrowest (row
	 * headers) or shortest (column headers) label's extent with the first item's specification,
	 * and the span list that receives uncovered spans. Returns false for no items, else what
	 * addUncoveredSpans reports.
	 */
	protected static boolean setRowAndColumnForTicks(List<TableItemImpl2> items, List<CellSpan> ySpans, List<CellSpan> xSpans, Map<CellSpan,Identifier> xAxes, Map<CellSpan,Identifier> yAxes, Rectangle2D graphBorder) {
			boolean changed = false;
			if (items.isEmpty()) {
					return false;
			}
			List bounds = new ArrayList();
			for (TableItemImpl2 item:items) {
					item.calculateGraphSpan(ySpans,xSpans);
					bounds.add(item.getBounds());
			}

			boolean rowHeaders = isRowHeaders(bounds, graphBorder);
			if (rowHeaders) {
					Rectangle2D minimumSpanBounds = findMinimumSpanBounds(bounds,true);
					yAxes.put(new CellSpan(minimumSpanBounds.getX(),minimumSpanBounds.getMaxX()), items.get(0).getSpecification());
					changed = CellSpan.addUncoveredSpans(ySpans, bounds, rowHeaders);
			} else {
					Rectangle2D minimumSpanBounds = findMinimumSpanBounds(bounds,false);
					xAxes.put(new CellSpan(minimumSpanBounds .getY(),minimumSpanBounds.getMaxY()), items.get(0).getSpecification());
					changed = CellSpan.addUncoveredSpans(xSpans, bounds, rowHeaders);
			}

			for (TableItemImpl2 item:items) {
				item.type = rowHeaders ? TableItemType.ROW_HEADER:TableItemType.COLUMN_HEADER;
			}
			return changed;
	}

	/**
	 * Ties keep the earlier rectangle; empty input gives null.
	 */
	private static Rectangle2D findMinimumSpanBounds(List<Rectangle2D> bounds, boolean widths) {
			if (bounds.isEmpty()) {
					return null;
			}
			Rectangle2D found = bounds.get(0);
			double foundVal = widths ? found.getWidth():found.getHeight();
			for (Rectangle2D bound:bounds) {
				double sp = widths ? bound.getWidth():bound.getHeight();
				if (sp < foundVal) {
						foundVal = sp;
						found = bound;
				}
			}
			return found;
	}

	// Returns the index of the first span reached (width) and the number of spans covered (height).
	private static Dimension span(List<CellSpan> axis, float start, float end) {
			boolean started = false;
			int topOfRange = 0;
			int bottomOfRange = 0;
			int size = axis.size();
			CellSpan axisSpan;
			// Spans must be in ascending order. Example: spans [0,10], [10,20], [20,30] with start
			// 11 and end 19 give (1, 1); start 1 and end 28 give (0, 3). If no span ends after
			// start, the result is (0, 1).
			for (int i = 0; i < size; i++) {
					axisSpan = axis.get(i);
					if (started) {
							if (!(axisSpan.start < end)) {
									break;
							}
							bottomOfRange = i - topOfRange;
					} else if (start < axisSpan.end) {
							started = true;
							topOfRange = i;
					}
			}
			return new Dimension(topOfRange, bottomOfRange + 1);
	}

	/**
	 * With several labels, first tests first against last: left edges apart by more than 1 with
	 * tops within 1 means a horizontal run (column headers), the reverse means row headers; the
	 * same test then runs on right and bottom edges. Differences of exactly 1 decide nothing.
	 * Next, a middle label outside the graph border horizontally means rows, vertically means
	 * columns. Otherwise, or with one label, the first label lying left or right of the border
	 * decides.
	 */
	private static boolean isRowHeaders(List<Rectangle2D> bounds, Rectangle2D graphBorder) {
			Rectangle2D firstBounds;
			Rectangle2D lastBounds;

			if (bounds.size() > 1) {
					firstBounds = bounds.get(0);
					lastBounds = bounds.get(bounds.size() - 1);
					double xDiff = Math.abs(firstBounds.getX() - lastBounds.getX());
					double yDiff = Math.abs(firstBounds.getY() - lastBounds.getY());
					if (xDiff > 1.0 && yDiff < 1.0) {
							return false;
					}
					if (xDiff < 1.0 && yDiff > 1.0) {
							return true;
					}
					xDiff = Math.abs(firstBounds.getMaxX() - lastBounds.getMaxX());
					yDiff = Math.abs(firstBounds.getMaxY() - lastBounds.getMaxY());
					if (xDiff > 1.0 && yDiff < 1.0) {
							return false;
					}
					if (xDiff < 1.0 && yDiff > 1.0) {
							return true;
					}
					Rectangle2D middleBounds = bounds.get(bounds.size() / 2);
					if (middleBounds.getMaxX() <= graphBorder.getX() || graphBorder.getMaxX() <= middleBounds.getX()) {
							return true;
					}
					if (middleBounds.getMaxY() <= graphBorder.getY() || graphBorder.getMaxY() <= middleBounds.getY()) {
							return false;
					}

			}
			firstBounds = bounds.get(0);
			return firstBounds.getMaxX() <= graphBorder.getX() || graphBorder.getMaxX() <= firstBounds.getX();
	}

	/**
	 * Orders items by left edge (isX) or top edge; a missing bounds counts as 0.
	 */
	private static class CoordSorter implements Comparator<TableItemImpl2> {
			boolean isX;
			public CoordSorter(boolean x) {
					super();
					isX = x;
			}

			public int compare(TableItemImpl2 item1, TableItemImpl2 item2) {
					double difference = getValue(item1) - getValue(item2);
					// Rounds away from zero so any nonzero difference stays nonzero, e.g. 0.3
					// gives 1 and -0.3 gives -1; only equal coordinates compare as 0.
					return difference < 0 ? (int) Math.floor(difference) : (int) Math.ceil(difference);
			}

			private double getValue(TableItemImpl2 item) {
					Rectangle2D bounds = item.getBounds();
					return bounds == null ? 0.0 : isX ? bounds.getX() : bounds.getY();
			}
	}

	/**
	 * Null until makeDataPosition or calculateGraphSpanForData has run for this item.
	 */
	public Dimension getDataPosition() {
			return dataPosition;
	}

}
