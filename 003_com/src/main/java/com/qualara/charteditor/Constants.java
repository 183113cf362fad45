/*
 * Collects the editor's shared constants in one interface: string keys naming each user action,
 * two palette codes, and integer command ids. Interface fields are implicitly public, static and
 * final, so implementing classes can use them unqualified. Most action keys have an id of matching
 * name, such as UNDO_ACTION_KEY and IDD_UNDO, but the two sets are not one-to-one.
 */
package com.qualara.charteditor;

/**
 * Chart Editor Constants definition.
 */
public interface Constants
{
	//---------
	// action keys
	final String UNDO_ACTION_KEY = "Undo";
	final String REDO_ACTION_KEY = "Redo";
	final String COPY_CHART_ACTION_KEY = "CopyChart";
	final String DELETE_ACTION_KEY = "Delete";
	final String CUT_ACTION_KEY = "Cut";
	final String COPY_ACTION_KEY = "Copy";
	final String PASTE_ACTION_KEY = "Paste";								  
	final String SWAPAXES_ACTION_KEY = "SwapAxes";
	final String APPLY_TEMPLATE_ACTION_KEY = "ApplyTemplate";
	final String SAVEAS_TEMPLATE_ACTION_KEY = "SaveAsTemplate";
	/**
	 * Each key string is distinct from every other, but some values differ from the constant name;
	 * OPTIONS_ACTION_KEY is "ChartOptions" and SAVEAS_CHARTXML_ACTION_KEY is "SaveAsXML", so
	 * search by value when tracing a key.
	 */
	final String SAVEAS_CHARTXML_ACTION_KEY = "SaveAsXML";
	final String SELECT_CHART_ACTION_KEY = "SelectChart";
	final String CLEARSELECTION_ACTION_KEY = "ClearSelection";
	final String VIEWPALETTEWIN_ACTION_KEY = "ViewPaletteWin";
	final String VIEW_STATUS_BAR_ACTION_KEY = "ViewStatusBar";
	final String VIEW_EDIT_BAR_ACTION_KEY = "ViewEditBar";
	final String VIEW_CHART_BAR_ACTION_KEY = "ViewChartBar";
	final String VIEW_ELEMENT_BAR_ACTION_KEY = "ViewElementBar";
	final String VIEW_FORMAT_BAR_ACTION_KEY = "ViewFormatBar";
	final String OPTIONS_ACTION_KEY = "ChartOptions";
	final String HORZ_AXIS_ACTION_KEY = "SelectHorizontalAxis";
	final String VERT_AXIS_ACTION_KEY = "SelectVerticalAxis";
	final String Z_AXIS_ACTION_KEY	= "SelectZAxis";
	final String MARK_POINT_ACTION_KEY = "MarkPoint";
	/**
	 * RESET_AGENTS_KEY holds "ResetPointID"; name and value do not match, and no id shares either
	 * name.
	 */
	final String RESET_AGENTS_KEY = "ResetPointID";
	final String DERIVED_AXIS_ACTION_KEY  = "ShowDerivedAxis";
	final String INTERPOLATION_LINE_ACTION_KEY  = "ShowInterpolationLine";
	final String FIT_LINE_ACTION_KEY  = "ShowFitLine";
	final String OUTER_FRAME_ACTION_KEY  = "ShowOuterFrame";
	final String INNER_FRAME_ACTION_KEY  = "ShowInnerFrame";
	final String ANCHORED_TEXT_ACTION_KEY = "AnchoredText";
	final String TITLE_TEXT_ACTION_KEY = "TitleText";
	final String FLOATING_TEXT_ACTION_KEY = "FloatingText";
	final String FOOTNOTE_TEXT_ACTION_KEY = "FootnoteText";
	final String HORZ_REFLINE_ACTION_KEY = "HorzRefLine";
	final String VERT_REFLINE_ACTION_KEY = "VertRefLine";
	final String BRING_TO_FRONT_ACTION_KEY = "BringToFront";
	final String SEND_TO_BACK_ACTION_KEY = "SendToBack";
	final String FIT_LINE_SUBGROUP_ACTION_KEY = "ShowFitLineSubgroup";
	final String LINE_MARKERS_ACTION_KEY = "ShowLineMarkers";
	final String EXPLODE_SLICE_ACTION_KEY = "ShowExplodeSlice";
	final String LARGE_BUTTON_ACTION_KEY = "ShowLargeButton";
	final String DATA_VALUE_LABELS_ACTION_KEY = "ShowDataValueLabels";
	final String ROTATION_CHART_ACTION_KEY = "RotationChart";
	final String SHOW_LEGEND_ACTION_KEY = "ShowLegend";
	final String SIMPLE_BAR_CHANGE_ACTION_KEY = "ChangeToSimpleBar";
	final String STACKED_BAR_CHANGE_ACTION_KEY = "ChangeToStackedBar";
	final String CLUSTERED_BAR_CHANGE_ACTION_KEY = "ChangeToClusteredBar";
	final String LINE_CHANGE_ACTION_KEY = "ChangeToLine";
	final String AREA_CHANGE_ACTION_KEY = "ChangeToArea";
	final String PIE_CHANGE_ACTION_KEY = "ChangeToPie";
	final String SHOW_GRIDLINE_ACTION_KEY	= "ShowGridline";
	final String SHOW_ERRORBAR_ACTION_KEY	= "ShowErrorBar";
	final String EQU_REFLINE_ACTION_KEY = "EquRefLine";
	final String GOTO_CASE_ACTION_KEY = "GotoCase";
	final String RESET_ERRORBAR_KEY = "ResetErrorBar";
	/**
	 * Pairs with IDD_DIAGONALCHARTS, whose name drops the underscore.
	 */
	final String DIAGONAL_CHARTS_KEY = "DiagonalCharts"; 
	final String SELECT_THIS_KEY = "SelectThis";
	final String SELECT_GROUP_KEY = "SelectGroup";
	final String SELECT_ALL_KEY = "SelectAll";
	final String KEY_SELECT_KEY = "KeySelect";
	final String LASSO_SELECT_ACTION_KEY = "LassoSelect";
	final String RESCALE_CHART_ACTION_KEY = "RescaleChart";
	final String SCALE_TO_DATA_ACTION_KEY = "ScaleToData";
	final String SCALE_TO_100_ACTION_KEY = "ScaleTo100";
	final String BIN_ELEM_ACTION_KEY = "BinElement";
	final String SHOW_NORM_CURVE_ACTION_KEY = "ShowNormalCurve";
	final String HELP_TOPICS_ACTION_KEY		= "HelpTopics";
	final String HELP_TUTORIAL_PAGE_ACTION_KEY	= "HelpTutorial"; 
	final String HELP_HOME_PAGE_ACTION_KEY	= "HelpHomePage";
	final String HELP_ABOUT_ACTION_KEY		= "HelpAbout";

	/**
	 * Palette codes 1 and 2; the static modifier changes nothing, as interface fields are static
	 * anyway.
	 */
	final static int COLOR_PALETTE = 1;
	final static int TEXT_PALETTE = 2;

	//---------
	// command ids
	final int IDD_SHOW_NORM_CURVE = 32788;
	final int IDD_BIN_ELEMENT = 32787;
	final int IDD_SCALE_TO_DATA = 32786;
	final int IDD_RESCALE_CHART = 32785;
	final int IDD_SCALE_TO_100 = 32784;
	final int IDD_LASSO_SELECT = 32783;
	final int IDD_COPY_CHART = 32782;
	final int IDD_SELECT_CHART = 32781;
	final int IDD_SAVEASXML = 32780;
	final int IDD_VIEWPALETTEWIN = 32779;
	final int IDD_PASTE = 32778;
	final int IDD_COPY = 32777;
	final int IDD_CUT = 32776;
	final int IDD_DIAGONALCHARTS = 32775; 
	final int IDD_SELECT_THIS = 32774;
	final int IDD_SELECT_GROUP = 32773;
	final int IDD_SAVEASTEMPLATE = 32772;
	final int IDD_APPLYTEMPLATE = 32771;
	final int IDD_UNDO = 32770;
	final int IDD_REDO = 32769;
	/**
	 * From IDD_ABOUT (32768) upward the ids exceed 32767, the largest signed 16-bit value, which
	 * IDD_SELECT_ALL holds, so these values need an int.
	 */
	final int IDD_ABOUT = 32768;
	final int IDD_SELECT_ALL =	32767;
	final int IDD_KEY_SELECT = 32766;
	final int IDD_CLEARSELECTION = 32765;
	final int IDD_SWAPAXES = 32764;
	/**
	 * IDD_SCALE100 (32763) and IDD_SCALE_TO_100 (32784) are separate ids, while only one key,
	 * SCALE_TO_100_ACTION_KEY, exists.
	 */
	final int IDD_SCALE100 = 32763;
	/**
	 * IDD_DISPLAYPROJECTIONS, IDD_CHART_VARIABLES and IDD_CATEGORY_RANGE_BAR have no action key of
	 * matching name.
	 */
	final int IDD_DISPLAYPROJECTIONS = 32762;
	final int IDD_VIEW_STATUS_BAR =	32761;
	final int IDD_VIEW_EDIT_BAR	= 32760;
	final int IDD_VIEW_CHART_BAR =	32759;
	final int IDD_VIEW_FORMAT_BAR =	32758;
	final int IDD_VIEW_ELEMENT_BAR = 32757;
	final int IDD_CHART_OPTIONS	= 32756;
	final int IDD_CHART_VARIABLES =	32755;
	final int IDD_HORZ_AXIS = 32754;
	final int IDD_VERT_AXIS = 32753;
	final int IDD_MARK_POINT = 32751;
	final int IDD_DERIVED_AXIS = 32750;
	final int IDD_INTERPOLTN_LINE =	32749;
	final int IDD_FIT_LINE = 32748;
	final int IDD_OUTER_FRAME = 32747;
	final int IDD_INNER_FRAME = 32746;
	final int IDD_ANCHORED_TEXT = 32745;
	final int IDD_FLOATING_TEXT = 32744;
	final int IDD_HORZ_REFLINE = 32743;
	final int IDD_VERT_REFLINE = 32742;
	final int IDD_BRING_TO_FRONT = 32741;
	final int IDD_SEND_TO_BACK = 32740;
	final int IDD_FIT_LINE_SUBGROUP = 32739;
	final int IDD_CATEGORY_RANGE_BAR = 32738; 
	final int IDD_LINE_MARKERS = 32737;
	final int IDD_EXPLODE_SLICE = 32736;
	final int IDD_LARGE_BUTTON = 32735;
	final int IDD_DATA_VALUE_LABELS = 32734;
	final int IDD_ROTATION_CHART = 32733;
	final int IDD_SHOW_LEGEND = 32732;
	final int IDD_SIMPLE_BAR_CHANGE = 32731;
	final int IDD_STACKED_BAR_CHANGE = 32730;
	final int IDD_CLUSTERED_BAR_CHANGE = 32729;
	final int IDD_LINE_CHANGE = 32728;
	final int IDD_AREA_CHANGE = 32727;
	final int IDD_PIE_CHANGE = 32726;
	final int IDD_TITLE_TEXT = 32725;
	final int IDD_FOOTNOTE_TEXT = 32724;
	/**
	 * IDD_GRIDLINE and IDD_ERRORBAR pair with SHOW_GRIDLINE_ACTION_KEY and
	 * SHOW_ERRORBAR_ACTION_KEY despite the shorter names.
	 */
	final int IDD_GRIDLINE = 32723;
	final int IDD_ERRORBAR = 32722;
	final int IDD_HELP_TOPICS = 32721;
	final int IDD_HELP_HOME_PAGE = 32720;
	/**
	 * IDD_HELP_ABOUT (32719) and IDD_ABOUT (32768) are distinct ids; HELP_ABOUT_ACTION_KEY is the
	 * only about key.
	 */
	final int IDD_HELP_ABOUT = 32719;
	/**
	 * Pairs with Z_AXIS_ACTION_KEY, which holds "SelectZAxis".
	 */
	final int IDD_Z_AXIS = 32718;
	final int IDD_HELP_TUTORIAL_PAGE = 32717;
	final int IDD_EQU_REFLINE = 32716;
	final int IDD_GOTO_CASE = 32715;
	/**
	 * IDD_DELETE sits at 32710, below the last contiguous id 32715, and pairs with
	 * DELETE_ACTION_KEY.
	 */
	final int IDD_DELETE = 32710;
	//---------
}
