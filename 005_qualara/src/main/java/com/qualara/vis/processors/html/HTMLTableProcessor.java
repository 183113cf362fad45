/*
 * Writes the grid-laid-out table items prepared by the parent export processor as an HTML TABLE to
 * a character stream, with optional pivot-menu images and a layer selection control. Everything
 * happens in finish: if pivot controls are enabled it first fills pivotMap with JavaScript onclick
 * calls keyed by axis and layer specifications, then createTableInfo computes header bounds that
 * the corner logic reads, and the main loop writes rows, filler cells and item cells. Pivot
 * entries are removed from the map as they are written, so the map is consumed by one export. All
 * output passes through write, which logs failures instead of throwing.
 */
package com.qualara.vis.processors.html;

import com.qualara.vis.action.facet.AbstractFacetVariableAction;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetDimensionAssignment.FacetActionParameters;
import com.qualara.vis.action.facet.FacetMoveType;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.LayerFilterInfo;
import com.qualara.vis.action.facet.LayerSelectionInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.implementation.swingControllers.LayerController;
import com.qualara.vis.processors.table.TableExportProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.interaction.PivotControllerSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HTMLTableProcessor extends TableExportProcessor {

	/**
	 * Parameter key for the JavaScript function called from each layer SELECT's onchange; when
	 * unset, "setLayers" is used.
	 */
	public static final String LAYER_CONTROL_CALLBACK_FUNCTION = "LAYER_CONTROL_CALLBACK_FUNCTION";
	public static final String PIVOT_IMAGE = "pivotImage";
	public static final String PIVOT_IMAGE_ALT = "pivotImageAlt";
	public static final String PIVOT_MENU_FUNCTION = "pivotMenuFunction";

	/**
	 * Every piece of markup goes through write(String) to this writer; finish flushes it.
	 */
	private Writer out;
	private boolean footnotesAndCaption = true;
	/**
	 * Header and data bounds start at sentinels so the Math.min/Math.max updates in
	 * createTableInfo work; the end values are exclusive (x + width, y + height) and keep their
	 * sentinel when no item of that type exists.
	 */
	private int beginXOfRowHeader = Integer.MAX_VALUE;
	private int endXOfRowHeader = -1;
	private int beginYOfRowHeader = Integer.MAX_VALUE;
	private int beginYOfColumnHeader = Integer.MAX_VALUE;
	private int endYOfColumnHeader = -1;
	private int beginXofData = Integer.MAX_VALUE;;
	/**
	 * Set when a CORNER_LABEL item exists, which stops the empty corner filler cell from being
	 * written.
	 */
	private boolean hasCornerText = false;
	/**
	 * Maps axis and layer specifications to their pivot-menu handler; several specifications can
	 * share one PivotHtml. Only created when pivot controls are enabled at finish time.
	 */
	private Map<Specification, PivotHtml> pivotMap;
	/**
	 * Table width floor, in the same units as the column widths, applied only when a layer control
	 * is written.
	 */
	private static final int MINIMUM_LAYER_CONTROL_WIDTH = 300;

	/**
	 * Uses UTF-8 and falls back to the platform default encoding if UTF-8 is reported as
	 * unsupported.
	 */
	public HTMLTableProcessor(OutputStream out) throws VisualizationIOException {
		try {
			this.out = new OutputStreamWriter(out, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.out = new OutputStreamWriter(out);
		}
		// Default pivot image, alt text and menu function name, so pivot controls only depend on a
		// PivotControllerSpecification being present.
		setPivotControlParameters("../images/pivot.png", "pivot", "pivot"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public HTMLTableProcessor(Writer out) {
		this.out = out;
		setPivotControlParameters("../images/pivot.png", "pivot", "pivot"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The call is ignored unless both the image and the menu function are non-null; a null alt
	 * text is still stored.
	 */
	public void setPivotControlParameters(String pivotImage,
			String pivotImageAlt, String pivotMenuFunction) {
		if (pivotImage != null && pivotMenuFunction != null) {
			this.setParameter(PIVOT_IMAGE, pivotImage);
			this.setParameter(PIVOT_MENU_FUNCTION, pivotMenuFunction);
			this.setParameter(PIVOT_IMAGE_ALT, pivotImageAlt);
		}
	}

	/**
	 * The pivot map must be filled before exportSingleTable, which reads it; errors from either
	 * step are logged, so a failure can leave partial HTML in the stream.
	 */
	public void finish() {
		super.finish();
		try {
			if (isAddPivotControls()) {
				populatePivotMap();
			}
			exportSingleTable();
			out.flush();
		} catch (VisualizationException e) {
			Log.warning(e.getMessage());
		} catch (IOException e) {
			Log.warning(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private void populatePivotMap() {
		// Each graph is canonicalized and given its own facet assignment; an exception stops
		// processing of the remaining graphs but keeps the entries already added.
		GraphSpecification[] visSpec = (GraphSpecification[]) getVisualizationSpecification()
				.findDescendantsOfType(GraphSpecification.class);
		pivotMap = new HashMap<Specification, PivotHtml>();
		try {
			for (GraphSpecification graphSpecification : visSpec) {
				populatePivotMap(graphSpecification,
						makeAssignment(graphSpecification));

			}
		} catch (VisualizationException e) {
			// do nothing
		}
	}

	/**
	 * Assigns pivot handlers first to the axes of row and column facet levels, then to layers.
	 * Entries are keyed per dimension index so levels that share a dimension share one PivotHtml.
	 */
	private void populatePivotMap(GraphSpecification spec,
			FacetDimensionAssignment assignment) {
		if (assignment == null)
			return;
		Map<Integer, PivotHtml> rowsFilteredMap = new HashMap<Integer, PivotHtml>();
		Map<Integer, PivotHtml> colFilteredMap = new HashMap<Integer, PivotHtml>();

		FacetLevelSpecification[] facetLevelSpecifications = spec
				.getFacetLayoutChild().getFacetLevels();
		// process facet levels from last to first
		for (int i = facetLevelSpecifications.length - 1; i > -1; i--) {
			FacetLevelSpecification facetLevelSpecification = facetLevelSpecifications[i];
			AxisSpecification[] axis = facetLevelSpecification.getAxis();
			if (axis.length < 1) {
				continue;
			}
			Integer levelNumber = facetLevelSpecification.getLevel();
			if (levelNumber == null) {
				continue;
			}
			FacetType type = assignment.facetIndexToFacetType(levelNumber);
			if (FacetType.COLUMN.equals(type)) {
				addDimensionToMap(assignment, levelNumber, colFilteredMap, axis);
			} else if (FacetType.ROW.equals(type)) {
				addDimensionToMap(assignment, levelNumber, rowsFilteredMap, axis);
			}
		}

		FacetActionParameters[][] layerFacetActionParameterArrayArray = assignment.getFacetActionParametersForLayers();
		if (layerFacetActionParameterArrayArray == null || layerFacetActionParameterArrayArray.length < 1) {
			return;
		}
		LayerSpecification[] layerSpecArray = spec.getFacetingChild()
				.getLayers();
		for (int i = 0; i < layerSpecArray.length; i++) {
			// Layer indices passed to the assignment start at 1, so the array index i is shifted;
			// out-of-range dimension indices are skipped.
			int parametersIndex = assignment.layerIndexToDimensionIndex(i + 1);// layerIndex is based at 1
			if (parametersIndex > -1
					&& parametersIndex < layerFacetActionParameterArrayArray.length) {
				Specification[] specArray = { layerSpecArray[i] };
				addPivotFunctionStringsToMap(specArray, layerFacetActionParameterArrayArray[parametersIndex], this.pivotMap);
			}
		}
	}

	/**
	 * Skips levels with no dimension index or with no visible tick or label text. A null handler
	 * (no pivot moves) is stored as well; because get then returns null, a later level of that
	 * dimension builds its own.
	 */
	private void addDimensionToMap(FacetDimensionAssignment assignment,
			Integer level, Map<Integer, PivotHtml> dimensionsMap,
			AxisSpecification[] axisArray) {
		Integer dimensionIndex = assignment.facetIndexToDimensionIndex(level);
		if (dimensionIndex != null && isVisible(axisArray)) {
			PivotHtml actionParameterList = dimensionsMap
					.get(dimensionIndex);
			if (actionParameterList != null) {
				addAxesToPivotMap(axisArray, pivotMap, actionParameterList);
			} else {
				actionParameterList = addPivotFunctionStringsToMap(axisArray,
						assignment.getFacetActionParametersForFacetLevel(level),
						pivotMap);
				dimensionsMap.put(dimensionIndex, actionParameterList);
			}
		}
	}

	/**
	 * An axis set counts as visible as soon as any axis has visible major-tick text or visible
	 * label text; an empty array is invisible.
	 */
	private boolean isVisible(AxisSpecification[] axisArray) {
		for (AxisSpecification axis : axisArray) {
			MajorTicksSpecification tick = axis.getMajorTickChild();
			if (tick != null) {
				TextStyle textStyle = tick.getStyle();
				if (isTextVisible(textStyle)) {
					return true;
				}

			}
			LabelSpecification label = axis.getLabel();
			if (label != null) {
				TextStyle textStyle = label.getStyle();
				if (isTextVisible(textStyle)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A missing style counts as visible; text is hidden when marked invisible, when opacity is 0
	 * or less, or when its color alpha is 0 (e.g. opacity 0.0 hides it, opacity 0.5 does not).
	 */
	public boolean isTextVisible(TextStyle textStyle) {
		if (textStyle == null) return true;
		if (Boolean.FALSE.equals(textStyle.getVisible())) return false;
		Float opacity = textStyle.getOpacity();
		if (opacity != null && opacity <= 0f) return false;
		Color color = textStyle.getColor();
		if (color != null) {
			int alpha = color.getAlpha();
			if (alpha == 0) return false;
		}
		return true;
	}

	/**
	 * Builds one JavaScript call, by default of the form pivot(event,new
	 * NviznFacetItemPivotMenuInfo('from','i'),new Array(new
	 * NviznFacetItemPivotMenuInfo('to','j','move'),...)), with the source taken from the first
	 * filtered parameter. Returns null and maps nothing when no parameters remain.
	 */
	protected PivotHtml addPivotFunctionStringsToMap(
			Specification[] specifications,
			FacetActionParameters[] facetActionParameters,
			Map<Specification, PivotHtml> map) {
		List<FacetActionParameters> paramList = makeUniqueListofFacetActionParameters(facetActionParameters);
		if (paramList.isEmpty())
			return null;
		StringBuilder htmlStringBuilder = new StringBuilder((String) this
				.getParameters().get(PIVOT_MENU_FUNCTION));
		htmlStringBuilder.append("("); //$NON-NLS-1$
		htmlStringBuilder.append("event"); //$NON-NLS-1$
		htmlStringBuilder.append(","); //$NON-NLS-1$
		addFromNfipmi(paramList.get(0), htmlStringBuilder);
		htmlStringBuilder.append(","); //$NON-NLS-1$
		htmlStringBuilder.append("new Array("); //$NON-NLS-1$
		boolean isSecond = false;
		for (FacetActionParameters fap : paramList) {
			addToNfipmi(fap, htmlStringBuilder, isSecond);
			isSecond = true;
		}
		htmlStringBuilder.append(")"); //$NON-NLS-1$
		htmlStringBuilder.append(")"); //$NON-NLS-1$
		PivotHtml pivotHtml = new PivotHtml(htmlStringBuilder.toString());
		addAxesToPivotMap(specifications, map, pivotHtml);
		return pivotHtml;
	}

	private void addAxesToPivotMap(Specification[] specifications,
			Map<Specification, PivotHtml> map, PivotHtml decoratedActionParameters) {
		for (Specification specification : specifications) {
			map.put(specification, decoratedActionParameters);
		}
	}

	/**
	 * Adds a comma before every target entry except the first, so the Array arguments stay
	 * comma-separated.
	 */
	private void addToNfipmi(FacetActionParameters fap,
			StringBuilder htmlStringBuilder, boolean isSecond) {
		if (isSecond) {
			htmlStringBuilder.append(","); //$NON-NLS-1$
		}
		htmlStringBuilder.append("new NviznFacetItemPivotMenuInfo("); //$NON-NLS-1$
		addQuotedString(htmlStringBuilder, fap.getToType().toString());
		htmlStringBuilder.append(","); //$NON-NLS-1$
		addQuotedInteger(htmlStringBuilder, fap.getToIndex());
		htmlStringBuilder.append(","); //$NON-NLS-1$
		addQuotedString(htmlStringBuilder, fap.getMoveType().toString());
		htmlStringBuilder.append(")"); //$NON-NLS-1$
	}

	private void addQuotedString(StringBuilder htmlStringBuilder, String string) {
		htmlStringBuilder.append("'"); //$NON-NLS-1$
		htmlStringBuilder.append(string);
		htmlStringBuilder.append("'"); //$NON-NLS-1$
	}

	/**
	 * Integers are emitted as quoted strings, e.g. 3 becomes '3'.
	 */
	private void addQuotedInteger(StringBuilder builder, int i) {
		addQuotedString(builder, new Integer(i).toString());
	}

	private void addFromNfipmi(FacetActionParameters fap,
			StringBuilder htmlStringBuilder) {
		htmlStringBuilder.append("new NviznFacetItemPivotMenuInfo("); //$NON-NLS-1$
		addQuotedString(htmlStringBuilder, fap.getFromType().toString());
		htmlStringBuilder.append(","); //$NON-NLS-1$
		addQuotedInteger(htmlStringBuilder, fap.getFromIndex());
		htmlStringBuilder.append(")"); //$NON-NLS-1$
	}

	/**
	 * Filters move parameters for the menu: when two consecutive entries share a move type only
	 * the later stays, and an OUTER_LAYER entry removes the last INNERMOST_LAYER entry seen. For
	 * example [INNERMOST_LAYER, OUTER_LAYER] becomes [OUTER_LAYER], and [A, A, B] becomes [second
	 * A, B].
	 */
	private List<FacetActionParameters> makeUniqueListofFacetActionParameters(
			FacetActionParameters[] facetActionParameters) {
		List<FacetActionParameters> list = new ArrayList<FacetActionParameters>();
		FacetMoveType lastType = null;
		FacetActionParameters innerParams = null;
		for (FacetActionParameters params : facetActionParameters) {
			FacetMoveType moveType = params.getMoveType();
			if (FacetMoveType.INNERMOST_LAYER.equals(moveType)) {
				innerParams = params;
			}
			if (moveType.equals(lastType)) {
				// don't make it to menu more than once, with different values
				list.remove(list.size() - 1);
			} else if (FacetMoveType.OUTER_LAYER.equals(moveType)) {
				list.remove(innerParams);
				innerParams = null;
			}
			lastType = moveType;
			list.add(params);
		}
		return list;
	}

	/**
	 * The graph is canonicalized before the assignment is built from its faceting child.
	 */
	private FacetDimensionAssignment makeAssignment(
			GraphSpecification graphSpecification)
			throws VisualizationException {
		AbstractFacetVariableAction.canonicalizeGraph(graphSpecification);
		FacetingSpecification facetingSpecification = graphSpecification
				.getFacetingChild();
		FacetDimensionAssignment assignment = new FacetDimensionAssignment(
				facetingSpecification);
		return assignment;
	}

	/**
	 * Items are written row by row: a row closes and a new one opens whenever an item's grid y
	 * differs from the previous item's, so items must arrive grouped by row and ordered left to
	 * right for gap filling to be correct.
	 */
	private void exportSingleTable() throws VisualizationException {
		// Maps a column index to the last row covered by a cell spanning downward through it; such
		// columns get no filler cells.
		Map<Integer, Integer> rowSpans = new HashMap<Integer, Integer>();
		boolean hasPivotControls = isAddPivotControls();
		HtmlSimpleElement pivotImageTag = hasPivotControls ? makePivotImageTag()
				: null;

		boolean hasLayerControl = needsLayerControl();
		// Table width is the sum of column widths, e.g. 100 + 80 = 180, raised to 300 when a layer
		// control is present.
		float[] widths = getColumnWidths();
		float tableWidth = 0;
		for (int i = 0; i < widths.length; i++) {
			tableWidth += widths[i];
		}
		if (hasLayerControl && tableWidth < MINIMUM_LAYER_CONTROL_WIDTH) {
			tableWidth = MINIMUM_LAYER_CONTROL_WIDTH;
		}
		HtmlElement table = new HtmlElement("TABLE"); //$NON-NLS-1$

		table.addAttribute("WIDTH", Float.toString(tableWidth)); //$NON-NLS-1$
		table.addAttribute("BORDER", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		write(table.createOpenTagString());
		// Must run before the loop because hasCorner and isCorner read the bounds it computes; it
		// writes nothing.
		createTableInfo();

		int lastY = -1;
		int lastX = 0;
		HtmlElement tr = new HtmlElement("TR"); //$NON-NLS-1$

		for (Iterator iter = getTableItems(); iter.hasNext();) {
			TableItem item = (TableItem) iter.next();
			TableItemType type = item.getType();
			if (type == TableItemType.LINE) {
				continue; // don't produce anything for lines
			} else if (type == TableItemType.TABLE) {
				continue; // don't need to produce anything for this border
			}
			// if it is a footnote, title, or caption check the parameter
			else if (!isFootnotesAndCaption()
					&& (TableItemType.FOOTNOTE.equals(type)
							|| TableItemType.SUB_FOOTNOTE.equals(type)
							|| TableItemType.SUB_SUB_FOOTNOTE.equals(type)
							|| TableItemType.TITLE.equals(type)
							|| TableItemType.SUB_TITLE.equals(type) || TableItemType.SUB_SUB_TITLE
								.equals(type))) {
				continue;
			}
			// Items that occupy no grid cells produce no output.
			Rectangle rect = item.getGridCellsSpanned();
			if (rect == null) {
				continue;
			}

			if (lastY != rect.y) {
				if (lastY > -1) {
					write(tr.createCloseTagString());
				}
				lastY = rect.y;
				// Drops row spans that ended above the new row before gap checks use the map.
				cleanRowSpansMap(rowSpans, lastY);
				lastX = 0;
				write("\n" + tr.createOpenTagString()); //$NON-NLS-1$
			}

			// Writes one empty corner cell at the first column-header row when the row-header
			// column is reached and no corner label exists. Example: row header starting at x 0,
			// item at x 2, column headers on rows 1 to 2 (end 3) gives COLSPAN 2 and ROWSPAN 2.
			if (lastX == beginXOfRowHeader && lastY == beginYOfColumnHeader
					&& hasCorner() && !hasCornerText
					&& item.getGridCellsSpanned().x != 0) {
				HtmlSimpleElement td_corner = new HtmlSimpleElement("TD", //$NON-NLS-1$
						"&nbsp", null, null);
				int colspan = item.getGridCellsSpanned().x - beginXOfRowHeader;
				td_corner.addAttribute("COLSPAN", Integer.toString(colspan)); //$NON-NLS-1$
				td_corner.addAttribute("ROWSPAN", Integer //$NON-NLS-1$
						.toString(endYOfColumnHeader - beginYOfColumnHeader));
				write(td_corner.createHtmlString());
				lastX += colspan;
			}

			// Records downward spans, e.g. a cell at x 3, width 2, y 4, height 3 marks columns 3
			// and 4 as covered through row 6.
			if (rect.height > 1) {
				for (int i = 0; i < rect.width; i++) {
					rowSpans.put(new Integer(rect.x + i), new Integer(lastY
							+ rect.height - 1));
				}
			}
			// Fills a gap before the item with one empty cell, e.g. lastX 1 and item at x 4 gives
			// COLSPAN 3. Only column lastX is checked against the spans, and inside the corner
			// area no filler is written.
			if (lastX < rect.x) {
				if (rowSpans.get(new Integer(lastX)) == null) {
					// if this cell is not already in use by a spanning rowSpan
					if (isCorner(lastY, lastX)) {
						int colspan = lastX + endXOfRowHeader
								- beginXOfRowHeader;
					} else {
						HtmlSimpleElement td = new HtmlSimpleElement("TD", //$NON-NLS-1$
								"&nbsp", null, null); //$NON-NLS-1$
						td.addAttribute("COLSPAN", Integer.toString(rect.x //$NON-NLS-1$
								- lastX));
						writeElementWithPivotImageIfAppropriate(false, td,
								pivotImageTag, item);
					}
				}
			}

			// Next expected column is just past this item.
			lastX = rect.x + rect.width;

			HtmlSimpleElement td = new HtmlSimpleElement("TD", //$NON-NLS-1$
					item);

			// A layer label cell holds the layer control table instead of the item text and gets
			// no pivot image.
			if (hasLayerControl
					&& item.getType() == TableItemType.LAYER_LABEL) {
				write(td.createOpenTagString());
				createLayerControl(pivotImageTag);
				write(td.createCloseTagString());
				continue;
			}
			writeElementWithPivotImageIfAppropriate(hasPivotControls, td,
					pivotImageTag, item);
		}
		write(tr.createCloseTagString());
		write(table.createCloseTagString());
	}

	/**
	 * With pivot controls, a handler is looked up for the item's specification, or for its parent
	 * when the item is a label; the entry is removed and marked used so a handler shared by
	 * several specifications gives only one image.
	 */
	private void writeElementWithPivotImageIfAppropriate(
			boolean hasPivotControls, HtmlSimpleElement td,
			HtmlSimpleElement pivotImageTag, TableItem item) {
		if (hasPivotControls) {
			write(td.createOpenTagString());
			write(td.getDecoratedValue());
			Specification specification = item.getSpecification();
			PivotHtml pivotHtml = null;
			if (!isRowLabelInCorner(item)){
				pivotHtml = pivotMap.remove(specification);
				if (pivotHtml == null
						&& specification instanceof LabelSpecification) {
					pivotHtml = (PivotHtml) pivotMap.remove(specification
							.getParent());
				}
			}
			if (pivotHtml != null && !pivotHtml.isUsed()) {
				pivotImageTag.addAttribute(" onclick", pivotHtml.getHtml()); //$NON-NLS-1$
				pivotHtml.setUsed(true);
				write(pivotImageTag.createHtmlString());
			}
			write(td.createCloseTagString());
		} else {
			write(td.createHtmlString());
		}
	}

	/**
	 * True only for row or column header items whose specification is a label, lying left of the
	 * first data column, in a graph whose first table layout puts vertical titles in the corner;
	 * such items get no pivot image and their map entry stays.
	 */
	private boolean isRowLabelInCorner(TableItem item){
		if (
			(!TableItemType.COLUMN_HEADER.equals(item.getType())&&!TableItemType.ROW_HEADER.equals(item.getType()))||
			!(item.getSpecification() instanceof LabelSpecification) ||
			item.getGridCellsSpanned().x >=beginXofData
			){
			return false;
		}
		Specification graph = item.getSpecification().findAncestorOfType(GraphSpecification.class);
		if (graph==null){
			return false;
		}
		TableLayoutSpecification[] tableLayoutChildren = (TableLayoutSpecification[]) graph.findDescendantsOfType(TableLayoutSpecification.class);

		// names of variables in corner
		Boolean verticalTitleCorner = tableLayoutChildren[0].getVerticalTitlesInCorner();
		if (verticalTitleCorner!=null&&verticalTitleCorner.booleanValue()){
			return true;
		}
		return false;
	}

	/**
	 * Alt text and source come from the parameters set by setPivotControlParameters.
	 */
	private HtmlSimpleElement makePivotImageTag() {
		HtmlSimpleElement pivotImageTag = new HtmlSimpleElement("IMG"); //$NON-NLS-1$
		Map params = this.getParameters();
		pivotImageTag.addAttribute("ALT", (String) params.get(PIVOT_IMAGE_ALT)); //$NON-NLS-1$
		pivotImageTag.addAttribute("SRC", (String) params.get(PIVOT_IMAGE)); //$NON-NLS-1$
		return pivotImageTag;
	}

	/**
	 * A layer control is written as soon as the visualization contains any
	 * LayerControllerSpecification.
	 */
	private boolean needsLayerControl() {
		return getVisualizationSpecification().findDescendantsOfType(
				LayerControllerSpecification.class).length > 0;
	}

	/**
	 * Pivot controls need both a menu function parameter and at least one
	 * PivotControllerSpecification; finish only fills pivotMap when this is true.
	 */
	private boolean isAddPivotControls() {
		if (getParameters().get(PIVOT_MENU_FUNCTION) == null) {
			return false;
		}
		return getVisualizationSpecification().findDescendantsOfType(
				PivotControllerSpecification.class).length > 0;
	}

	private VisualizationSpecification getVisualizationSpecification() {
		return this.getVisualization().getSpecification();
	}

	/**
	 * Writes a nested table with one row per layer selection: an escaped label cell, a pivot image
	 * cell, and a SELECT whose onchange is e.g. setLayers(this). Each OPTION carries its
	 * categories and variables joined with ';' and is marked SELECTED when the filter is selected.
	 */
	private void createLayerControl(HtmlSimpleElement pivotImageTag)
			throws VisualizationException {
		Collection c = LayerController.makeLayerInfos(getVisualization());
		LayerSelectionInfo[] infos = (LayerSelectionInfo[]) c
				.toArray(new LayerSelectionInfo[c.size()]);

		HtmlSimpleElement td, tr;
		HtmlSimpleElement table = new HtmlSimpleElement("TABLE", "&nbsp", null, //$NON-NLS-1$ //$NON-NLS-2$
				null);
		table.addAttribute("ALIGN", "left");//$NON-NLS-1$ //$NON-NLS-2$
		write(table.createOpenTagString());

		for (int i = 0; i < infos.length; i++) {
			tr = new HtmlSimpleElement("TR", "&nbsp", null, null);//$NON-NLS-1$ //$NON-NLS-2$
			write(tr.createOpenTagString());

			td = new HtmlSimpleElement("TD", "&nbsp", null, null); //$NON-NLS-1$ //$NON-NLS-2$
			td.addAttribute("ALIGN", "right");//$NON-NLS-1$ //$NON-NLS-2$
			write(td.createOpenTagString());
			write(escapeHtml(infos[i].getLabel()));
			write(td.createCloseTagString());

			HtmlElement pivotTd = new HtmlElement("TD"); //$NON-NLS-1$
			write(pivotTd.createOpenTagString());
			addPivotControlIfNeeded(infos[i], pivotImageTag);
			write(pivotTd.createCloseTagString());

			td = new HtmlSimpleElement("TD", "&nbsp", null, null); //$NON-NLS-1$ //$NON-NLS-2$
			td.addAttribute("STYLE", "width:" + 125 + "px");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			write(td.createOpenTagString());

			HtmlSimpleElement select = new HtmlSimpleElement("SELECT", //$NON-NLS-1$
					infos[i].getLabel(), null, null);
			String callbackFunction = LAYER_CONTROL_CALLBACK_FUNCTION;
			if (getParameters().get(callbackFunction) != null) {
				callbackFunction = (String) getParameters().get(
						callbackFunction);
			} else {
				callbackFunction = "setLayers"; //$NON-NLS-1$
			}
			String onchangeValue = callbackFunction + "(" + "this" + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			select.addAttribute("onchange", onchangeValue);//$NON-NLS-1$

			write(select.createOpenTagString());
			Collection choices = infos[i].getChoices();
			LayerFilterInfo[] lftis = (LayerFilterInfo[]) choices
					.toArray(new LayerFilterInfo[choices.size()]);
			for (int j = 0; j < lftis.length; j++) {
				HtmlSimpleElement option = new HtmlSimpleElement("OPTION",
						escapeHtml(lftis[j].getDisplayName()), null, null);
				option.addAttribute("CATEGORY", concatArray(lftis[j] //$NON-NLS-1$
						.getCategories()));
				option.addAttribute("VARIABLE", concatArray(lftis[j] //$NON-NLS-1$
						.getVariables()));
				if (lftis[j].isSelected()) {
					option.addAttribute("SELECTED", "true");//$NON-NLS-1$ //$NON-NLS-2$
				}
				write(option.createHtmlString());
			}

			write(select.createCloseTagString());

			write(td.createCloseTagString());
			write(tr.createCloseTagString());
		}
		write(table.createCloseTagString());
	}

	/**
	 * Writes the image for the first group layer whose handler is still unused; entries for layers
	 * examined before it are removed from the map too.
	 */
	private void addPivotControlIfNeeded(LayerSelectionInfo info,
			HtmlSimpleElement pivotImageTag) {
		write(new HtmlElement("TD").createOpenTagString()); //$NON-NLS-1$
		if (isAddPivotControls()) {
			LayerSpecification[] layers = info.getGroupLayers();
			for (LayerSpecification layer : layers) {
				PivotHtml pivotHtml = (PivotHtml) pivotMap.remove(layer);
				if (pivotHtml != null && !pivotHtml.isUsed()) {
					pivotImageTag.addAttribute(" onclick", pivotHtml.getHtml()); //$NON-NLS-1$
					write(pivotImageTag.createOpenTagString());
					write(pivotImageTag.createCloseTagString());
					return;
				}
			}
		}
	}

	/**
	 * Escapes the five HTML-special characters, e.g. a<b becomes a&lt;b; null stays null, which
	 * write ignores.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins with ';' and no trailing separator, e.g. {"x","y","z"} gives "x;y;z"; an empty array
	 * gives "".
	 */
	private String concatArray(String[] variables) {
		String result = ""; //$NON-NLS-1$
		for (int i = 0; i < variables.length; i++) {
			result += variables[i];
			if (i < variables.length - 1)
				result += ";"; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Scans every item with grid cells once, widening the row-header, column-header and data
	 * bounds. Example: a row header at x 0 with width 2 sets endXOfRowHeader to 2.
	 */
	private void createTableInfo() {

		for (Iterator iter = getTableItems(); iter.hasNext();) {
			TableItem item = (TableItem) iter.next();

			TableItemType type = item.getType();

			Rectangle rect = item.getGridCellsSpanned();
			if (rect == null) {
				continue;
			}
			if (type == TableItemType.ROW_HEADER) {
				beginXOfRowHeader = Math.min(beginXOfRowHeader, (int) rect
						.getX());
				endXOfRowHeader = Math.max(endXOfRowHeader, (int) (rect.getX() + rect
						.getWidth()));
				beginYOfRowHeader = Math.min(beginYOfRowHeader, (int) rect
						.getY());
			} else if (type == TableItemType.COLUMN_HEADER) {
				beginYOfColumnHeader = Math.min(beginYOfColumnHeader, (int) rect
						.getY());
				endYOfColumnHeader = Math.max(endYOfColumnHeader, (int) (rect.getY() + rect
						.getHeight()));
			} else if (type == TableItemType.CORNER_LABEL) {
				hasCornerText = true;
			} else if (type == TableItemType.DATA) {
				beginXofData= Math.min(beginXofData, rect.x);
			}
		}
	}

	/**
	 * Inside the corner when the column lies in the row-header columns and the row lies in the
	 * column-header rows, with both end bounds exclusive.
	 */
	private boolean isCorner(int lastY, int lastX) {
		if (!hasCorner()) {
			return false;
		}

		return (lastX >= beginXOfRowHeader  && lastX < endXOfRowHeader &&
		        lastY >= beginYOfColumnHeader && lastY < endYOfColumnHeader);

	}

	/**
	 * A corner exists only when row headers start on a different row than column headers; with
	 * neither header type both stay at Integer.MAX_VALUE, so there is none.
	 */
	private boolean hasCorner() {
		if (beginYOfRowHeader == beginYOfColumnHeader) {
			return false;
		}
		return true;
	}

	/**
	 * Keys are copied to an array first so entries can be removed while iterating, e.g. a span
	 * ending at row 6 is removed when row 7 starts.
	 */
	private void cleanRowSpansMap(Map<Integer, Integer> rowSpans, int currentY) {
		int size = rowSpans.size();
		if (size == 0) {
			return;
		}
		Object[] array = rowSpans.keySet().toArray(new Integer[size]);
		for (int i = 0; i < array.length; i++) {
			Integer key = (Integer) array[i];
			Integer upperY = (Integer) rowSpans.get(key);
			if (upperY.intValue() < currentY) {
				rowSpans.remove(key);
			}
		}
	}

	/**
	 * Null strings are skipped and write failures are logged, so one failure does not stop the
	 * rest of the export.
	 */
	private void write(String string) {
		try {
			if (string != null) {
				out.write(string);
			}
		} catch (Exception e) {
			Log.warning(e.getMessage());
		}
	}

	/**
	 * When false, footnotes, titles and their sub-levels are left out of the table; the default is
	 * true.
	 */
	public boolean isFootnotesAndCaption() {
		return footnotesAndCaption;
	}

	public void setFootnotesAndCaption(boolean footnotesAndCaption) {
		this.footnotesAndCaption = footnotesAndCaption;
	}

	/**
	 * Holds one onclick script and a flag that stops the image from being written twice when
	 * several specifications share this object.
	 */
	protected static class PivotHtml {
		private String html;
		private boolean isUsed;

		protected PivotHtml(String html) {
			this.html = html;
		}

		protected boolean isUsed() {
			return isUsed;
		}

		private void setUsed(boolean used) {
			this.isUsed = used;
		}

		public String getHtml() {
			return html;
		}
	}
}
