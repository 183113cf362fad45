package com.qualara.vis.graphboard.palette;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Internationalization for the palettes
 *
 */
public class PaletteInternationalization {
	/**
	 * The constants below are bundle keys, not display text. Each string value must match a key in
	 * the bundle exactly, including case. Renaming a constant is harmless, but changing its string
	 * value breaks the lookup unless the properties files are changed too.
	 */
	public static final String COLOR_TEXT = "colorText";
	public static final String COLOR_PALETTE = "colorPalette";
	public static final String FONT_PALETTE = "fontPalette";
	public static final String INTERACTIONS_PALETTE = "interactionsPalette";
	public static final String INFO_PALETTE = "infoPalette";
	public static final String GENERAL_PALETTE = "generalPalette";
	public static final String GENERAL_PALETTE_TOOLTIP = "generalPaletteToolTip";
	public static final String GPL_PALETTE = "gplPalette";
	public static final String VIZML_PALETTE = "vizmlPalette";
	public static final String VIZML_GPL_PALETTE = "vizmlGplPalette";
	public static final String LOG_PALETTE = "logPalette";
	public static final String TEMPLATES_PALETTE = "templatesPalette";
	public static final String STYLESHEET_PALETTE = "stylesheetPalette";
	public static final String SYMBOL_PALETTE = "symbolPalette";
	public static final String LINE_PALETTE = "linePalette";
	public static final String COORDINATE_PALETTE = "coordinatePalette";
	/**
	 * The constant name is spelled POSITON and must be kept as it is by callers. Its value is
	 * "positionPalette".
	 */
	public static final String POSITON_PALETTE = "positionPalette";
	public static final String PROPERTY_PALETTE = "propertyPalette";
	public static final String NAVIGATION_PALETTE = "navigationPalette";
	public static final String CATEGORIES_PALETTE = "categoriesPalette";
	

	/**
	 * The keys marked "not a selection" name parts that are described but are not offered as
	 * selection modes. The unmarked keys in this group are.
	 */
	public static final String DESCRIPTION_VISUALIZATION = "descriptionVisualization"; // not a selection
	public static final String DESCRIPTION_ELEMENT = "descriptionElement"; // not a selection
	public static final String DESCRIPTION_NOTHING = "descriptionNothing"; // not a selection
	public static final String DESCRIPTION_GRAPH = "descriptionGraph"; // not a selection
	public static final String DESCRIPTION_LABEL = "descriptionLabel"; // not a selection
	public static final String DESCRIPTION_TICKLABEL = "descriptionTickLabel"; // not a selection
	public static final String DESCRIPTION_TICKMARK = "descriptionTickMark"; // not a selection
	public static final String DESCRIPTION_TICKMARK_MINOR = "descriptionTickMinor"; // not a selection
	public static final String DESCRIPTION_AXIS_BASELINE = "descriptionAxisBaseline"; // not a selection
	public static final String DESCRIPTION_AXIS_LABEL = "descriptionAxisLabel"; // not a selection
	public static final String DESCRIPTION_GUIDE = "descriptionGuide";
	public static final String DESCRIPTION_FRAME = "descriptionFrame";
	public static final String DESCRIPTION_LEGEND = "descriptionLegend";
	public static final String DESCRIPTION_LEGEND_SWATCH = "descriptionLegendSwatch";
	public static final String DESCRIPTION_LEGEND_ENTRY = "descriptionLegendEntry"; // not a selection
	public static final String DESCRIPTION_LEGEND_TITLE = "descriptionLegendTitle"; // not a selection
	public static final String DESCRIPTION_GRIDLINES = "descriptionGridLines";
	public static final String DESCRIPTION_OTHER = "descriptionOther";  
	
	/** localized description for selection mode of PAGE_TITLE */
	public static final String DESCRIPTION_PAGE_TITLE = "descriptionPageTitle";
	/** localized description for selection mode of PAGE_FOOTNOTE */
	public static final String DESCRIPTION_PAGE_FOOTNOTE = "descriptionPageFootnote";
	/** localized description for selection mode of GRAPH_TITLE */
	public static final String DESCRIPTION_GRAPH_TITLE = "descriptionGraphTitle";
	/** localized description for selection mode of GRAPH_FOOTNOTE */
	public static final String DESCRIPTION_GRAPH_FOOTNOTE = "descriptionGraphFootnote";	
	/** localized description for Point element */
	public static final String DESCRIPTION_POINT = "descriptionPoint";
	/** localized description for Line element */
	public static final String DESCRIPTION_LINE = "descriptionLine";
	/** localized description for Path element */
	public static final String DESCRIPTION_PATH = "descriptionPath";
    /**localized description for Interval element */
	public static final String DESCRIPTION_INTERVAL = "descriptionInterval";
    /**localized description for Area element */
	public static final String DESCRIPTION_AREA = "descriptionArea";
    /**localized description for Schema element */
	public static final String DESCRIPTION_SCHEMA = "descriptionSchema";
    /**localized description for Polygon element */
	public static final String DESCRIPTION_POLYGON = "descriptionPolygon";
	/**localized description for Edge element */
	public static final String DESCRIPTION_EDGE = "descriptionEdge";
	
	

	/** localized description for guide mode of frame glyph guide */
	public static final String DESCRIPTION_FRAME_GUIDE = "descriptionFrameGuide";
	/** localized description for guide mode of function glyph guide */
	public static final String DESCRIPTION_FUNCTION_GUIDE = "descriptionFunctionGuide";
	/** localized description for guide mode of line glyph guide */
	public static final String DESCRIPTION_LINE_GUIDE = "descriptionLineGuide";
	/** localized description for guide mode of map glyph guide */
	public static final String DESCRIPTION_MAP_GUIDE = "descriptionMapGuide";
	/** localized description for guide mode of plane glyph guide */
	public static final String DESCRIPTION_PLANE_GUIDE = "descriptionPlaneGuide";
	/** localized description for guide mode of point glyph guide */
	public static final String DESCRIPTION_POINT_GUIDE = "descriptionPointGuide";
	/** localized description for guide mode of rectangle glyph guide */
	public static final String DESCRIPTION_RECTANGLE_GUIDE = "descriptionRectangleGuide";


	/**
	 * Labels and tool tips for the diagonal line guide dialog. P1 and P2 label its two end points,
	 * each with its own tool tip.
	 */
	public static final String DIAGONAL_LINE_TITLE = "diagonalLineTitle";
	public static final String DIAGONAL_LINE_X = "diagonalLineX";
	public static final String DIAGONAL_LINE_Y = "diagonalLineY";
	public static final String DIAGONAL_LINE_P1 = "diagonalLineP1";
	public static final String DIAGONAL_LINE_P2 = "diagonalLineP2";
	public static final String DIAGONAL_LINE_TOOL_TIP_P1 = "diagonalLineToolTipP1";
	public static final String DIAGONAL_LINE_TOOL_TIP_P2 = "diagonalLineToolTipP2";
	
	/**
	 * Shared dialog button captions.
	 */
	public static final String OK = "ok";
	public static final String APPLY = "apply";
	public static final String CANCEL = "cancel";
	
	/** Localized Error title */
	public static final String ERROR = "error";
	/** Localized Error message */
	public static final String ERROR_MESSAGE = "errorMessage";
	
	/** Localized Function Guide Dialog title */
	public static final String FUNCTION_TITLE = "functionTitle";
	/** Localized Function Guide X entry field label */
	public static final String FUNCTION_X = "functionX";
	/** Localized Function Guide Y entry field label */
	public static final String FUNCTION_Y = "functionY";
	/** Localized Function Guide Z entry field label */
	public static final String FUNCTION_Z = "functionZ";
	

	/** Localized 3D Rotation Tool Tip */
	public static final String ROTATION_TOOL_TIP = "rotationToolTip";
	/** Localized 3D Rotation Dialog title */
	public static final String ROTATION_WINDOW_TOOL_TIP = "rotationWindowToolTip";
	/** Localized Aspect Ratio Tool Tip */
	public static final String ASPECT_RATIO_TOOL_TIP = "aspectRatioToolTip";
	/** Localized Aspect Ratio Dialog Tool Tip */
	public static final String ASPECT_RATIO_WINDOW_TOOL_TIP = "aspectRatioWindowToolTip";

	
	/** Localized Position Tool Tip */
	public static final String POSITION_TOOL_TIP = "positionToolTip";
	
	/** Localized Pattern Tool Tip */
	public static final String PATTERN_TOOLTIP = "patternToolTip";
	/** Localized Main Color Tool Tip */
	public static final String MAIN_COLOR_TOOLTIP = "mainColorToolTip";
	/** Localized Secondary Color Tool Tip */
	public static final String SECONDARY_COLOR_TOOLTIP = "secondaryColorToolTip";
	/** Localized Color Palette Tool Tip */
	public static final String COLOR_PALETTE_TOOLTIP = "colorPaletteToolTip";
	/** Localized Opacity Tool Tip */
	public static final String OPACITY_TOOLTIP = "opacityToolTip";
	
	/** Localized Symbol Palette Tool Tip */
	public static final String SYMBOL_PALETTE_TOOLTIP = "symbolPaletteToolTip";
	/** Localized Size Tool Tip */
	public static final String SIZE_TOOLTIP = "sizeToolTip";
	/** Localized Aspect Tool Tip */
	public static final String ASPECT_TOOLTIP = "aspectToolTip";
	/** Localized Rotation Tool Tip */
	public static final String ROTATION_TOOLTIP = "rotationToolTip";
	/** Localized Symbol Tool Tip */
	public static final String SYMBOL_TOOLTIP = "symbolToolTip";
	
	/** Localized label for Show Markers in Graph (information palette) */
	public static final String INFO_PALETTE_SHOW = "showZones";
	/** Localized tooltip for Information palette list box */
	public static final String INFO_PALETTE_LIST_TOOLTIP = "infoListTooltip";
	/** Localized tooltip for Information palette checkbox */
    public static final String INFO_PALETTE_CHECKBOX_TOOLTIP = "infoCheckBoxTooltip";
	
	/** Localized Font Palette Tool Tip */
	public static final String FONT_PALETTE_TOOLTIP = "fontPaletteToolTip";
	/** Localized Font point size Tool Tip */
	public static final String FONT_SIZE_TOOLTIP = "fontSizeToolTip";
	/** Localized Font color Tool Tip */
	public static final String FONT_COLOR_TOOLTIP = "fontColorToolTip";
	/** Localized Font Family Tool Tip */
	public static final String FONT_FAMILY_TOOLTIP = "fontFamilyToolTip";
	/** Localized Font Weight Tool Tip */
	public static final String FONT_WEIGHT_TOOLTIP = "fontWeightToolTip";
	/** Localized Font Style Tool Tip */
	public static final String FONT_STYLE_TOOLTIP = "fontStyleToolTip";
	/** Localized Font Underline Tool Tip */
	public static final String FONT_UNDERLINE_TOOLTIP = "fontUnderlineToolTip";
	/** Localized Font Alignment left Tool Tip */
	public static final String FONT_ALIGNMENT_LEFT = "fontAlignmentLeftToolTip";
	/** Localized Font Alignment center Tool Tip */
	public static final String FONT_ALIGNMENT_CENTER = "fontAlignmentCenterToolTip";
	/** Localized Font Alignment right Tool Tip */
	public static final String FONT_ALIGNMENT_RIGHT = "fontAlignmentRightToolTip";
	
	/** Localized Line Palette Tool Tip */
	public static final String LINE_PALETTE_TOOLTIP = "linePaletteToolTip";
	/** Localized Dash Tool Tip */
	public static final String DASH_TOOLTIP = "dashToolTip";
	/** Localized Smooth Tool Tip */
	public static final String SMOOTH_TOOLTIP = "smoothToolTip";


	/** Localized Normal Distribution Tool Tip */
	public static final String NORMAL_TOOLTIP = "normalToolTip";
	/** Localized Jitter Tool Tip */
	public static final String JITTER_TOOLTIP = "jitterToolTip";
	/** Localized Bin Center Tool Tip */
	public static final String BIN_CENTER_TOOLTIP = "binCenteroidToolTip";
	/** Localized Bin Grid Tool Tip */
	public static final String BIN_GRID_TOOLTIP = "binGridToolTip";
	
	/** Localized Interactions Tool Tip */
	public static final String INTERACTIONS_TOOLTIP = "interactionsToolTip";
	/** Localized Diagonal Guide Tool Tip */
	public static final String DIAGONAL_GUIDE_TOOLTIP = "diagonalGuideToolTip";
	/** Localized Function Guide Tool Tip */
	public static final String FUNCTION_GUIDE_TOOLTIP = "functionGuideToolTip";
	
	/** Localized Network Layout Tool Tip */
	public static final String NETWORK_TOOLTIP = "networkToolTip";
	/** Localized Directed Acyclic Graph Layout Tool Tip */
	public static final String DAG_TOOLTIP = "dagToolTip";
	/** Localized Grid Layout Tool Tip */
	public static final String GRID_TOOLTIP = "gridToolTip";
	/** Localized Circle Layout Tool Tip */
	public static final String CIRCLE_TOOLTIP = "circleToolTip";
	/** Localized Node Dragging Interaction Tool Tip */
	public static final String NODE_DRAG_TOOLTIP = "nodeDragToolTip";
	/** Localized Tooltip Interaction Tool Tip */
	public static final String TOOLTIP_TOOLTIP = "toolTipToolTip";
	
	/** Localized Rectangle Brush Tool Tip */
	public static final String RECTANGLE_BRUSH_TOOLTIP = "rectangleBrushTip";
	/** Localized Band Brush Tool Tip */
	public static final String BAND_BRUSH_TOOLTIP = "bandBrushTip";
	/** Localized Lasso Brush Tool Tip */
	public static final String LASSO_BRUSH_TOOLTIP = "lassoBrushTip";
	
	/** Localized tooltip for Apply public GPL button */
	public static final String APPLY_TOOLTIP = "applyToolTip";
	/** Localized tooltip for Prettify public GPL button */
	public static final String PRETTIFY_TOOLTIP = "prettifyToolTip";
	/** Localized tooltip for Dock public GPL button */
	public static final String DOCK_TOOLTIP = "dockToolTip";
	/** Localized tooltip for Undock public GPL button */
	public static final String UNDOCK_TOOLTIP = "undockToolTip";
	/** Localized tooltip for Help public GPL button */
	public static final String HELP_TOOLTIP = "helpToolTip";
	/** Localized tooltip for Close public GPL button */
	public static final String CLOSE_TOOLTIP = "closeToolTip";
	
	/** Localized tooltip for Larger Font  public GPL button */
	public static final String LARGER_FONT_TOOLTIP = "largerFontToolTip";
	/** Localized tooltip for Smaller font  public GPL button */
	public static final String SMALLER_FONT_TOOLTIP = "smallerFontToolTip";
	/** Localized tooltip for Stylesheet public GPL button */
	public static final String STYLESHEET_TOOLTIP = "styleSheetToolTip";
	/** Localized tooltip for VizML public GPL button */
	public static final String VIZML_TOOLTIP = "vizmlToolTip";
	/** Localized tooltip for GPL public GPL button */
	public static final String GPL_TOOLTIP = "gplToolTip";
	/** Localized tooltip for VizML and GPL public GPL button */
	public static final String VIZML_GPL_TOOLTIP = "vizmlGplToolTip";
	
	/** Localized tooltip for Edit-Mode "button" in the GPL Palette */
	public static final String EDIT_MODE = "editMode";
	/** Localized tooltip for Interactive-Mode "button" in the GPL Palette */
	public static final String INTERACTIVE_MODE = "interactiveMode";
	
	/** Localized tooltip for Public API Extract Button */
	public static final String EXTRACT_BUTTON_TOOLTIP = "extractButtonToolTip";
	
	/** Localized Coordinate Palette Tool Tip */
	public static final String COORDINATE_TOOLTIP = "coordToolTip";
	
	/** Localized Property Palette Tool Tip */
	public static final String PROPERTY_TOOLTIP = "propertyToolTip";
	

	//Categories palette tooltips
	/**localized tooltip for category palette*/
	public static final String CATEGORIES_TOOLTIP = "categoriesToolTip";
	/** Localized tooltip for Include button in Category Palette */
	public static final String INCLUDE_LABEL = "includeLabel";
	/** Localized tooltip for Exclude button in Category Palette */
	public static final String EXCLUDE_LABEL = "excludeLabel";
	/** Localized tooltip for Move to Top button in Category Palette */
	public static final String TOP_LABEL = "topLabel";
	/** Localized tooltip for Move to Bottom button in Category Palette */
	public static final String BOTTOM_LABEL = "bottomLabel";
	/** Localized tooltip for Move up button in Category Palette */
	public static final String UP_LABEL = "upLabel";
	/** Localized tooltip for Move down button in Category Palette */
	public static final String DOWN_LABEL = "downLabel";
	/** Localized tooltip for Add button in Category Palette */
	public static final String ADD_LABEL = "addLabel";
	
	/** Localized tooltip for diagonal category window */
	public static final String DIAGONAL_CATEGORY_TITLE = "dialognalCategoryTitle";
	/** Localized tooltip for diagonal category value entry */
	public static final String DIAGONAL_CATEGORY_LABEL = "dialognalCategoryLabel";

	/** Localized tooltip for "Custom" radio button */
	public static final String SORT_TYPE_BY_CUSTOM = "sortTypeByCustom";
	/** Localized tooltip for "Data" radio button */
	public static final String SORT_TYPE_BY_DATA = "sortTypeByData";
	/** Localized tooltip for "Name" radio button */
	public static final String SORT_TYPE_BY_NAME = "sortTypeByName";
	/** Localized tooltip for "Value" radio button */
	public static final String SORT_TYPE_BY_VALUE = "sortTypeByValue";
	/** Localized tooltip for "Statistic" radio button */
	public static final String SORT_TYPE_BY_STATISTIC = "sortTypeByStatistic";
	/** Localized sort type tooltip */
	public static final String SORT_TYPE_TOOLTIP = "sortTypeToolTip";
	/** Localized tooltip for Collapse button */
	public static final String COLLAPSE_LABEL = "collapseLabel";
	
	
	
	/** Localized tooltip for Ascending button in Category listBox */
	public static final String SORT_ASCENDING_TOOLTIP = "sortAscendingToolTip";
	/** Localized tooltip for Descending button in Category listBox */
	public static final String SORT_DESCENDING_TOOLTIP = "sortDescendingToolTip";
	/** Localized tooltip for Move to Top button in Category listBox */
	public static final String MOVE_TOP_TOOLTIP = "moveToTopToolTip";
	/** Localized tooltip for Move Up button in Category listBox */
	public static final String MOVE_UP_TOOLTIP = "moveUpToolTip";
	/** Localized tooltip for Move Down button in Category listBox */
	public static final String MOVE_DOWN_TOOLTIP = "moveDownToolTip";
	/** Localized tooltip for Move to Bottom button in Category listBox */
	public static final String MOVE_BOTTOM_TOOLTIP = "moveToBottomToolTip";
	/** Localized tooltip for Exclude button in Category listBox */
	public static final String EXCLUDE_TOOLTIP = "excludeToolTip";
	/** Localized tooltip for Include button in Category listBox */
	public static final String INCLUDE_TOOLTIP = "includeToolTip";
	/** Localized tooltip for Up button in VIZ Navigation Palette */
	public static final String UP_TOOLTIP = "up";
	/** Localized tooltip for Add Category button in Category listBox */
	public static final String ADD_CATEGORY_TOOLTIP = "addCategoryToolTip";
	/** Localized tooltip for Down button in VIZ Navigation Palette */
	public static final String DOWN_TOOLTIP = "down";
	/** Localized tooltip for Left button in VIZ Navigation Palette */
	public static final String LEFT_TOOLTIP = "left";
	/** Localized tooltip for Right button in VIZ Navigation Palette */
	public static final String RIGHT_TOOLTIP = "right";
	/** Localized tooltip for Restore button in VIZ Navigation Palette */
	public static final String RESTORE_TOOLTIP = "restore";
	/** Localized tooltip for Zoom In button in VIZ Navigation Palette */
	public static final String ZOOMIN_TOOLTIP = "zoomin";
	/** Localized tooltip for Zoom Out button in VIZ Navigation Palette */
	public static final String ZOOMOUT_TOOLTIP = "zoomout";
	
	
	/** Localized tooltip for Clear button in VIZ Search Palette */
	public static final String CLEAR_BUTTON = "clear";

	/** Localized label for CLASS LABEL */
	public static final String CLASS_LABEL = "class";
	
	/** Localized title for establish credentials dialog in PES */
	public static final String CREDENTIALS_ESTABLISHMENT = "establishCredentials";
	/** Localized message in credentials dialog in PES */
	public static final String RETRY_PES_DATASOURCE_CREDENTIAL = "retryPesDsCredential";
	/** Localized label for PES data source */
	public static final String DATA_SOURCE = "dataSource";
	/** Localized label for username in establish credentials dialog */
	public static final String USERNAME = "username";
	/** Localized label for password in establish credentials dialog */
	public static final String PASSWORD = "password";
	/** Localized label for retry text */
	public static final String RETRY = "retry";
	/** Localized label for retry tooltip text */
	public static final String RETRY_TOOLTIP = "retryTooltip";
	
	/** Localized message for Gets no items available */
	public static final String NOITEM = "noItems";
	
	/** Localized Title for dialog when unsubmitted changes exist */
	public static final String UNSUBMITTED_TITLE = "unsubTitle";
	/** Localized Message */
	public static final String UNSUBMITTED_MESSAGE = "unsubMessage";
	/** Localized Text on button choice */
	public static final String UNSUBMITTED_KEEP_CHANGES = "unsubKeep";
	/** Localized Text on button choice */
	public static final String UNSUBMITTED_DISCARD_CHANGES = "unsubDiscard";
	
	/**
	 * Base name of the properties bundle that every key in this class is looked up in. Locale
	 * variants must sit next to it under the same base name, and each key constant above needs an
	 * entry in the base bundle or lookups for it throw.
	 */
	private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.palette.resource.PaletteUiBundle";

	/**
	 * The bundle for the default locale; null when it could not be loaded.
	 */
	public static final ResourceBundle UiBundle;
	static {
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		} catch (Throwable t) {
			Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
		}
		UiBundle = bundle;
	}
	
	/**
	 * Constructor
	 */
	public PaletteInternationalization() {
	}
	
	/**
	 * Looks up the pattern under key in the palette UI bundle and fills its placeholders with
	 * arguments through MessageFormat, so {0} takes arguments[0], {1} takes arguments[1], and so
	 * on. A placeholder with no matching argument is left as written in the output, and extra
	 * arguments are ignored. The bundle text is parsed as a MessageFormat pattern, so a single
	 * quote in the translation starts a quoted section and must be doubled to show up as an
	 * apostrophe. For example, the pattern "Cannot open {0}" with arguments {"data.sav"} gives
	 * "Cannot open data.sav". A missing key throws MissingResourceException and a null key throws
	 * NullPointerException; neither is caught here.
	 */
	public static String getLocalizedMessage(String key, Object[] arguments){
		// The bundle is looked up again on every call with the default locale, so a change of
		// default locale takes effect on the next message. ResourceBundle keeps its own cache,
		// which keeps the repeated lookup from reloading the properties each time.
		ResourceBundle bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
	    String localizedMessage = bundle.getString(key);
	    // A new MessageFormat is built per call because MessageFormat is not thread-safe, so no
	    // shared instance is kept. Numbers and dates in the arguments are formatted for the
	    // default locale.
	    return (new MessageFormat(localizedMessage)).format(arguments);
	  }

	/**
	 * Returns the bundle text for key exactly as stored, with no MessageFormat processing, so
	 * braces and quotes come back unchanged. A key whose text holds placeholders or doubled quotes
	 * should go through the two-argument form instead, or the raw pattern will be shown. A missing
	 * key throws MissingResourceException.
	 */
	public static String getLocalizedMessage(String key){
		ResourceBundle rb = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
	    return  rb.getString(key);	  
	}

}
