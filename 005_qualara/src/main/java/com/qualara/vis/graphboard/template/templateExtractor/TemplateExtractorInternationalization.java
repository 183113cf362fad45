/*
 * Loads the extractor's user-interface resource bundle once, when the class is initialized, and
 * exposes it together with the key strings used to look up its labels, tooltips and alert texts.
 * Other classes in this package read UiBundle and pass one of these keys to getString, so every
 * lookup depends on the single load attempt made here.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.util.Log;

import java.util.ResourceBundle;

class TemplateExtractorInternationalization {

	/**
	 * Base name given to ResourceBundle.getBundle, which resolves it against the default locale.
	 */
	private final static String LOCAL_UI_BUNDLE =
            "com.qualara.vis.graphboard.template.templateExtractor.resource.extractorUiBundle";
    /**
     * Assigned exactly once, by the static block; it holds null when the bundle could not be
     * loaded.
     */
    public static final ResourceBundle UiBundle;

    /* Do the loading of resources here so we have only a single place where loading the bundle could fail */
    static {
        // A local is used because a static final field may be assigned only once, so the field is
        // set after the try whether loading succeeded or not.
        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
        } catch (Throwable t) {
            // possible NullPointer, MissingResource etc
            Log.warning("The resrouce bundle " + LOCAL_UI_BUNDLE
                    + " was not available.");
        }
        // Reached with null after the catch has logged its warning.
        UiBundle = bundle;
    }

    /**
     * Keys for the extractorUiBundle.properties file.
     */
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
    /**
     * TemplateExtractorVarItem declares private constants with these same three strings and uses
     * them both as stored combo values and as bundle keys.
     */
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

	/**
	 * Used by TemplateExtractorVarItem to name the axis slot a variable fills, followed by an
	 * element index suffix when the graph has several elements.
	 */
	public static final String X_DIMENSION = "x";
	public static final String Y_DIMENSION = "y";
	public static final String Z_DIMENSION = "z";
	public static final String COLORCOMPONENT = "colorComponent";

    /** Alert Message */
    public static final String INVALID_TEMPLATE_NAME_ALERT_MESSAGE = "invalidTemplateNameAlertMessage";
    public static final String INVALID_TEMPLATE_NAME_ALERT_TITLE = "invalidTemplateNameAlertTitle";

}
