/*
 * Holds the keys used to look up Graphboard user-interface text, along with the resource bundle
 * those keys are resolved against. The bundle is loaded once at class initialization for the
 * default locale and kept in the public static UiBundle field. getString and getLocalizedMessage
 * both go through getLocalizedBundle, which replaces that shared field with another locale's
 * bundle whenever a different locale is requested. Because the field is shared, code that reads
 * UiBundle directly sees whichever locale was requested last. Each constant value must match a key
 * in the bundle exactly, including case.
 */
package com.qualara.vis.graphboard;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Identifiers for text in the Graphboard user interface.
 * This is to centralize external Graphboard strings.
 *
 */
public class GraphboardInternationalization {
  /**
   * Frame title
   */
  public static final String TITLE = "title";

  /**
   * Initial frame message
   */
  public static final String INITIAL_MSG = "initialMsg";

  /**
   * Like every constant here, this value is a bundle key, not display text;
   * ResourceBundle.getString throws MissingResourceException when the key is absent from the
   * bundle.
   */
  public static final String NOT_IMPL_DELETE = "notImplementedYetDelete";
  /**
   * "Yes"
   */
  public static final String YES = "yes";
  /**
   * "No"
   */
  public static final String NO = "no";
  /**
   * "Ok"
   */
  public static final String OK = "ok";
  /**
   * "Cancel"
   */
  public static final String CANCEL = "cancel";
  /**
   * "Apply"
   */
  public static final String APPLY = "apply";
  /**
   * "Help"
   */
  public static final String HELP = "help";
  /**
   * "Manage"
   */
  public static final String MANAGE = "manage";
  /**
   * Keys for the location and local-repository labels and for five numbered style entries, STYLE1
   * to STYLE5.
   */
  public static final String LOCATION = "location";
  public static final String LOCAL_REPOSITORY = "localRepository";
  public static final String STYLE1 = "style1";
  public static final String STYLE2 = "style2";
  public static final String STYLE3 = "style3";
  public static final String STYLE4 = "style4";
  public static final String STYLE5 = "style5";
  /**
   * "Add"
   */
  public static final String ADD = "add";
  
  /**
   * The keys from here through the invalid-stylesheet alert cover menu entries,
   * stylesheet-creation dialog fields and confirmation and alert texts; in this group each tooltip
   * key is its base key with Tooltip appended.
   */
  public static final String FILE = "file";
  public static final String NEW_VISUALIZATION = "newVisualizaion";
  public static final String SWITCH_DATA = "switchData";
  public static final String EXPORT = "export";
  public static final String EDIT = "edit";
  public static final String PALETTES = "palettes";
  public static final String DEBUG = "debug";
  public static final String RECENT_FILES = "recentFiles";
  public static final String STYLES = "styles";
  public static final String STYLESHEET = "stylesheet";
  public static final String COLORS = "colors";
  public static final String DATE = "date";
  public static final String STYLE_DESCRIPTION = "styleDescription";
  public static final String MAKE_STYLESHEET = "makeStylesheet";
  public static final String STYLESHEET_NAME = "stylesheetName";
  public static final String STYLESHEET_NAME_TOOLTIP = "stylesheetNameTooltip";
  public static final String COLORS_WITH_COLON = "colorsWithColon";
  public static final String COLORS_WITH_COLON_TOOLTIP = "colorsWithColonTooltip";
  public static final String DESCRIPTION = "description";
  public static final String DESCRIPTION_TOOLTIP = "descriptionTooltip";
  public static final String SET_AS_DEFAULT_STYLE = "setAsDefaultStyle";
  public static final String SET_AS_DEFAULT_STYLE_TOOLTIP = "setAsDefaultStyleTooltip";
  public static final String STYLESHEET_EXIST = "stylesheetExist";
  public static final String BAD_STYLESHEET_ALERT_TITLE = "badStylesheetAlertTitle";
  public static final String BAD_STYLESHEET_ALERT_MESSAGE ="badStylesheetAlertMessage";
  public static final String CONFIRM_FILE_REPLACE = "confirmFileReplace";
  public static final String CONFIRM_FILE_REPLACE_MESSAGE = "confirmFileReplaceMessage";
  public static final String CONFIRM_FILE_DELETE = "confirmFileDelete";
  public static final String CONFIRM_FILE_DELETE_MESSAGE = "confirmFileDeleteMessage";
  public static final String SAVE_STYLESHEET_ALERT_MESSAGE = "saveStylesheetAlertMessage";
  public static final String EMPTY_STYLESHEET__MESSAGE = "emptyStylesheetMessage";
  public static final String INVALID_STYLESHEET_NAME_ALERT_TITLE = "invalidStylesheetName";
  public static final String INVALID_STYLESHEET_NAME_ALERT_MESSAGE = "invalidStylesheetNameAlertMessage";

  /**
   * Keys for switching stylesheets and related actions; ADD_MENU_TOOLTIP below does not follow the
   * Tooltip-suffix pattern and uses addToolTip, with a capital T.
   */
  public static final String SWITCH_STYLESHEET = "switchStylesheet";
  public static final String OVERWRITE_ALL_STYLES = "overwriteAllStyles";
  public static final String OVERWRITE_ALL_STYLES_TOOLTIP = "overwriteAllStylesTooltip";
  public static final String PRESERVE_MODIFIED_STYLES = "preserveModifiedStyles";
  public static final String PRESERVE_MODIFIED_STYLES_TOOLTIP = "preserveModifiedStylesTooltip";
  public static final String SET_STYLE_SHEET = "setStyleSheet";
  public static final String DELETE = "delete";
  public static final String ADD_LEGENDS = "addLegends";
  public static final String ADD_MENU_TOOLTIP = "addToolTip";
  public static final String STYLE_OVERRIDES = "styleOverrides";
  
  public static final String LOAD_PROPERTIES_ERROR = "loadPropertiesError";
  public static final String TEMPLATEBUILDER_INIT_DIRECTION = "templateBuilderInitDirection";
  public static final String ZOOM_IN_BUTTON = "zoomin";
  public static final String ZOOM_OUT_BUTTON = "zoomout";
  public static final String FIT_HORIZONTAL_BUTTON = "fitHorizontal";
  public static final String FIT_VERTICAL_BUTTON = "fitVertical";
  public static final String PRINT_ALL_LAYERS = "printAllLayers";
  public static final String LABEL_WIDOW_ORPHANS = "labelWidowOrphans";
  public static final String LABEL_CONTINUATION_TOP = "labelContinuationTop";
  public static final String LABEL_CONTINUATION_BOTTOM = "labelContinuationBottom";
  public static final String LABEL_STYLESHEET_SAMPLE = "labelStyleSheetSample";
  public static final String TITLE_DIALOG_TEMPLATEANDSTYLESHEET = "titledialogtemplateandstylesheet";
  public static final String LABEL_LOCALPATH = "labelLocalPath";
  public static final String LOCALPATH = "localPath";
  public static final String REMOTEPATH = "remotePath";
  public static final String WARNING = "warning";
  
  /**
   * These keys are dotted and, unlike the constants above, not declared final, so an assignment
   * anywhere changes which key every later lookup uses.
   */
  public static String SELECTDIALOG_LOCALPATH ="SelectDialog.LocalPath";
  public static String SELECTDIALOG_REMOTEPATH ="SelectDialog.RemotePath";
  public static String SELECTDIALOG_TITLE ="SelectDialog.Title";
  public static String SELECTDIALOG_LOCALLABEL ="SelectDialog.LocalLabel";
  public static String SELECTDIALOG_REMOTELABEL ="SelectDialog.RemoteLabel";
  public static String SELECTDIALOG_IMPORT = "SelectDialog.Import";
  public static String SELECTDIALOG_FOLDER = "SelectDialog.Folder";
  public static String SELECTDIALOG_VERSION_INQUIRE = "SelectDialog.Version.Inquire";
  
  //progressing bar.
  public static String READINGDATA = "ReadingData";
  /**
   * GraphboardProgress maps its progress types to READINGDATA and the three keys that follow, and
   * it shows PROCESSCANCELLED, whose value is ProgressCancelled, after a cancel.
   */
  public static String PROCESSINGDATA = "ProcessingData";
  public static String BUILDING = "Building";
  public static String GETTINGRESULTS = "GettingResults";
  public static String PROCESSCANCELLED = "ProgressCancelled";

  /**
   * Keys for the visualization resource dialog's title and actions; like the select-dialog keys,
   * they are not final.
   */
  public static String VIZ_RESOURCE_TITLE = "vizResourceTitle";
  public static String VIZ_RESOURCE_TEMPLATE = "vizResourceTemplate";
  public static String VIZ_RESOURCE_STYLESHEET = "vizResourceStyleSheet";
  public static String VIZ_RESOURCE_IMPORT = "vizResourceImport";
  public static String VIZ_RESOURCE_EXPORT = "vizResourceExport";
  public static String VIZ_RESOURCE_RENAME = "vizResourceRename";
  public static String VIZ_RESOURCE_DELETE = "vizResourceDelete";
  public static String VIZ_RESOURCE_CLOSE = "vizResourceClose";
  public static String VIZ_RESOURCE_HELP = "vizResourceHelp";
  public static String RENAME_DIALOG_TITLE="rename_Dialog_Title";
  
  public static final String FILE_CHOOSER_FOLDER_NAME = "folderName";
  
  /**
   * The Internationalized resource bundle
   */
  public static ResourceBundle UiBundle = null;

  /** Name of the bundle for our strings */
  private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.resource.GraphboardUiBundle";

  static {
    // Loading happens once, when the class is first used, for the JVM default locale. Catching
    // Throwable means a missing bundle only logs a warning and leaves UiBundle null, instead of
    // making class initialization fail.
    ResourceBundle bundle = null;
    try {
      bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
    } catch (Throwable t) {
      Log.warning("The resrouce bundle " + LOCAL_UI_BUNDLE + " was not available.");
    }
    // The field is assigned through a local, so it is set exactly once whether loading succeeded
    // or not.
    UiBundle = bundle;
  }

  /**
   * Retrieves a String from the UI resource bundle by key using the specified locale
   * @param key
   *            the key
   * @param locale
   *            the locale
   * @return the String
   */
  public static String getString(String key, Locale locale) {
    // A null locale reuses the current bundle; ResourceBundle.getString throws
    // MissingResourceException for an unknown key.
    return GraphboardInternationalization.getLocalizedBundle(locale).getString(key);
  }

  /**
   * Retrieves a String from the UI resource bundle by key using the specified locale
   * and inserts the given arguments.
   * @param key
   *            the key
   * @param arguments
   *            the arguments
   * @param locale
   *            the locale
   * @return the String
   */
  public static String getLocalizedMessage(String key, Object[] arguments, Locale locale) {
    ResourceBundle bundle = GraphboardInternationalization.getLocalizedBundle(locale);
    // The bundle text is treated as a MessageFormat pattern: the pattern "{0} of {1}" with
    // arguments {3, 10} formats to "3 of 10", and single quotes in the pattern act as escapes.
    MessageFormat format = new MessageFormat(bundle.getString(key));

    return format.format(arguments);
  }

  /* Locale of most recent use */
  private static Locale currentLocale = null;

  /*
   * Reloads the bundle when a locale other than the most recently used one
   * is requested; a null locale keeps the current bundle.
   */
  private static ResourceBundle getLocalizedBundle(Locale locale) {
    // Locales are compared by reference, so an equal Locale held in a different object still
    // triggers a reload. currentLocale starts as null, so the first non-null locale always
    // reloads, even when it is the default locale.
    if (null == locale || locale == currentLocale) {
      return UiBundle;
    }

    // This replaces the shared UiBundle, so later lookups with a null locale, and any direct
    // reader of the field, get this locale's text. Unlike the static loader, a missing bundle here
    // propagates MissingResourceException to the caller.
    UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
    // This is set only after getBundle returns, so a failed load leaves the previous locale
    // recorded.
    currentLocale = locale;

    return UiBundle;
  }
}
