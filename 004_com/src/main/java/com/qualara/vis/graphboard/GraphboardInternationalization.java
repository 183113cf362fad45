package com.qualara.vis.graphboard;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds the resource keys for the UI strings and looks them up in one resource bundle, for the
 * default locale or a given one. Each key's value must match an entry in that bundle, or lookup fails at run
 * time.
 */
public class GraphboardInternationalization {	
	///////////////////////////////////////////////////////////////////////////
	////// Keys (names of resources strings) are kept here          ///////////
    ///////////////////////////////////////////////////////////////////////////
    public static final String TITLE = "title";
    public static final String INITIAL_MSG = "initialMsg";
    public static final String NOT_IMPL_DELETE = "notImplementedYetDelete";
    
    // Keys for common button labels
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String OK = "ok";
    public static final String CANCEL = "cancel";
    public static final String APPLY = "apply";
    public static final String HELP = "help";
    
    // Keys for the Help menu
    public static final String MANAGE = "manage";
    public static final String LOCATION = "location";
    public static final String LOCAL_REPOSITORY = "localRepository";
    
    // Keys for style names
    public static final String STYLE1 = "style1";
    public static final String STYLE2 = "style2";
    public static final String STYLE3 = "style3";
    public static final String STYLE4 = "style4";
    public static final String STYLE5 = "style5";
    
    // Keys for toolbar buttons text
    public static final String ADD = "add";
    public static final String FILE = "file";
    /**
     * The value is spelled "newVisualizaion"; the bundle entry must use this exact spelling for
     * the lookup to succeed.
     */
    public static final String NEW_VISUALIZATION = "newVisualizaion";
    public static final String SWITCH_DATA = "switchData";
    public static final String EXPORT = "export";
    public static final String EDIT = "edit";
    public static final String PALETTES = "palettes";
    public static final String DEBUG = "debug";
    
    // Keys for the menus
    public static final String RECENT_FILES = "recentFiles";
    public static final String STYLES = "styles";
    public static final String STYLESHEET = "stylesheet";
    public static final String COLORS = "colors";    
    
    // Keys for the table headers
    public static final String DATE = "date";
    
    // Keys for make stylesheet panel
    public static final String STYLE_DESCRIPTION = "styleDescription";
    public static final String MAKE_STYLESHEET = "makeStylesheet";
    public static final String STYLESHEET_NAME = "stylesheetName";
    public static final String STYLESHEET_NAME_TOOLTIP = "stylesheetNameTooltip";
    public static final String MAP_NAME = "mapName";
    public static final String MAP_KEYS = "mapKeys";
    public static final String MAP_COMMENT = "mapComment";
    public static final String MAP_PREVIEW = "mapPreview";
    public static final String COLORS_WITH_COLON = "colorsWithColon";
    public static final String COLORS_WITH_COLON_TOOLTIP = "colorsWithColonTooltip";
    public static final String DESCRIPTION = "description";
    public static final String DESCRIPTION_TOOLTIP = "descriptionTooltip";
    public static final String SET_AS_DEFAULT_STYLE = "setAsDefaultStyle";
    public static final String SET_AS_DEFAULT_STYLE_TOOLTIP = "setAsDefaultStyleTooltip";
    
    // Keys for the alerts
    public static final String STYLESHEET_EXIST = "stylesheetExist";
    public static final String BAD_STYLESHEET_ALERT_TITLE = "badStylesheetAlertTitle";
    public static final String BAD_STYLESHEET_ALERT_MESSAGE = "badStylesheetAlertMessage";
    public static final String CONFIRM_FILE_REPLACE = "confirmFileReplace";
    public static final String CONFIRM_FILE_REPLACE_MESSAGE = "confirmFileReplaceMessage";
    public static final String CONFIRM_FILE_DELETE = "confirmFileDelete";
    public static final String CONFIRM_FILE_DELETE_MESSAGE = "confirmFileDeleteMessage";
    public static final String SAVE_STYLESHEET_ALERT_MESSAGE = "saveStylesheetAlertMessage";
    /**
     * The name has a doubled underscore; the key value itself is "emptyStylesheetMessage".
     */
    public static final String EMPTY_STYLESHEET__MESSAGE = "emptyStylesheetMessage";
    public static final String INVALID_STYLESHEET_NAME_ALERT_TITLE = "invalidStylesheetName";
    public static final String INVALID_STYLESHEET_NAME_ALERT_MESSAGE = "invalidStylesheetNameAlertMessage";
    
    // Keys for choosers
    public static final String SWITCH_STYLESHEET = "switchStylesheet";
    public static final String OVERWRITE_ALL_STYLES = "overwriteAllStyles";
    public static final String OVERWRITE_ALL_STYLES_TOOLTIP = "overwriteAllStylesTooltip";
    public static final String PRESERVE_MODIFIED_STYLES = "preserveModifiedStyles";
    public static final String PRESERVE_MODIFIED_STYLES_TOOLTIP = "preserveModifiedStylesTooltip";
    
    // Keys for the Popup Menu
    public static final String SET_STYLE_SHEET = "setStyleSheet";
    public static final String DELETE = "delete";
    
    // Keys for the Display Panel Menu
    public static final String ADD_LEGENDS = "addLegends";
    public static final String ADD_MENU_TOOLTIP = "addToolTip";
    
    // Key for the panel selector
  	public static final String STYLE_OVERRIDES = "styleOverrides";

  	public static final String LOAD_PROPERTIES_ERROR = "loadPropertiesError";
  	
  	public static final String TEMPLATEBUILDER_INIT_DIRECTION = "templateBuilderInitDirection";
  	
  	// navigational panel buttons
    public static final String ZOOM_IN_BUTTON = "zoomin";
	public static final String ZOOM_OUT_BUTTON = "zoomout";
	public static final String FIT_HORIZONTAL_BUTTON = "fitHorizontal";
	public static final String FIT_VERTICAL_BUTTON = "fitVertical";
	
    public static final String PRINT_ALL_LAYERS = "printAllLayers";
    public static final String LABEL_WIDOW_ORPHANS = "labelWidowOrphans";
    public static final String LABEL_CONTINUATION_TOP = "labelContinuationTop";
    public static final String LABEL_CONTINUATION_BOTTOM = "labelContinuationBottom";
    public static final String LABEL_STYLESHEET_SAMPLE = "labelStyleSheetSample";
    
    // RW panel buttons
    public static final String TITLE_DIALOG_TEMPLATEANDSTYLESHEET = "titledialogtemplateandstylesheet";
    public static final String LABEL_LOCALPATH = "labelLocalPath";
    public static final String LOCALPATH = "localPath";
    public static final String REMOTEPATH = "remotePath";
    public static final String WARNING = "warning";
    
    /**
     * Unlike most keys here, these values use dotted, capitalized names; the bundle must match
     * them exactly, dots and case included.
     */
    public static final String SELECTDIALOG_LOCALPATH = "SelectDialog.LocalPath";
    public static final String SELECTDIALOG_REMOTEPATH = "SelectDialog.RemotePath";
    public static final String SELECTDIALOG_TITLE = "SelectDialog.Title";
    public static final String SELECTDIALOG_LOCALLABEL = "SelectDialog.LocalLabel";
    public static final String SELECTDIALOG_REMOTELABEL = "SelectDialog.RemoteLabel";
    public static final String SELECTDIALOG_IMPORT = "SelectDialog.Import";
    public static final String SELECTDIALOG_FOLDER = "SelectDialog.Folder";
    public static final String SELECTDIALOG_VERSION_INQUIRE = "SelectDialog.Version.Inquire";
    public static final String BUTTONPANEL_HELP = "SelectDialog.Help";
    
    // Progress keys
    public static final String READINGDATA = "ReadingData";
    public static final String PROCESSINGDATA = "ProcessingData";
    public static final String BUILDING = "Building";
    public static final String GETTINGRESULTS = "GettingResults";
    /**
     * The constant is named PROCESSCANCELLED but its key is "ProgressCancelled"; the bundle entry
     * must use the key value.
     */
    public static final String PROCESSCANCELLED = "ProgressCancelled";

    // keys for the repository button bar, popup menu
    public static final String VIZ_RESOURCE_TITLE = "vizResourceTitle";
    public static final String VIZ_RESOURCE_TEMPLATE = "vizResourceTemplate";
    public static final String VIZ_RESOURCE_STYLESHEET = "vizResourceStyleSheet";
    public static final String VIZ_RESOURCE_IMPORT = "vizResourceImport";
    public static final String VIZ_RESOURCE_EXPORT = "vizResourceExport";
    public static final String VIZ_RESOURCE_RENAME = "vizResourceRename";
    public static final String VIZ_RESOURCE_EXPORT_MAP_KEY = "vizResourceExportMapKey";
    public static final String VIZ_RESOURCE_DELETE = "vizResourceDelete";
    public static final String VIZ_RESOURCE_CLOSE = "vizResourceClose";
    public static final String VIZ_RESOURCE_HELP = "vizResourceHelp";
    
    // keys for the rename dialog title
    public static final String RENAME_DIALOG_TITLE = "rename_Dialog_Title";
    
    // key for import panel
    public static String VIZ_RESOURCE_MAP = "vizResourceMap";
    
    // key for files chooser
    public static final String FILE_CHOOSER_FOLDER_NAME = "folderName";
    
    // key for import error when importing empty map
    public static final String IMPORT_EMPTY_MAP_ERROR = "importEmptyMap";

    // keys for the conflicting file dialog
    public static final String CONFLICT_DIALOG_TITLE = "conflictDialogTitle";	    
    public static final String CONFLICT_DIALOG_MSG = "conflictDialogMsg";	    
    public static final String CONFLICT_DIALOG_LABEL = "conflictDialogLabel";	    
    public static final String CONFLICT_DIALOG_TOOLTIP = "conflictDialogTooltip";
    
    //key for invalid character in filename
    public static final String INVALID_CHAR_IN_FILENAME = "invalid_char_in_filename";
    
    ///////////////////////////////////////////////////////////////////////////
  	//
  	// End of the keys are kept here
  	//
  	///////////////////////////////////////////////////////////////////////////
  	private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.resource.GraphboardUiBundle"; 

  	/**
  	 * The resource bundle of the locale used last; null when it could not be loaded.
  	 */
  	public static ResourceBundle UiBundle = null;

  	/* Locale of most recent use */
  	private static Locale currentLocale = null;

  	static
  	{
  		ResourceBundle bundle = null;
  		try
  		{
  			bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
  		}
  		catch (Throwable t)
  		{
  			Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
  		}
  		UiBundle = bundle;
  	}

  	/**
  	 * Only static members; no instances are meant to be made.
  	 */
  	private GraphboardInternationalization()
  	{
  	}

  	/**
  	 * Looks up the pattern for key and fills its placeholders with arguments, so for a pattern
  	 * "Delete {0}?" and arguments {"a.smz"} the result is "Delete a.smz?". Quotes and braces in
  	 * the bundle text follow MessageFormat rules, so a lone apostrophe in a translation is
  	 * dropped.
  	 */
  	public static String getLocalizedMessage(String key, Object[] arguments)
  	{
  		// The bundle is fetched on every call; ResourceBundle caches loaded bundles, so repeat
  		// calls do not reload the file. A missing bundle throws MissingResourceException.
  		ResourceBundle bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
  	    // An unknown key throws MissingResourceException here rather than returning null.
  	    MessageFormat formatter = new MessageFormat(bundle.getString(key));  	    
  	    String retStr = formatter.format(arguments);
  	    
  	    return retStr;
  	}
  	
  	/**
  	 * Returns the raw text with no MessageFormat processing, so placeholders and doubled quotes
  	 * stay as written in the bundle.
  	 */
  	public static String getLocalizedMessage(String key)
  	{
  		ResourceBundle bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
  		// An unknown key throws MissingResourceException.
  		String retStr = bundle.getString(key); 
  	    
  	    return retStr;
  	}

  	/**
  	 * Retrieves a String from the UI resource bundle by key using the specified locale.
  	 */
  	public static String getString(String key, Locale locale)
  	{
  		return getLocalizedBundle(locale).getString(key);
  	}

  	/**
  	 * Retrieves a String from the UI resource bundle by key using the specified locale and
  	 * inserts the given arguments.
  	 */
  	public static String getLocalizedMessage(String key, Object[] arguments, Locale locale)
  	{
  		MessageFormat formatter = new MessageFormat(getLocalizedBundle(locale).getString(key));
  		return formatter.format(arguments);
  	}

  	/*
  	 * Reloads the bundle when a locale other than the most recently used one is requested; a
  	 * null locale keeps the current bundle.
  	 */
  	private static ResourceBundle getLocalizedBundle(Locale locale)
  	{
  		if (null == locale || locale == currentLocale)
  		{
  			return UiBundle;
  		}
  		UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
  		currentLocale = locale;
  		return UiBundle;
  	}
}
