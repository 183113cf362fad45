/*
 * Names the keys of the ActionUiBundle properties bundle as string constants and looks up their
 * localized text. A static initializer loads the bundle for the default locale once, when the
 * class is initialized, into UiBundle; if loading fails in any way it logs a warning and leaves
 * UiBundle null. The two getLocalizedMessage methods call ResourceBundle.getBundle on every call
 * instead of reading UiBundle, and one of them fills in arguments through MessageFormat.
 * getLocalizadMessage reads UiBundle when the locale is null and otherwise resolves the bundle for
 * the given locale. Each lookup needs its key to exist in the bundle, or getString throws
 * MissingResourceException.
 */
package com.qualara.vis.graphboard.actions;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 *	Stores all of the ids for keys into the .properties file for 
 *  actions level.  
 */
public class ActionInternationalization {
    
    /**
     * The bundle is searched for the string value, not the constant's name, so RESTORE_DATA looks
     * up restoreAllData and CONFIRM_EMBEDDING looks up dataWasEmbedded. Renaming a constant leaves
     * the bundle untouched, but changing a value needs a matching properties entry.
     */
    public static final String UMIMPLIMENTED = "unimplemented";
    
 	// edit menu
    public static final String HIDE = "hide";
    public static final String REDO = "redo";
	public static final String SHOW_ALL_HIDDEN = "showAllHidden";
	public static final String DELETE_HIDDEN = "deleteHidden";
    public static final String RESTORE_DATA = "restoreAllData";
    public static final String UNDO = "undo";
    public static final String EDIT_ENABLED = "editEnabled";
    public static final String COPY = "copy";
	
	// view menu
    public static final String MAXIMIZE_GRAPH = "maximizeGraph";
    
    // style menu
    public static final String MAKE_STYLESHEET = "makeStylesheet";
    public static final String REVERT_TO_DEFAULT_STYLE = "revertToDefaultStyle";
    public static final String SWITCH_STYLESHEET = "switchStylesheet";
    public static final String ADD_PADDING = "addPadding";
	public static final String REVERT_GPL = "revertGPL";
    public static final String LAST_ELEMENT = "lastElement";
	
	// template menu
	public static final String NO_EVENT = "noEvent";
	public static final String EXTRACT_TEMPLATE = "extractTemplate";
	
	// file menu
	public static final String FILE = "file";
	public static final String EXPORT = "export";
	public static final String EXPORT_AS_TYPE = "exportAsType";
	public static final String SAVE_AS_TYPE = "saveAsType";
	public static final String EXPORT_GPL = "exportGpl";
    public static final String EXPORT_VIS = "exportVis";
	public static final String EXPORT_GPL_TEMPLATE = "exportGplTemplate";
    public static final String EXPORT_HTML = "exportHTML";
    public static final String EXPORT_GFXJSON = "exportGFXJSON";
	public static final String CONNECTION = "connection";
    public static final String STORE = "store";
    public static final String RETRIEVE = "retrieve";
    public static final String GPL_DESC = "gplDesc";
    public static final String IMAGE_FILES = "imageFiles";
	public static final String HTML_FILES = "htmlFiles";
    public static final String GFXJSON_FILES = "gfxJsonFiles";
	public static final String OVERWRITE = "overwrite";
	public static final String CONFIRM = "confirm";
	public static final String EXPORT_XML = "exportXml";
	public static final String EXPORT_TABLE_HTML = "exportTableHtml";
	public static final String XML_DESC = "xmlDesc";
	public static final String HTML_DESC = "htmlDesc";
	public static final String OPEN = "open";
	public static final String PES = "pes";
    public static final String SAVE = "save";
	public static final String SAVEAS = "saveAs";
	public static final String SAVED = "saved";
	public static final String SAVE_TITLE = "saveTitle";
	public static final String SAVE_AS_DIALOG_TITLE = "saveAsDialogTitle";
    public static final String EXIT = "exit";
	public static final String WRITE_PNG = "writePng";
    public static final String WRITE_JPG = "writeJpg";
	public static final String WRITE_PDF = "writePDF";
    public static final String WRITE_EMF = "writeEMF";
	public static final String WRITE_PNG_HIGH = "writePngHigh";
	
	public static final String VIS_FILE1 = "visFile1";
	public static final String VIS_FILE2 = "visFile2";
	public static final String ALL_READABLE_FILES = "allReadableFiles";
	
	public static final String ALL_READABLE_TEMPLATES = "allReadableTemplates";
	public static final String ALL_WRITABLE_TEMPLATES = "allWritableTemplates";
	public static final String SAVE_CHANGE_CONFIRM = "saveChangeConfirm";
	
	public static final String INVALID_FILE_NAME_INVALID_CHARS  = "invalidFileNameInvalidChars" ;
	public static final String INVALID_FILE_NAME_TOO_LONG = "invalidFileNameTooLong" ; 
	
	// Manage Templates and Stylesheets dialog
	public static final String MANAGE_TEMPLATE_AND_STYLESHEET = "manageTemplateAndStylesheet";
	public static final String RENAME_TEMPLATE_ALERT = "renameTemplateAlert";
	public static final String RENAME_STYLESHEET_ALERT = "renameStylesheetAlert";
	public static final String RENAME_MAP_ALERT = "renameMapAlert";
	public static final String CONTINUE = "continue";
	public static final String FILE_NO_EXISTS = "fileNoExists";
	
	// view menu
	public static final String VIEW = "view";
	public static final String EDIT_MODE = "editMode";
	public static final String EXPLORE_MODE = "exploreMode";
	public static final String PES_CONNECT = "pesConnect";
	public static final String PES_EXPLORE = "pesExplore";
	public static final String NODE_DRAG = "nodeDrag";
	public static final String REF_LINES = "refLines";
	public static final String REF_RECTANGLES = "refRectangles";
	public static final String TOOLTIPS = "toolTips";
	public static final String SETTINGS = "settings";
    public static final String SETTINGS_TITLE = "settingsTitle";
	public static final String NUMBER_UNIT = "numberUnit";
	public static final String BIG_ICONS = "bigIcons";
    public static final String CLEM_VERSION = "clemVersion";
    public static final String SAMPLING_COUNT = "samplingCount";
	public static final String LF_lABEL = "lfLabel";
	public static final String PRODUCTLF = "productLF";	
	public static final String WINDOWSLF = "windowsLF";		
    public static final String RESETDEFAULT = "resetDefault";
    
    //Embedding Action
    public static final String CONVERT_EMBEDDED = "convertToEmbedded";
    public static final String CONFIRM_EMBEDDING = "dataWasEmbedded";
    public static final String FAILED_EMBEDDING = "dataNotEmbedded";
    public static final String EMBED_RESOURCES = "embedResources";
    
    // Printing menu options
    public static final String PRINT = "print";
    public static final String PRINT_JOBNAME_WITH_FILE = "printJobnameWithFile";
    public static final String PRINT_JOBNAME_NO_FILE = "printJobnameNoFile";
    public static final String PRINT_SETUP = "pageSetup";
    public static final String PRINT_PREVIEW = "printPreview";
    
    // Reference lines menus
    public static final String DIAGONAL_GUIDE = "diagonalGuide";
    public static final String FUNCTION_GUIDE = "functionGuide";
    public static final String SMOOTH_LINE = "smoothLine";
    public static final String NORMAL_LINE = "normalLine";
    public static final String ADD_JITTER = "addJitter";

    // Copymenu options
    public static final String COPY_GRAPH = "copyGraph";
    public static final String COPY_GRAPH_DATA = "copyGraphData";
	
	// Manage Templates dialog menu options
	public static final String OPEN_FOR_TEMPLATE = "openForTemplate";
	public static final String OPEN_FOR_DATABASE = "openForDatabase";
	public static final String NEW_TEMPLATE = "newTemplate";
	
	// Open Dialog menu options
	public static final String OPEN_FOR_CURRENTDATA = "openForCurrentData";
	public static final String OPEN_FOR_SAMPLEDATA = "openForSampleData";
	public static final String OPEN_FOR_PESDATA = "openForPESData";
	public static final String NEW_DATA = "newData";
	public static final String TEMPLATE_WINDOW_TITLE = "templateWindowTitle";
	public static final String TEMPLATE_SAVED = "templateSaved";
	public static final String TEMPLATE_RENAMED = "templateRenamed";
	public static final String ENCODING = "encoding";
	public static final String DEFAULT_ENCODING = "defaultEncoding";

   // Tree view strings
    public static final String TREE_VIEW_TOOLTIP = "treeViewTooltip";
    public static final String PAGE_FOOTNOTE = "pageFootnote";
    public static final String PAGE_TITLE = "pageTitle";
    public static final String GRAPH_FOOTNOTE = "graphFootnote";
    public static final String GRAPH_TITLE = "graphTitle";
    
    //Header and footer strings
    public static final String TITLE_STRING = "titleString";
    public static final String SUBTITLE = "subTitle";
    public static final String FOOTNOTE_STRING = "footnoteString";
    public static final String TITLE_TOOLTIP = "titleToolTip";
    public static final String SUBTITLE_TOOLTIP = "subTitleToolTip";
    public static final String FOOTNOTE_TOOLTIP = "footnoteToolTip";

    // Title Panel
    public static final String TITLE = "title";
    public static final String FOOTNOTE = "footnote";
	public static final String TITLE_PANEL_TITLE = "titlePanelTitle";
    public static final String USE_DEFAULT_TITLES = "defaultTitles";
    public static final String USER_TITLES = "userTitles";
    public static final String USE_DEFAULT_TITLES_TOOLTIP = "defaultTitlesTooltip";
    public static final String USER_TITLES_TOOLTIP = "userTitlesTooltip";
    public static final String EDITABLE_TOOLTIP = "editableTooltip";
    
    //Transpose menu
    public static final String TRANSPOSE = "transpose";

    //Coach Add Axis and Axis Label buttons
    public static final String ADD_AXIS = "addAxis";
    public static final String ADD_AXIS_LABEL = "addAxisLabel";

    //Graphic Element flyout button
    public static final String GRAPHIC_ELEMENT = "graphicElement";

    //Proper save embedded data
    public static final String SAVE_EMBEDDED_DATA = "saveEmbeddedData"; 
    /**
     * Holds the same value as CONFIRM, so both constants read one bundle entry, and editing that
     * entry's text changes both places.
     */
    public static final String SAVE_FILE_CONFIRM = "confirm";
    public static final String SAVE_FILE_CONFIRM_MESSAGE = "confirmMessage"; 
    
    
    // Tools menu 
    public static final String TOOLS = "tools";

    // Settings menu 
    public static final String SETTING = "setting";

    // Predictive analytic repository menu 
    public static final String PREDICTIVE_ENTERPRISE_REPOSITORY = "PredictiveEnterpriseRepository";
        
    // Help menu 
    public static final String HELP = "help";
    public static final String TOPICS = "topics";
    public static final String ABOUT = "about";
    
    //Find menu
    public static final String FIND     = "find" ;
    public static final String NOT_FIND = "notFind" ;
    
	/**
	 *  Name of the resource boundle for internationalized strings
	 */
	private static final String LOCAL_UI_BUNDLE = 
		"com.qualara.vis.graphboard.actions.resource.ActionUiBundle";

	/**
	 * The bundle for the default locale; null when it could not be loaded.
	 */
	public static final ResourceBundle UiBundle;

	/**
	 * The key strings are compile-time constants, so they are inlined where used and reading them
	 * does not run this block. It runs once, when the class is first initialized, for example on
	 * the first call to a lookup method or the first read of UiBundle.
	 */
	static
	{
		// A local is needed because the blank final UiBundle must be definitely assigned exactly
		// once, and assigning it in both the try and the catch would not satisfy that rule.
		ResourceBundle temp;
		try
		{
			// Resolves the bundle for the default locale in effect at class initialization; later
			// changes to the default locale do not affect UiBundle.
			temp = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		}
		catch (Throwable e)
		{
			// Catching Throwable covers MissingResourceException and also errors raised while
			// loading, so the failure is logged here instead of escaping from class
			// initialization.
			Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
			// Null records the failure, so any code that reads UiBundle directly must allow for
			// it.
			temp = null;
		}
		UiBundle = temp;
	}
    
	/**
	 * Each placeholder such as {0} in the stored pattern is replaced by the argument at that
	 * index; a stored pattern Saved {0} with arguments {"a.vis"} yields Saved a.vis.
	 */
	public static String getLocalizedMessage(String key,Object[] arguments)
	{
		// Looking the bundle up on each call, rather than using UiBundle, follows the default
		// locale at call time and lets a missing bundle throw MissingResourceException to the
		// caller. The library caches loaded bundles, so repeated calls do not reload the file.
		ResourceBundle rb = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		// MessageFormat treats a single quote as an escape, so an apostrophe in the stored text
		// must be written as two quotes to appear once in the result. The formatter also uses the
		// default locale for any numbers and dates among the arguments.
		MessageFormat mf = new MessageFormat(rb.getString(key));
		return mf.format(arguments);
	}

	/**
	 * Returns the stored text unchanged, with no placeholder substitution, so braces and doubled
	 * quotes appear exactly as they are written in the properties file.
	 */
	public static String getLocalizedMessage(String key)
	{
		ResourceBundle rb = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		// Throws MissingResourceException when the key is absent from the bundle and from all of
		// its parent bundles.
		return rb.getString(key);
	}

	/**
	 * Returns the text for key from the bundle of the given locale, or of the default locale
	 * when the locale is null.
	 */
	public static String getLocalizadMessage(String key, Locale locale)
	{
		// A null locale selects UiBundle, which reflects the default locale at class
		// initialization rather than the current one.
		if (null == locale)
		{
			return UiBundle.getString(key);
		}
		// For French Canada this tries to load ActionUiBundle_fr_CA, then ActionUiBundle_fr, and
		// falls back to the default locale's bundles and the base bundle only when neither exists.
		// getString then searches the loaded bundle and its parents for the key.
		return ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale).getString(key);
	}
}
