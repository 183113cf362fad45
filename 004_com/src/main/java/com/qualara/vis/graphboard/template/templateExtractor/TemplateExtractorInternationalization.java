/*
 * Looks up the template extractor's user-interface text in one resource bundle, using the key
 * constants declared here. There are three lookups: by key alone in the default locale, by key
 * with arguments filled in through MessageFormat, and by key for a given Language. The Language
 * lookup tries that language's locale first, then an available locale with the same language code,
 * then the default bundle. When the class initializes, it also loads the default-locale bundle
 * once into UiBundle, logging a warning instead of failing if the bundle cannot be found.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.support.xml.Language;
import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class TemplateExtractorInternationalization {
	public static final String TITLE = "title";
	public static final String NAME = "name";
	public static final String NAME_TOOLTIP = "nameTooltip";
	public static final String DESCRIPTION = "description";
	public static final String DESCRIPTION_TOOLTIP = "descriptionTooltip";
	public static final String VALID_TYPES = "validTypes";
	public static final String VALID_TYPES_TOOLTIP = "validTypesTooltip";
	public static final String DATA_TITLE = "dataTitle";
	public static final String REMOVE_STYLES = "removeStyles";
	public static final String EDIT_STYLES = "editStyles";
	public static final String ALL_STYLES = "allStyles";
	public static final String REMOVE_STYLES_TOOLTIP = "removeStylesTooltip";
	public static final String EDIT_STYLES_TOOLTIP = "editStylesTooltip";
	public static final String ALL_STYLES_TOOLTIP = "allStylesTooltip";
	public static final String CATEGORICAL = "categorical";
	public static final String CONTINUOUS = "continuous";
	public static final String EITHER = "either";
	public static final String VALUES = "values";
	public static final String CATEGORIES = "categories";
	public static final String VARIABLE_NAME = "variableName";
	public static final String VARIABLE_NAME_TOOLTIP = "variableNameTooltip";
	public static final String VARIABLE_LABEL = "variableLabel";
	public static final String VARIABLE_LABEL_TOOLTIP = "variableLabelTooltip";
	public static final String SAVE_TO_LOCAL = "local";
	public static final String X_DIMENSION = "x";
	public static final String Y_DIMENSION = "y";
	public static final String Z_DIMENSION = "z";
	public static final String COLORCOMPONENT = "colorComponent";
	public static final String INVALID_TEMPLATE_NAME_ALERT_MESSAGE = "invalidTemplateNameAlertMessage";
	public static final String INVALID_TEMPLATE_NAME_ALERT_TITLE = "invalidTemplateNameAlertTitle";
	public static final String INVALID_TEMPLATE_VARIABLE_NAME_ALERT_MESSAGE = "invalidTemplateVariableNameAlertMessage";
	public static final String INVALID_TEMPLATE_VARIABLE_NAME_ALERT_TITLE = "invalidTemplateVariableNameAlertTitle";
	public static final String DUPLICATE_TEMPLATE_VARIABLE_NAME_ALERT_MESSAGE = "duplicateTemplateVariableNameAlertMessage";
	public static final String DUPLICATE_TEMPLATE_VARIABLE_NAME_ALERT_TITLE = "duplicateTemplateVariableNameAlertTitle";
	public static final String ICON_LABEL_TOOLTIP = "iconLabelTooltip";
	public static final String LANGUAGE_OVERRIDE_TITLE = "languageOverrides";
	public static final String LANGUAGE = "language";
	public static final String LANGUAGE_TOOLTIP = "languageTooltip";
	public static final String OK_DISABLED_TOOLTIP = "okDisabledTooltip";
	public static final String VARIABLE_DESCRIPTION_TOOLTIP= "variableDesciption";
	public static final String LANGUAGE_OVERRIDE_ACTION = "languageOverride";
	public static final String LANGUAGE_OVERRIDES = "languageOverrideLabel";
	public static final String LANGUAGE_OVERRIDES_TOOLTIP = "languageOverrideLabelTooltip";
	public static final String ADD_LANGUAGE = "addLanguage";
	
	/**
	 * Loads the bundle on each call and formats the stored pattern with the arguments, so a
	 * pattern "{0} is invalid" with arguments {"a b"} yields "a b is invalid". Apostrophes in the
	 * pattern follow MessageFormat quoting rules, and a missing key throws
	 * MissingResourceException.
	 */
	static public String getLocalizedMessage(String key, Object[] arguments) {
		String localized = "";
		ResourceBundle uiResources = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		MessageFormat messageFormat = new MessageFormat(uiResources.getString(key));
		localized = messageFormat.format(arguments);
		return localized;
		
	}
	
	/**
	 * Returns the stored text as is, without MessageFormat processing, so braces and quotes come
	 * back unchanged; a missing key throws MissingResourceException.
	 */
	static public String getLocalizedMessage(String key) {
		ResourceBundle uiResources = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		return uiResources.getString(key);
	}
	
	/**
	 * Base name shared by every lookup here; ResourceBundle finds locale-specific variants by its
	 * usual suffix search on this name.
	 */
	private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.template.templateExtractor.resource.extractorUiBundle"; 

	/**
	 * The bundle for the default locale, loaded once; null when it could not be loaded.
	 */
	public static final ResourceBundle UiBundle;

	static {
		ResourceBundle bundle = null;
		// Catching any Throwable keeps a missing bundle from stopping class initialization; in
		// that case UiBundle stays null.
		try {
			bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		} catch (Throwable t) {
			Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
		}
		UiBundle = bundle;
	}

	/**
	 * Picks the bundle that best matches the language, then reads the key from it. If the
	 * exact-locale lookup throws, bundle stays null and the available JVM locales are scanned. The
	 * last resort is the default-locale bundle, which throws if it is also absent. A key missing
	 * from the chosen bundle throws MissingResourceException.
	 */
	public static String getLocalizedMessage(String string, Language language) {
		ResourceBundle  bundle = null;
		try {
			// ask for the exact locale first
			final Locale locale = language.getLocale();
			bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
		} catch (MissingResourceException mre) {
			// ignore -- fall back to a matching language below
		}
		if (bundle == null) {
			// ask for an available locale whose language matches xmlLang
			String currentLang = language.getXmlLang();
			final Locale[] locales = Locale.getAvailableLocales();
			for (int i = 0; i < locales.length; i++) {
				currentLang = locales[i].getLanguage();
				// Uses equals, so xmlLang must match the locale's language code exactly, including
				// case.
				if (language.getXmlLang().equals(currentLang) == true) {
					// only accept matching 2 or 3 letter language, i.e. "zh"
					try {
						bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locales[i]);
						// Stops at the first matching locale whose bundle loads, so the order of
						// Locale.getAvailableLocales decides between regional variants.
						break;
					} catch (MissingResourceException mre2) {
						// ignore - try the next matching locale
					}
				}
			}
			if (bundle == null) {
				// not found but just have to return something
				bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
			}
		}
		return bundle.getString(string);
	}
}
