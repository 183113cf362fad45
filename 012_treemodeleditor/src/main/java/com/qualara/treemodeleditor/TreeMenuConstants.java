/*
 * Defines the fixed String values the tree editor uses for menus, menu items, window and dialog
 * titles, error messages, button actions, file-dialog text and toolbar items. Every constant is a
 * compile-time String constant, so Java copies its value into each class that uses it, and
 * changing a value here only takes effect once those classes are recompiled. Any class that
 * implements the interface can refer to the names without qualifying them.
 */
package com.qualara.treemodeleditor;

/**
 * Declares no methods, so implementing it brings in only these names and adds nothing to a class's
 * behavior; the public static final modifiers below are already implied for interface fields.
 */
public interface TreeMenuConstants {

  // Menu names
  public static final String FILE_MENU                  = "File_Menu";
  /**
   * Each value normally repeats the constant's name in mixed case with underscores, so VIEW_MENU
   * gives "View_Menu"; several entries below shorten or respell the name in their value, so code
   * that matches by string must use the exact value and not a form built from the name.
   */
  public static final String VIEW_MENU                  = "View_Menu";
  public static final String OPTIONS_MENU               = "Options_Menu";
  public static final String HELP_MENU                  = "Help_Menu";
  public static final String RULES_MENU                 = "Rules_Menu";
  public static final String ORIENTATION_MENU           = "Orientation_Menu";
  public static final String NODE_CONTENTS_MENU         = "Node_Contents_Menu";
  
  // File menu
  public static final String EXIT_MENU_ITEM             = "Exit_Menu_Item";
  
  // View menu
  public static final String ZOOM_MENU_ITEM             = "Zoom_Menu_Item";
  public static final String TOOLBAR_MENU_ITEM          = "Toolbar_Menu_Item";
  /**
   * The value splits Status and Bar with an underscore, while the constant name joins them.
   */
  public static final String STATUSBAR_MENU_ITEM        = "Status_Bar_Menu_Item";
  public static final String TREEMAP_MENU_ITEM          = "TreeMap_Menu_Item";
  /**
   * These values use the short forms SummWin and PropWin instead of the full words in the constant
   * names.
   */
  public static final String SUMMARY_WINDOW_MENU_ITEM     = "SummWin_Menu_Item";
  public static final String PROPERTIES_WINDOW_MENU_ITEM = "PropWin_Menu_Item";
  
  // Options menu
  public static final String LARGE_ICONS_MENU_ITEM   = "LargeIcon_Menu_Item";
  public static final String ACCESSIBLE_MENU_ITEM    = "Accessible_Menu_Item";
  
  /**
   * Offers fit-to-window, five fixed zoom levels (25, 50, 100, 150 and 200 percent) and a custom
   * entry; each percentage exists only as text inside its name and value, so code that needs the
   * number must keep its own mapping from constant to percentage.
   */
  public static final String FIT_WINDOW_MENU_ITEM    = "Fit_Window_Menu_Item";
  public static final String PERCENT_25_MENU_ITEM    = "Percent_25_Menu_Item";
  public static final String PERCENT_50_MENU_ITEM    = "Percent_50_Menu_Item";
  public static final String PERCENT_100_MENU_ITEM   = "Percent_100_Menu_Item";
  public static final String PERCENT_150_MENU_ITEM   = "Percent_150_Menu_Item";
  public static final String PERCENT_200_MENU_ITEM   = "Percent_200_Menu_Item";
  public static final String CUSTOM_ZOOM_MENU_ITEM   = "Custom_Zoom_Menu_Item";
  
  /**
   * Three choices for table only, chart only, or both; the third value spells out "And", while its
   * constant name does not.
   */
  public static final String TABLE_ONLY_MENU_ITEM       = "Table_Only_Menu_Item";
  public static final String CHART_ONLY_MENU_ITEM       = "Chart_Only_Menu_Item";
  public static final String TABLE_CHART_MENU_ITEM      = "Table_And_Chart_Menu_Item";
  
  /**
   * The three orientations differ only in their value strings; no numeric code or ordering is
   * attached to them here.
   */
  public static final String TOP_DOWN_MENU_ITEM         = "Top_Down_Menu_Item";
  public static final String LEFT_TO_RIGHT_MENU_ITEM    = "Left_To_Right_Menu_Item";
  public static final String RIGHT_TO_LEFT_MENU_ITEM    = "Right_To_Left_Menu_Item";
  
  public static final String HILITE_PREDICTED_MENU_ITEM  = "Hilite_Predicted_Menu_Item";
  public static final String SHOW_LEGEND_MENU_ITEM        = "Show_Legend_Menu_Item";
  public static final String BRANCH_STATS_MENU_ITEM       = "Branch_Stats_Menu_Item";

  public static final String BRANCH_VARIABLE_MENU_ITEM    = "Branch_Variable_Menu_Item";
  /**
   * The value shortens Predictor to Pred, unlike the constant name.
   */
  public static final String PREDICTOR_RANGES_MENU_ITEM   = "Pred_Ranges_Menu_Item";

  public static final String TABLE_MENU_ITEM              = "Table_Menu_Item";
  public static final String CHART_MENU_ITEM              = "Chart_Menu_Item";
  
  // Rules menu
  public static final String RULES_MENU_ITEM          = "Rules_Menu_Item";
  public static final String APPLY_RULES_MENU_ITEM    = "Apply_Rules_Menu_Item";
  public static final String EXPORT_RULES_MENU_ITEM   = "Export_Rules_Menu_Item";
  
  /**
   * Each format item has a matching EXPORT_RULES_..._ACTION constant with a different value, so a
   * menu event and a dialog event for the same format can be told apart by their strings.
   */
  public static final String SPSS_FORMAT_MENU_ITEM    = "SPSS_Format_Menu_Item";
  public static final String SQL_FORMAT_MENU_ITEM     = "SQL_Format_Menu_Item";
  public static final String GENERIC_FORMAT_MENU_ITEM = "Generic_Format_Menu_Item";
  
  public static final String SELECT_CASES_MENU_ITEM   = "Select_Cases_Menu_Item";
  public static final String ASSIGN_VALUES_MENU_ITEM  = "Assign_Values_Menu_Item";
  public static final String USE_LABELS_MENU_ITEM     = "Use_Labels_Menu_Item";
  
  //Help menu
  public static final String HELP_TOPICS_MENU_ITEM = "Help_Topics_Menu_Item";  
  public static final String SUM_HELP_TOPICS_MENU_ITEM = "Sum_Help_Topics_Menu_Item";  
  
  // TreeStandalone menu
  public static final String EXPORT_PMML_MENU_ITEM = "Export_Pmml_Menu_Item";
  
  // StatusBar menu
  public static final String TEXT_RANGES_MENU_ITEM    = "Text_Ranges_Menu_Item";
  
  // SummWin items
  public static final String SUMMARY_WINDOW_TITLE    = "Summary_Window_Title";
  /**
   * Kept separate from the singular title so that a caller can choose a plural form when more than
   * one summary is shown.
   */
  public static final String SUMMARY_PLURAL_WINDOW_TITLE="Summary_Plural_Window_Title";

  // TreeMap items
  public static final String TREEMAP_WINDOW_TITLE    = "TreeMap_Window_Title";

  // Apply Rules dialog items
  public static final String APPLY_RULES_DLG_TITLE    = "Apply_Rules_Dlg_Title";
  public static final String APPLY_RULES_VAR_NAME     = "Apply_Rules_Var_Name";
  public static final String APPLY_RULES_HELP_TEXT    = "Apply_Rules_Help_Text";

  // Export Rules dialog items
  public static final String EXPORT_RULES_DLG_TITLE    = "Export_Rules_Dlg_Title";
  public static final String EXPORT_RULES_SYNTAX       = "Export_Rules_Syntax";
  public static final String EXPORT_RULES_FOR_NODE     = "Export_Rules_For_Node";
  public static final String EXPORT_RULES_TYPE         = "Export_Rules_Type";
  public static final String EXPORT_RULES_NAME         = "Export_Rules_Name";

  // Scale dialog items
  public static final String SCALE_DIALOG_TITLE    = "Scale_Dialog_Title";
  public static final String PERCENT_LABEL         = "Percent_Label";

  // Enter Scale dialog items
  public static final String ENTER_SCALE_TITLE    = "Enter_Scale_Title";
  public static final String INSERT_FILTER_VAR    = "Insert_Filter_Var";

  // Palette window items
  public static final String PALETTE_WIN_TITLE    = "Palette_Win_Title";
  public static final String COLORS_TAB_TITLE     = "Colors_Tab_Title";
  public static final String TEXT_TAB_TITLE       = "Text_Tab_Title";
  public static final String NODES_TAB_TITLE      = "Nodes_Tab_Title";
  
  // Error messages
  public static final String NO_VARIABLE_NAME_ERROR = "No_Variable_Name_Error";
  public static final String INVALID_NAME_ERROR     = "Invalid_Name_Error";
  public static final String DUPLICATE_NAME_ERROR   = "Duplicate_Name_Error";
  
  /**
   * Together with FILE_WRITE_ERROR, these cover a bad or missing output file name and a failed
   * write; FILE_NAME_TITLE has no error word in its value.
   */
  public static final String INVALID_FILE_NAME   = "Invalid_File_Name";
  public static final String MISSING_FILE_NAME   = "Missing_File_Name";
  public static final String FILE_NAME_TITLE     = "File_Name_Title";
  public static final String FILE_WRITE_ERROR    = "File_Write_Error";
  
  public static final String INVALID_CUSTOM_SCALE = "Invalid_Custom_Scale";

  // Button actions
  public static final String APPLY_RULES_OK_ACTION     = "Apply_Rules_OK_Action";
  public static final String APPLY_RULES_PASTE_ACTION  = "Apply_Rules_Paste_Action";
  public static final String APPLY_RULES_CANCEL_ACTION = "Apply_Rules_Cancel_Action";
  public static final String APPLY_RULES_HELP_ACTION   = "Apply_Rules_Help_Action";

  /**
   * Each action has a distinct value that begins with Export_Rules_, so dialog buttons stay
   * separate from the Apply Rules actions above.
   */
  public static final String EXPORT_RULES_OK_ACTION     = "Export_Rules_OK_Action";
  public static final String EXPORT_RULES_CANCEL_ACTION = "Export_Rules_Cancel_Action";
  public static final String EXPORT_RULES_HELP_ACTION   = "Export_Rules_Help_Action";
  public static final String EXPORT_RULES_BROWSE_ACTION = "Export_Rules_Browse_Action";
  public static final String EXPORT_RULES_SPSS_ACTION    = "Export_Rules_Spss_Action";
  public static final String EXPORT_RULES_SQL_ACTION     = "Export_Rules_Sql_Action";
  public static final String EXPORT_RULES_GENERIC_ACTION = "Export_Rules_Generic_Action";
  
  public static final String EXPORT_RULES_USE_LABELS_ACTION    = "Export_Rules_Use_Labels_Action";
  public static final String EXPORT_RULES_SELECT_CASES_ACTION  = "Export_Rules_Select_Cases_Action";
  public static final String EXPORT_RULES_ASSIGN_VALUES_ACTION = "Export_Rules_Assign_Values_Action";
  /**
   * The value continues on the next line; it is still one compile-time constant.
   */
  public static final String EXPORT_RULES_INCLUDE_SURROGATES_ACTION = 
                                               "Export_Rules_Include_Surrogates_Action";

  // File dialog 
  public static final String FILE_BROWSE_SAVE  = "File_Browse_Save";
  public static final String FILE_BROWSE_TITLE = "File_Browse_Title";
  public static final String FILE_EXIST_TITLE  = "File_Exist_Title";
  public static final String FILE_EXIST_MSG    = "File_Exist_Msg";

  /**
   * Unlike every other constant here, these three values are readable text that names a file type,
   * with its extension pattern in parentheses, instead of an underscore-joined key.
   */
  public static final String SPS_FILE_DSC        = "SPSS Syntax Files (*.sps)";
  public static final String SQL_FILE_DSC        = "SQL Files (*.sql)";
  public static final String TXT_FILE_DSC        = "Text Files (*.txt)";
  
  // Scale dialog actions
  public static final String SCALE_DLG_OK_ACTION    = "Scale_Dlg_Ok_Action";
  /**
   * The Apply value is padded with one space less than the others, which changes only alignment
   * and not the string.
   */
  public static final String SCALE_DLG_APPLY_ACTION  = "Scale_Dlg_Apply_Action";
  public static final String SCALE_DLG_HELP_ACTION  = "Scale_Dlg_Help_Action";   

  // Palette window actions
  public static final String PALETTE_APPLY_ACTION   = "Palette_Apply_Action";
  public static final String PALETTE_CLOSE_ACTION   = "Palette_Close_Action";
  public static final String PALETTE_CANCEL_ACTION  = "Palette_Cancel_Action";
  public static final String PALETTE_HELP_ACTION    = "Palette_Help_Action";   
  
  // Toolbar items
  public static final String TOOLBAR_SAMPLE_CHAR       = "Toolbar_Sample_Char";
  public static final String TOOLBAR_NODE_COLOR        = "Toolbar_Format_Node_Color";
  public static final String TOOLBAR_FILL_COLOR        = "Toolbar_Format_Fill_Color";
  /**
   * These two values spell ToolBar with a capital B, while the sample-character, node-color and
   * fill-color values use Toolbar; Java String equality is case-sensitive, so the two spellings
   * never match each other.
   */
  public static final String TOOLBAR_FONT_SIZE         = "ToolBar_Format_Font_Size";
  public static final String TOOLBAR_ZOOM_FACTOR       = "ToolBar_Format_Zoom_Factor";    
}
