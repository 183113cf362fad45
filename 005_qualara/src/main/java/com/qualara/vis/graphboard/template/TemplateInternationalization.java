/*
 * Turns UI text keys for the template chooser into localized strings from one resource bundle, and
 * can format them with MessageFormat arguments. The bundle is loaded for the default locale when
 * the class initializes and is kept in a shared public static field. Any call that passes a locale
 * other than the current one reloads the bundle and replaces that field. Later calls without a
 * locale then read the bundle of the last locale passed. The public constants are bundle keys, not
 * display text.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Internationalization for template model
 * 
 * Keys for the localized template strings, which are looked up in the templates UI bundle.
 *
 */
public class TemplateInternationalization {
	/**
	 * Each value is passed to ResourceBundle.getString, so renaming a value here needs the same
	 * key in every localized variant of the bundle.
	 */
	public final static String BASIC = "basic";
	public final static String DETAILED = "detailed";
	public final static String TEMPLATE_CHOOSER_TITLE = "templateChooser";
	public final static String GRAPH_OF = "graphOf";
	public final static String SUMMARY = "summary";

	public final static String VARIABLE_LABEL_PREFIX = "Variable_Label_";
	public final static String VARIABLE_NAME_PREFIX = "Variable_Name_";
	public final static String VARIABLE_ICON_PREFIX = "Variable_Icon_";

	public final static String  AESTHETIC_LABEL_PREFIX   = "Aesthetic_Label_";
	public final static String  AESTHETIC_NAME_PREFIX   = "Aesthetic_Name_";
	public final static String  AESTHETIC_ICON_PREFIX    = "Aesthetic_Icon_";

	public final static String OPTIONAL_AESTHETICS = "optional_Aesthetics";
	public final static String PANEL_AND_ANIMATION = "panel_And_Animation";
	public final static String PANEL_ACROSS_LABEL = "panel_Across";
	public final static String PANEL_DOWN_LABEL = "panel_Down";
	public final static String ANIMATION_LABEL = "animation";
	public final static String SUMMARYSTATISTIC_LABEL = "summary_Statistic";

	public final static String TEMPLATE_DEFAULT_LABEL = "templateDefaultLabel";

	public final static String TOO_MANY_FIELDS_1 = "tooManyFields1";
	public final static String TOO_MANY_FIELDS_2 = "tooManyFields2";
	public final static String TOO_MANY_FIELDS_3 = "tooManyFields3";

	public final static String SAVE_TEMPLATE_ALERT_MESSAGE = "saveTemplateAlertMessage";
	public final static String SAVE_TEMPLATE_FILE__ALERT_MESSAGE = "saveTemplateFileAlertMessage";
	public final static String TEMPLATE_EXIST = "templateExist";
	public final static String FILE_EXIST = "fileExist";

	public final static String TITLE_PANE = "titlePane";
	public final static String CHOOSE_TEMPLATE = "chooseTemplate";
	public final static String NO_SUITABLE_TEMPLATE = "noSuitableTemplate";

	public final static String X = "x";
	public final static String Y = "y";
	public final static String Z = "z";
	public final static String ROWS = "rows";
	public final static String COLUMNS = "columns";
	public final static String CATEGORIES = "categories";
	public final static String COLOR = "color";
	/**
	 * The key is the plural "sizes", although the constant is named SIZE.
	 */
	public final static String SIZE = "sizes";
	public final static String ALL = "all";
	public final static String VALUES = "values";


	public final static String TEMPLATE_COMBO_TITLE="templateComboTitle";

	//Mnemonics
	public final static String TEMPLATEE_MNEMONIC = "graphMnemonic";
	public final static String SUMMARY_MNEMONIC = "summaryMnemonic";

	public final static String PANEL_ACROSS_MNEMONIC = "panelAcrossMnemonic";
	public final static String PANEL_DOWN_MNEMONIC = "panelDownMnemonic";
	public final static String ANIMATION_MNEMONIC = "animateMnemonic";

	public final static String TITLE_MNEMONIC = "titleMnemonic";
	public final static String SUBTITLE_MNEMONIC = "subtitleMnemonic";
	public final static String FOOTNOTE_MNEMONIC = "footnoteMnemonic";

	public final static String DEFAULT_TITLE_MNEMONIC = "defaultTitleMnemonic";
	public final static String USER_TITLE_MNEMONIC = "userTitleMnemonic";

	public final static String MANAGE_MNEMONIC = "manageMnemonic";
	public final static String LOCATION_MNEMONIC = "locationMnemonic";
	public final static String IMPORT_MNEMONIC = "importMnemonic";
	public final static String EXPORT_MNEMONIC = "exportMnemonic";
	public final static String RENAME_MNEMONIC = "renameMnemonic";
	public final static String DELETE_MNEMONIC = "deleteMnemonic";

	private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.template.resource.templatesUiBundle";
	/**
	 * This is the locale of the bundle held in UiBundle. It stays null until a call passes a
	 * non-null locale, even though the static initializer has already loaded the default-locale
	 * bundle.
	 */
	private static Locale currentLocale;


	public static String getLocalizedMessage(String key, Object[] values, Locale locale) {
		// MessageFormat built this way uses the JVM default format locale, so numbers and dates in
		// values follow that locale even when another locale chose the pattern. For example, a
		// pattern "{0} of {1}" with values {"A", "B"} gives "A of B". An unknown key makes
		// getString throw MissingResourceException.
		MessageFormat formatter = new MessageFormat(getLocalizedBundle(locale).getString(key));
		return formatter.format(values);
	}

	public static String getLocalizedString(String key, Locale locale) {
		return getLocalizedBundle(locale).getString(key);
	}

	/**
	 * Reads the key from the bundle of the locale used last (the default locale at first).
	 */
	public static String getLocalizedString(String key) {
		return getLocalizedString(key, null);
	}

	public static String getLocalizedMessage(String key, Object[] values) {
		// With a null locale the current bundle is kept, so the result depends on the last locale
		// any caller passed.
		return getLocalizedMessage(key, values, null);
	}

	//templates bundle
	public static ResourceBundle UiBundle;

	static {
		// A failure of any kind is logged, not thrown, so class loading still succeeds. In that
		// case UiBundle stays null until some call passes a locale.
		ResourceBundle tempUiBundle;
		try {
			tempUiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		} catch (Throwable e) {
			tempUiBundle = null;
			Log.warning("The resrouce bundle " + LOCAL_UI_BUNDLE + " was not available.");
		}
		UiBundle = tempUiBundle;
	}
	
	private static ResourceBundle getLocalizedBundle(Locale locale) {
		// Locales are compared by identity, so an equal Locale that is a different instance also
		// reloads the bundle. The new bundle overwrites the shared UiBundle for every later
		// caller.
		if ((null != locale) && (locale != currentLocale)) {
			UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
			currentLocale = locale;
			return UiBundle;
		} else
			return UiBundle;
	}

}
