/*
 * Collects the string keys that palette UI code passes to a single resource bundle, loads that
 * bundle once when the class is initialized, and formats messages from it. Each constant's value
 * is the key of an entry in the PaletteUiBundle resources, not the text that is shown. Callers
 * either read UiBundle directly or call getLocalizedMessage, which looks up a key's pattern and
 * fills its placeholders with MessageFormat. The bundle is kept in the shared static UiBundle,
 * which stays null if loading failed, so every lookup depends on the bundle having loaded.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Holds only static members, and each key is a compile-time String constant, so its value is
 * inlined into callers when they compile. Callers that were built earlier keep the old text until
 * they are recompiled.
 */
public class PaletteInternationalization {

	/**
	 * Keys are matched case-sensitively against the bundle entries. Changing a value here
	 * therefore means renaming the matching entry in every locale's resource file, or the lookup
	 * fails.
	 */
	public static final String COLOR_TEXT = "colorText";
	/* Palette Constants */
	public static final String COLOR_PALETTE = "colorPalette";
	/**
	 * Palette title keys. Adding a constant without a matching bundle entry compiles fine, but
	 * ResourceBundle.getString throws MissingResourceException the first time that key is looked
	 * up.
	 */
	public static final String FONT_PALETTE = "fontPalette";
	public static final String INTERACTIONS_PALETTE = "interactionsPalette";
	public static final String INFO_PALETTE = "infoPalette";

	public static final String GENERAL_PALETTE = "generalPalette";
	/**
	 * Tooltip keys keep the ToolTip suffix in the value, so each one is a separate bundle entry
	 * from the matching title key above.
	 */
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
	public static final String POSITON_PALETTE = "positionPalette";
	public static final String PROPERTY_PALETTE = "propertyPalette";
	public static final String NAVIGATION_PALETTE = "navigationPalette";

	public static final String CATEGORIES_PALETTE = "categoriesPalette";

	/* Descriptive Constants */
	public static final String DESCRIPTION_VISUALIZATION = "descriptionVisualization";
	/**
	 * The description keys below are plain lookups. Each value must exist as its own entry in the
	 * bundle, and none of them is built from another at run time.
	 */
	public static final String DESCRIPTION_ELEMENT = "descriptionElement";

	public static final String DESCRIPTION_NOTHING = "descriptionNothing";
	public static final String DESCRIPTION_GRAPH = "descriptionGraph";
	public static final String DESCRIPTION_LABEL = "descriptionLabel";
	public static final String DESCRIPTION_TICKLABEL = "descriptionTickLabel";
	public static final String DESCRIPTION_TICKMARK = "descriptionTickMark";
	public static final String DESCRIPTION_TICKMARK_MINOR = "descriptionTickMinor";
	public static final String DESCRIPTION_AXIS_BASELINE = "descriptionAxisBaseline";
	public static final String DESCRIPTION_AXIS_LABEL = "descriptionAxisLabel";
	public static final String DESCRIPTION_GUIDE = "descriptionGuide";
	public static final String DESCRIPTION_FRAME = "descriptionFrame";
	public static final String DESCRIPTION_LEGEND = "descriptionLegend";
	public static final String DESCRIPTION_LEGEND_SWATCH = "descriptionLegendSwatch";
	public static final String DESCRIPTION_LEGEND_ENTRY = "descriptionLegendEntry";
	public static final String DESCRIPTION_LEGEND_TITLE = "descriptionLegendTitle";
	public static final String DESCRIPTION_GRIDLINES = "descriptionGridLines";
	public static final String DESCRIPTION_OTHER = "descriptionOther";
	public static final String DESCRIPTION_PAGE_TITLE = "descriptionPageTitle";
	public static final String DESCRIPTION_PAGE_FOOTNOTE = "descriptionPageFootnote";
	public static final String DESCRIPTION_GRAPH_TITLE = "descriptionGraphTitle";
	public static final String DESCRIPTION_GRAPH_FOOTNOTE = "descriptionGraphFootnote";

	public static final String DESCRIPTION_POINT = "descriptionPoint";
	public static final String DESCRIPTION_LINE = "descriptionLine";
	public static final String DESCRIPTION_PATH = "descriptionPath";
	public static final String DESCRIPTION_INTERVAL = "descriptionInterval";
	public static final String DESCRIPTION_AREA = "descriptionArea";
	public static final String DESCRIPTION_SCHEMA = "descriptionSchema";
	public static final String DESCRIPTION_POLYGON = "descriptionPolygon";
	public static final String DESCRIPTION_EDGE = "descriptionEdge";
	public static final String DESCRIPTION_FRAME_GUIDE = "descriptionFrameGuide";
	public static final String DESCRIPTION_FUNCTION_GUIDE = "descriptionFunctionGuide";
	public static final String DESCRIPTION_LINE_GUIDE = "descriptionLineGuide";
	public static final String DESCRIPTION_MAP_GUIDE = "descriptionMapGuide";
	public static final String DESCRIPTION_PLANE_GUIDE = "descriptionPlaneGuide";
	public static final String DESCRIPTION_POINT_GUIDE = "descriptionPointGuide";
	public static final String DESCRIPTION_RECTANGLE_GUIDE = "descriptionRectangleGuide";

	/* Guide Diagonal Line Dialog Constants */
	public static final String DIAGONAL_LINE_TITLE = "diagonalLineTitle";
	/**
	 * Keys for the diagonal-line guide dialog. P1 and P2 each have a label key and a separate
	 * tooltip key.
	 */
	public static final String DIAGONAL_LINE_X = "diagonalLineX";
	public static final String DIAGONAL_LINE_Y = "diagonalLineY";
	public static final String DIAGONAL_LINE_P1 = "diagonalLineP1";
	public static final String DIAGONAL_LINE_P2 = "diagonalLineP2";

	public static final String DIAGONAL_LINE_TOOL_TIP_P1 = "diagonalLineToolTipP1";
	public static final String DIAGONAL_LINE_TOOL_TIP_P2 = "diagonalLineToolTipP2";

	/* Guide Function Dialog Constants */
	public static final String OK = "ok";
	/**
	 * These button and error keys are generic. Any dialog that reads the same key gets the same
	 * text.
	 */
	public static final String APPLY = "apply";
	public static final String CANCEL = "cancel";
	public static final String ERROR = "error";
	public static final String ERROR_MESSAGE = "errorMessage";

	public static final String FUNCTION_TITLE = "functionTitle";
	public static final String FUNCTION_X = "functionX";
	public static final String FUNCTION_Y = "functionY";
	public static final String FUNCTION_Z = "functionZ";

	/* Window/Camera Related */
	public static final String ROTATION_TOOL_TIP = "rotationToolTip";
	/**
	 * The window-related keys are distinct from the per-item tooltip keys further down. The one
	 * exception is the pair that shares the rotation value.
	 */
	public static final String ROTATION_WINDOW_TOOL_TIP = "rotationWindowToolTip";
	public static final String ASPECT_RATIO_TOOL_TIP = "aspectRatioToolTip";
	public static final String ASPECT_RATIO_WINDOW_TOOL_TIP = "aspectRatioWindowToolTip";

	public static final String POSITION_TOOL_TIP = "positionToolTip";

	public static final String PATTERN_TOOLTIP = "patternToolTip";
	public static final String MAIN_COLOR_TOOLTIP = "mainColorToolTip";
	public static final String SECONDARY_COLOR_TOOLTIP = "secondaryColorToolTip";
	public static final String COLOR_PALETTE_TOOLTIP = "colorPaletteToolTip";
	public static final String OPACITY_TOOLTIP = "opacityToolTip";
	public static final String SYMBOL_PALETTE_TOOLTIP = "symbolPaletteToolTip";
	public static final String SIZE_TOOLTIP = "sizeToolTip";
	public static final String ASPECT_TOOLTIP = "aspectToolTip";
	/**
	 * ROTATION_TOOLTIP has the same value as ROTATION_TOOL_TIP, so both read one bundle entry.
	 * Changing either value splits them into two lookups.
	 */
	public static final String ROTATION_TOOLTIP = "rotationToolTip";
	public static final String SYMBOL_TOOLTIP = "symbolToolTip";

	/* Info Palette Constants */
	public static final String INFO_PALETTE_SHOW = "showZones";
	public static final String INFO_PALETTE_LIST_TOOLTIP = "infoListTooltip";
	public static final String INFO_PALETTE_CHECKBOX_TOOLTIP = "infoCheckBoxTooltip";

	/* Font Palette Constants */

	public static final String FONT_PALETTE_TOOLTIP = "fontPaletteToolTip";
	public static final String FONT_SIZE_TOOLTIP = "fontSizeToolTip";
	public static final String FONT_COLOR_TOOLTIP = "fontColorToolTip";
	public static final String FONT_FAMILY_TOOLTIP = "fontFamilyToolTip";
	public static final String FONT_WEIGHT_TOOLTIP = "fontWeightToolTip";
	public static final String FONT_STYLE_TOOLTIP = "fontStyleToolTip";
	public static final String FONT_UNDERLINE_TOOLTIP = "fontUnderlineToolTip";
	/**
	 * The three alignment constants lack the TOOLTIP suffix in their names, but their values still
	 * end in ToolTip. They are looked up like the other tooltip keys.
	 */
	public static final String FONT_ALIGNMENT_LEFT = "fontAlignmentLeftToolTip";
	public static final String FONT_ALIGNMENT_CENTER = "fontAlignmentCenterToolTip";
	public static final String FONT_ALIGNMENT_RIGHT = "fontAlignmentRightToolTip";

	/* Line Palette Constants */
	public static final String LINE_PALETTE_TOOLTIP = "linePaletteToolTip";
	public static final String DASH_TOOLTIP = "dashToolTip";

	/* Position Palette Constants */
	public static final String SMOOTH_TOOLTIP = "smoothToolTip";
	public static final String NORMAL_TOOLTIP = "normalToolTip";
	public static final String JITTER_TOOLTIP = "jitterToolTip";
	public static final String BIN_CENTER_TOOLTIP = "binCenteroidToolTip";
	public static final String BIN_GRID_TOOLTIP = "binGridToolTip";

	/* Navigation Palette Constants */

	public static final String INTERACTIONS_TOOLTIP = "interactionsToolTip";
	public static final String DIAGONAL_GUIDE_TOOLTIP = "diagonalGuideToolTip";
	public static final String FUNCTION_GUIDE_TOOLTIP = "functionGuideToolTip";
	public static final String NETWORK_TOOLTIP = "networkToolTip";
	public static final String DAG_TOOLTIP = "dagToolTip";
	public static final String GRID_TOOLTIP = "gridToolTip";
	public static final String CIRCLE_TOOLTIP = "circleToolTip";
	public static final String NODE_DRAG_TOOLTIP = "nodeDragToolTip";
	public static final String TOOLTIP_TOOLTIP = "toolTipToolTip";

	/* Property Pallette constants */
	public static final String RECTANGLE_BRUSH_TOOLTIP = "rectangleBrushTip";
	public static final String BAND_BRUSH_TOOLTIP = "bandBrushTip";
	public static final String LASSO_BRUSH_TOOLTIP = "lassoBrushTip";
	
	/* General Palette Constants */
	public static final String APPLY_TOOLTIP = "applyToolTip";
	public static final String PRETTIFY_TOOLTIP = "prettifyToolTip";
	public static final String DOCK_TOOLTIP = "dockToolTip";
	public static final String UNDOCK_TOOLTIP = "undockToolTip";
	public static final String HELP_TOOLTIP = "helpToolTip";
	public static final String CLOSE_TOOLTIP = "closeToolTip";
	public static final String LARGER_FONT_TOOLTIP = "largerFontToolTip";
	public static final String SMALLER_FONT_TOOLTIP = "smallerFontToolTip";
	
	public static final String STYLESHEET_TOOLTIP = "styleSheetToolTip";
	public static final String VIZML_TOOLTIP = "vizmlToolTip";
	public static final String GPL_TOOLTIP = "gplToolTip";
	public static final String VIZML_GPL_TOOLTIP = "vizmlGplToolTip";
	
	public static final String EDIT_MODE = "editMode";
	public static final String INTERACTIVE_MODE = "interactiveMode";
	
	/* Coordinate Palette Constants */
	public static final String EXTRACT_BUTTON_TOOLTIP = "extractButtonToolTip";
	public static final String COORDINATE_TOOLTIP = "coordToolTip";
	
	/* Property Palette Constants */
	public static final String PROPERTY_TOOLTIP = "propertyToolTip";
	
	/* Categories Palette Constants */
	public static final String CATEGORIES_TOOLTIP = "categoriesToolTip";
	
	public static final String INCLUDE_LABEL = "includeLabel";
	public static final String EXCLUDE_LABEL = "excludeLabel";
	public static final String TOP_LABEL = "topLabel";
	public static final String BOTTOM_LABEL = "bottomLabel";
	public static final String UP_LABEL = "upLabel";
	public static final String DOWN_LABEL = "downLabel";
	public static final String ADD_LABEL = "addLabel";
	
	public static final String DIAGONAL_CATEGORY_TITLE = "dialognalCategoryTitle";
	public static final String DIAGONAL_CATEGORY_LABEL = "dialognalCategoryLabel";
	
	public static final String SORT_TYPE_BY_CUSTOM = "sortTypeByCustom";
	public static final String SORT_TYPE_BY_DATA = "sortTypeByData";
	public static final String SORT_TYPE_BY_NAME = "sortTypeByName";
	public static final String SORT_TYPE_BY_VALUE = "sortTypeByValue";
	public static final String SORT_TYPE_BY_STATISTIC = "sortTypeByStatistic";
	public static final String SORT_TYPE_TOOLTIP = "sortTypeToolTip";
	public static final String COLLAPSE_LABEL = "collapseLabel";
	
	public static final String SORT_ASCENDING_TOOLTIP = "sortAscendingToolTip";
	public static final String SORT_DESCENDING_TOOLTIP = "sortDescendingToolTip";
	public static final String MOVE_TOP_TOOLTIP = "moveToTopToolTip";
	public static final String MOVE_UP_TOOLTIP = "moveUpToolTip";
	public static final String MOVE_DOWN_TOOLTIP = "moveDownToolTip";
	public static final String MOVE_BOTTOM_TOOLTIP = "moveToBottomToolTip";
	public static final String EXCLUDE_TOOLTIP = "excludeToolTip";
	public static final String INCLUDE_TOOLTIP = "includeToolTip";
	public static final String ADD_CATEGORY_TOOLTIP = "addCategoryToolTip"; 
	
	/**
	 * The navigation tooltip keys are bare words such as up or zoomin rather than camel-case
	 * phrases. They must still be unique within the whole bundle.
	 */
	public static final String UP_TOOLTIP = "up";
	public static final String DOWN_TOOLTIP = "down";
	public static final String LEFT_TOOLTIP = "left";
	public static final String RIGHT_TOOLTIP = "right";
	public static final String RESTORE_TOOLTIP = "restore";
	public static final String ZOOMIN_TOOLTIP = "zoomin";
	public static final String ZOOMOUT_TOOLTIP = "zoomout";
	
	public static final String CLEAR_BUTTON = "clear";
	
    public static final String CLASS_LABEL = "class";
    
    /**
     * Keys for a credential prompt: labels for the data source, user name and password, plus a
     * retry button with its tooltip.
     */
    public static final String CREDENTIALS_ESTABLISHMENT = "establishCredentials";
    public static final String RETRY_PES_DATASOURCE_CREDENTIAL = "retryPesDsCredential";
    public static final String DATA_SOURCE = "dataSource";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String RETRY = "retry";
    public static final String RETRY_TOOLTIP = "retryTooltip";
    
    public static final String NOITEM = "noItems";
	
	/**
	 * Assigned exactly once, in the static initializer below. It is null when the bundle could not
	 * be loaded. The field is public and final, so other classes can read it but not replace it.
	 */
	public static final ResourceBundle UiBundle;
	static {
		// A local variable is needed because a static final field must be definitely assigned
		// exactly once. Assigning UiBundle inside both the try and the catch would not compile.
		ResourceBundle bundle = null;
		// getBundle resolves the fully qualified base name for the default locale. It tries
		// locale-specific variants first and falls back to the base resource.
		try {
			bundle = ResourceBundle
					.getBundle("com.qualara.vis.graphboard.palette.resource.PaletteUiBundle");
		} catch (Throwable err) {
			// Catching Throwable keeps a missing or broken bundle from failing class
			// initialization. Without the catch, the class would be unusable after the first
			// error. Here the failure is only logged.
			Log.warning("The resource bundle com.qualara.vis.graphboard.palette.resource.PaletteUiBundle was not available.");
		}

		// From this point UiBundle is either the loaded bundle or null. It is never reloaded, even
		// if the default locale later changes.
		UiBundle = bundle;
	}
	
	/**
	 * Looks up the pattern stored under theBundleID and substitutes messageArguments into its
	 * numbered placeholders. For example, a pattern "Size {0}" with arguments {12} gives "Size
	 * 12". An unknown key makes getString throw MissingResourceException. The method also needs
	 * UiBundle to be non-null, that is, the bundle must have loaded.
	 */
	public static String getLocalizedMessage(String theBundleID, Object[] messageArguments) {
		
		// A new MessageFormat is built on every call with the default locale, so numbers and dates
		// are formatted for that locale. In the pattern, single quotes act as escapes, and a
		// literal quote must be written as two quotes.
		return new MessageFormat(UiBundle.getString(theBundleID)).format(messageArguments);
	
	}

	/*
	 * Unsubmitted Changes Dialog
	 */
	public static final String UNSUBMITTED_TITLE = "unsubTitle";
	/**
	 * These keys are declared after the static block but are compile-time constants. Their place
	 * in the file does not affect when they are available.
	 */
	public static final String UNSUBMITTED_MESSAGE = "unsubMessage";
	public static final String UNSUBMITTED_KEEP_CHANGES = "unsubKeep";
	public static final String UNSUBMITTED_DISCARD_CHANGES = "unsubDiscard";
}
