/*
 * Supplies the user-visible text for the graphboard actions. A long set of string constants names
 * bundle keys, and a static initializer loads one ResourceBundle for the default locale into
 * UiBundle. Two helpers look keys up: one fills MessageFormat placeholders, the other picks a
 * bundle by locale. Action classes either read UiBundle directly or call the helpers with these
 * constants. The bundle is loaded once, when the class initializes, and every caller shares it.
 */
package com.qualara.vis.graphboard.actions;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds only static members. The bundle is searched for each constant's value, not its name, so
 * changing a value needs a matching entry in every localized properties file of the bundle.
 */
public class ActionInternationalization {
  
	/**
	 * Keys for edit and graph-state commands. Constant names and key values do not always match
	 * letter for letter; for example, RESTORE_DATA looks up "restoreAllData".
	 */
	public static final String  UMIMPLIMENTED = "unimplemented";
	public static final String  HIDE = "hide";
	public static final String  REDO = "redo";
	public static final String  SHOW_ALL_HIDDEN = "showAllHidden";
	public static final String  DELETE_HIDDEN = "deleteHidden";
	public static final String  RESTORE_DATA  = "restoreAllData";
	public static final String  UNDO = "undo";
	public static final String  EDIT_ENABLED = "editEnabled";
	public static final String  COPY = "copy";
	public static final String  MAXIMIZE_GRAPH = "maximizeGraph"; 
	public static final String  MAKE_STYLESHEET = "makeStylesheet";
	public static final String  REVERT_TO_DEFAULT_STYLE = "revertToDefaultStyle";
	public static final String  SWITCH_STYLESHEET = "switchStylesheet";
	public static final String  ADD_PADDING = "addPadding"; 
	public static final String  REVERT_GPL = "revertGPL";  
	public static final String  LAST_ELEMENT = "lastElement"; 
    public static final String  NO_EVENT = "noEvent";
	public static final String  EXTRACT_TEMPLATE = "extractTemplate";
	
	/**
	 * Keys for file, export, save and file-chooser text start here.
	 */
	public static final String  FILE = "file";
	public static final String  EXPORT = "export";	
	public static final String  EXPORT_AS_TYPE = "exportAsType";	
	public static final String  SAVE_AS_TYPE = "saveAsType";
	public static final String  EXPORT_GPL = "exportGpl";
	public static final String  EXPORT_VIS = "exportVis";
	public static final String  EXPORT_GPL_TEMPLATE = "exportGplTemplate"; 	
	public static final String  EXPORT_HTML = "exportHTML";
	public static final String  CONNECTION = "connection";
	public static final String  STORE = "store";
	public static final String  RETRIEVE = "retrieve";	
	public static final String  GPL_DESC = "gplDesc";
	public static final String  IMAGE_FILES = "imageFiles";
	public static final String  HTML_FILES = "htmlFiles";
	public static final String	OVERWRITE = "overwrite";
	public static final String	CONFIRM = "confirm";
	public static final String  EXPORT_XML = "exportXml";
	public static final String  EXPORT_TABLE_HTML = "exportTableHtml";
	public static final String  XML_DESC = "xmlDesc"; 
	public static final String  HTML_DESC = "htmlDesc"; 
	public static final String	OPEN = "open";	
	public static final String  PES = "pes";	
	public static final String  SAVE = "save";
	public static final String  SAVEAS = "saveAs";
	public static final String  SAVED = "saved";
	public static final String  SAVE_TITLE = "saveTitle";
	public static final String  SAVE_AS_DIALOG_TITLE = "saveAsDialogTitle";    
	public static final String  EXIT = "exit";	
    public static final String  WRITE_PNG = "writePng";
	public static final String  WRITE_JPG = "writeJpg";
	public static final String  WRITE_PDF= "writePDF";	
	public static final String  WRITE_EMF= "writeEMF";
	public static final String  WRITE_PNG_HIGH = "writePngHigh";
	public static final String	VIS_FILE1 = "visFile1";
	public static final String	VIS_FILE2 = "visFile2";
	public static final String 	ALL_READABLE_FILES = "allReadableFiles";
	public static final String 	ALL_READABLE_TEMPLATES = "allReadableTemplates";
	public static final String 	ALL_WRITABLE_TEMPLATES = "allWritableTemplates";
	public static final String  SAVE_CHANGE_CONFIRM = "saveChangeConfirm";
	public static final String  INVALID_FILE_NAME_INVALID_CHARS = "invalidFileNameInvalidChars";
	public static final String  INVALID_FILE_NAME_TOO_LONG = "invalidFileNameTooLong";
	public static final String  MANAGE_TEMPLATE_AND_STYLESHEET = "manageTemplateAndStylesheet";
	public static final String  RENAME_TEMPLATE_ALERT = "renameTemplateAlert";
	public static final String  RENAME_STYLESHEET_ALERT = "renameStylesheetAlert";
    public static final String  CONTINUE = "continue";  
	public static final String  FILE_NO_EXISTS = "fileNoExists";
	
    /**
     * Keys for view and mode toggles.
     */
    public static final String VIEW = "view";  
	public static final String  EDIT_MODE = "editMode";
	public static final String  EXPLORE_MODE = "exploreMode";
	public static final String  PES_CONNECT = "pesConnect";
	public static final String  PES_EXPLORE = "pesExplore";
	public static final String  NODE_DRAG = "nodeDrag";
	public static final String  REF_LINES = "refLines";
	public static final String  REF_RECTANGLES = "refRectangles";
	public static final String  TOOLTIPS = "toolTips";

	/**
	 * Keys for settings and related commands. Several values differ from their names:
	 * CONFIRM_EMBEDDING maps to "dataWasEmbedded", FAILED_EMBEDDING to "dataNotEmbedded" and
	 * PRINT_SETUP to "pageSetup". Search the bundle by value, not by constant name.
	 */
	public static final String SETTINGS = "settings";
	public static final String SETTINGS_TITLE = "settingsTitle";
	public static final String NUMBER_UNIT = "numberUnit";
	public static final String BIG_ICONS = "bigIcons";
	public static final String CLEM_VERSION = "clemVersion";
	public static final String SAMPLING_COUNT = "samplingCount";	
	public static final String LF_lABEL = "lfLabel";
	public static final String PRODUCTLF = "productLF";
	public static final String WINDOWSLF = "windowsLF"; 
	public static final String RESETDEFAULT ="resetDefault";
    public static final String CONVERT_EMBEDDED = "convertToEmbedded"; 
	public static final String CONFIRM_EMBEDDING = "dataWasEmbedded";  
	public static final String FAILED_EMBEDDING = "dataNotEmbedded";	
    public static final String PRINT = "print";     
    public static final String PRINT_JOBNAME_WITH_FILE = "printJobnameWithFile";  
    public static final String PRINT_JOBNAME_NO_FILE = "printJobnameNoFile";  
    public static final String PRINT_SETUP = "pageSetup";	
    public static final String PRINT_PREVIEW = "printPreview";		
    public static final String DIAGONAL_GUIDE = "diagonalGuide";
	public static final String FUNCTION_GUIDE = "functionGuide"; 
	public static final String SMOOTH_LINE = "smoothLine"; 
	public static final String NORMAL_LINE = "normalLine"; 
	public static final String ADD_JITTER = "addJitter";  
	public static final String COPY_GRAPH = "copyGraph"; 
	public static final String COPY_GRAPH_DATA = "copyGraphData"; 
	
	/**
	 * Keys for the ways of opening or starting a template or a data set.
	 */
	public static final String OPEN_FOR_TEMPLATE = "openForTemplate";
	public static final String OPEN_FOR_DATABASE = "openForDatabase";
	public static final String NEW_TEMPLATE = "newTemplate";
	public static final String OPEN_FOR_CURRENTDATA = "openForCurrentData";
	public static final String OPEN_FOR_SAMPLEDATA = "openForSampleData";
	public static final String OPEN_FOR_PESDATA = "openForPESData";
 	public static final String NEW_DATA = "newData";

 	public static final String TEMPLATE_WINDOW_TITLE = "templateWindowTitle";
 	public static final String TEMPLATE_SAVED = "templateSaved";
 	public static final String TEMPLATE_RENAMED = "templateRenamed"; 
 	
 	public static final String ENCODING = "encoding"; 
    public static final String DEFAULT_ENCODING = "defaultEncoding";
    
	public static final String TREE_VIEW_TOOLTIP = "treeViewTooltip"; 
	
	/**
	 * Keys for page and graph titles and footnotes, followed by their tooltips and title-panel
	 * text.
	 */
	public static final String PAGE_FOOTNOTE = "pageFootnote";
	public static final String PAGE_TITLE = "pageTitle"; 
	public static final String GRAPH_FOOTNOTE = "graphFootnote";
	public static final String GRAPH_TITLE = "graphTitle";	
	public static final String TITLE_STRING = "titleString";
	public static final String SUBTITLE = "subTitle";
	public static final String FOOTNOTE_STRING = "footnoteString";
	
	public static final String TITLE_TOOLTIP = "titleToolTip";
	public static final String SUBTITLE_TOOLTIP = "subTitleToolTip";
	public static final String FOOTNOTE_TOOLTIP = "footnoteToolTip";
	

	public static final String TITLE = "title";
	public static final String FOOTNOTE = "footnote";	
	public static final String TITLE_PANEL_TITLE = "titlePanelTitle";	
	public static final String USE_DEFAULT_TITLES = "defaultTitles";
	public static final String USER_TITLES = "userTitles";
	public static final String USE_DEFAULT_TITLES_TOOLTIP = "defaultTitlesTooltip";
	public static final String USER_TITLES_TOOLTIP = "userTitlesTooltip";	
	public static final String EDITABLE_TOOLTIP = "editableTooltip";	
	
	public static final String TRANSPOSE = "transpose";	
	
	
	
	/**
	 * Loaded once by the static block below, and null when loading failed. Any code reading it
	 * therefore depends on the bundle being present on the class path.
	 */
	public static final ResourceBundle UiBundle;

	public static final String ADD_AXIS = "addAxis";
	public static final String ADD_AXIS_LABEL = "addAxisLabel";
	public static final String GRAPHIC_ELEMENT = "graphicElement";
	public static final String SAVE_EMBEDDED_DATA = "saveEmbeddedData";
	/**
	 * Shares the value "confirm" with CONFIRM, so both constants resolve to one bundle entry, and
	 * editing that entry changes both texts.
	 */
	public static final String SAVE_File_CONFIRM = "confirm";
	public static final String SAVE_File_CONFIRM_MESSAGE = "confirmMessage";
	public static final String TOOLS = "tools";
	public static final String SETTING = "setting";
	public static final String PREDICTIVE_ENTERPRISE_REPOSITORY = "PredictiveEnterpriseRepository";
	public static final String HELP = "help";
	public static final String TOPICS = "topics";
	public static final String ABOUT = "about";
	public static final String FIND = "find";
	public static final String NOT_FIND = "notFind";
	
    /**
     * Base name passed to ResourceBundle.getBundle. Localized variants are found by suffixing: for
     * locale de_DE the lookup tries ActionUiBundle_de_DE, then ActionUiBundle_de, then falls back
     * through the default locale to the base bundle.
     */
    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.actions.resource.ActionUiBundle";

    static { 
    	// A local is needed because a static final field must be assigned exactly once, and
    	// assigning UiBundle in both the try and the catch would not compile.
    	ResourceBundle temp;    	
    	try	{
    		temp = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);  
    	}
    	catch(Throwable e){
    		Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
    		temp = null; 
    	}
    	UiBundle = temp;
    }
        
    //Using MessageFormat locale, note {0},{1}...
    public static String getLocalizedMessage(String key, Object[] argv){
    	// MessageFormat treats {0}, {1} and so on as argument slots and a single quote as an
    	// escape. For the pattern "Saved {0} of {1}" and argv {"a", 3}, the result is "Saved a of
    	// 3". Numbers and dates are formatted for the default locale, and a missing key makes
    	// getString throw MissingResourceException.
    	MessageFormat form = new MessageFormat(UiBundle.getString(key));
  	    return(form.format(argv));
 	}

//Using resourceBundle locale
    public static String getLocalizadMessage(String key, Locale locale){
    	ResourceBundle bundle;
    	// A null locale reuses the shared bundle that was loaded for the default locale.
    	if(null  == locale)
    		 return UiBundle.getString(key);
    	else{   		
    	    	// Any other locale loads that locale's bundle on every call. getBundle throws
    	    	// MissingResourceException if no bundle with this base name exists at all, and
    	    	// getString throws the same for an absent key.
    	    	bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
    	    	return bundle.getString(key);
    	}
    }	
  
	  	
}
