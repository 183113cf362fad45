/*
 * Keeps the string keys for localized error texts, loads their resource bundle once when the class
 * is first initialized, and formats one looked-up pattern with a single argument. The static
 * UiBundle field is the shared state: the static block fills it, and getLocalizedMessage and other
 * classes such as ExceptionDialog read it. Each constant is only a key, so the bundle must hold an
 * entry with exactly that spelling.
 */
package com.qualara.vis.graphboard.errors;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/*
 * This class is the container for all keys to be resolved for localization of
 * error messages.  Also included is a method for message resolution.
 */
public class ErrorInternationalization
{
/**
 * Holds no instance state, since every member is static, so creating an instance adds nothing.
 */
public ErrorInternationalization()
    {
    
    }
    
    /**
     * Each value must match a key in the bundle exactly, because bundle keys are case-sensitive;
     * changing a value without changing the bundle makes lookups throw MissingResourceException.
     */
    public static final String DATABASE_DRIVER = "databaseDriver";
    public static final String CREDENTIALS_ERROR = "credentialsError";
    public static final String DATASET_ERROR = "datasetError";
    public static final String CONNECTION_FAILED_ERROR = "connectionFailedError";
    public static final String FILE_NOT_FOUND_ERROR = "fileNotFoundError";
    public static final String UNKNOWN_INTERNAL_ERROR = "unknownInternalError";
    public static final String URI_SYNTAX_ERROR = "uriSyntaxException";
    public static final String VIZ_DB_ERROR = "vizDBError";
    public static final String STYLESHEET_LOADER_ERROR = "styleSheetLoaderError";
    
    public static final String ERROR_TEXT = "errorText";
    public static final String WINDOW_TITLE = "windowTitle";
    public static final String CAUSE_OF_ERROR = "errorCause";
    public static final String BAD_ARGUMENT = "badArgument";
    
    public static final String LOADING_SPSSLIC_ERROR_TITILE = "loadingSpsslicErrorTitle";
    public static final String LOADING_SPSSLIC_ERROR_ALERT = "loadingSpsslicErrorAlert";
    
    /**
     * These two keys begin with an upper-case letter, so the bundle entries must be spelled the
     * same way.
     */
    public static final String LOADING_LICENSE_AUTHORIZATION_WIZARD_ERROR_TITLE = "LoadingLicenseAuthorizationErrorTitle";
    public static final String LOADING_LICENSE_AUTHORIZATION_WIZARD_ERROR_ALERT = "LoadingLicenseAuthorizationErrorAlert";
    
    public static final String INVALID_LICENSE_ALERT = "invalidLicenseAlert";
    public static final String INVALID_LICENSE_LAUNCH_WIZARD = "invalidLicenseLaunchWizard";
    public static final String INVALID_LICENSE_CANCEL = "invalidLicenseCancel";

    /**
     * Base name passed to ResourceBundle.getBundle, which resolves it against the default locale
     * and falls back to the base bundle.
     */
    private static final String LOCAL_UI_BUNDLE =
            "com.qualara.vis.graphboard.errors.resource.ErrorMessageBundle";
    
    /**
     * Stays null when loading fails, so every reader of this field depends on the load having
     * succeeded.
     */
    public static ResourceBundle UiBundle;
    static
    {
        try
        {
            UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
        }
        catch (Throwable e)
        {
            Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
            // Explicit null marks the failed load, so readers can tell it apart from a bundle that
            // loaded.
            UiBundle = null;
        }
    }
    
    public static final String INTERNAL_ERROR = "internalError";
    public static final String UNDEFINED_FUNCTION = "undefinedFunction";
    public static final String SYNTAX_ERROR = "syntaxError";
    public static final String PARSE_ERROR = "parseError";
    public static final String INTERNAL_TRANSLATOR_ERROR = "internalTranslatorError";
    public static final String TRANSLATION_FAILED_ERROR = "translationFailedError";
    public static final String UNSUPPORTED_FEATURE = "unsupportedFeature";
    public static final String GPL_TRANSLATION_ERROR = "gplTranslationError";
    public static final String DATA_NOT_CATEGORICAL_ERROR = "dataNotCategoricalError";
    public static final String DATA_NOT_NUMERIC_ERROR = "dataNotNumericError";
    public static final String SUMMARY_REQUIRED_ERROR = "summaryRequiredError";
    public static final String DUPLICATE_COLUMN_ERROR = "duplicateColumnError";
    public static final String DELIMITED_FILE_ERROR = "delimitedFileError";
    public static final String TOO_MANY_CELLS_ERROR = "tooManyCellsError";
    public static final String UNKNOWN_COLUMN_ERROR = "unknownColumnError";
    public static final String USER_SOURCE_ERROR = "userSourceError";
    public static final String VIZ_DATA_ERROR = "vizDataError";
    public static final String INCOMPATIBLE_FACETING_ERROR = "incompatibleFacetingError";
    public static final String PAGE_FIT_ERROR = "pageFitError";
    public static final String IO_ERROR = "ioError";
    public static final String VIZ_PARSER_MISCONFIGURED_ERROR = "vizParserMisconfiguredError";
    public static final String STYLE_SHEET_ERROR = "styleSheetError";
    public static final String STAT_DIMENSION_ERROR = "statDimensionError";
    public static final String BAD_PARAMETER_ERROR = "badParameterError";
    public static final String DERIVED_VAR_ERROR = "derivedVarError";
    public static final String INCOMPATIBLE_DOMAIN_ERROR = "incompatibleDomainError";
    public static final String INCOMPATIBLE_VARIABLES_ERROR = "incompatibleVariablesError";
    public static final String STACKED_DATE_ERROR = "stackedDateError";
    public static final String STAT_NEEDS_CONTINUOUS_ERROR = "statNeedsContinuousError";
    public static final String STAT_VARIABLES_ERROR = "statVariablesError";
    public static final String TEMPLATE_SPEC_ERROR = "templateSpecError";
    public static final String VIZ_SPEC_ERROR = "vizSpecError";
    public static final String VIZ_RUNTIME_ERROR = "vizRuntimeError";
    public static final String OOM_ERROR = "oomError";
    public static final String DOTBLEND_ERROR = "dotBlendError";
    public static final String PARSER_SYNTAX_ERROR = "parserSyntaxError";
    public static final String TEMPLATE_IMPORT_ERROR = "templateImportError";
    public static final String BAD_STYLESHEET_FILE_ERROR = "badStyleSheetFileError";
    public static final String BAD_STYLE_DEMO_SPEC_ERROR = "badStyleDemoSpecError";
    public static final String BAD_LABEL_VARIABLE_ERROR = "badLabelVariableError";
    public static final String RENDER_ERROR = "renderError";
    /**
     * ExceptionDialog looks up "undoSpecError" and "specError" by literal string, so these two
     * values must stay equal to those literals.
     */
    public static final String UNDOABLE_SPECIFICATION_ERROR = "undoSpecError";
    public static final String SPECIFICATION_ERROR = "specError";
    public static final String INVALID_LICENSE = "invalidLicense";
    public static final String INVALID_LICENSE_SUB_CODE = "invalidLicenseSubCode";
    
    /**
     * Requires UiBundle to be non-null, since the first step dereferences it, and throws
     * MissingResourceException if messageKey has no entry.
     */
    public static String getLocalizedMessage(String messageKey, String arg)
    {
        String messagePattern = UiBundle.getString(messageKey);
        // MessageFormat treats single quotes as escape characters, so a literal apostrophe in a
        // bundle pattern must be written as two apostrophes.
        MessageFormat formatter = new MessageFormat(messagePattern);
        // The argument fills placeholder {0}; for example, a pattern "Unknown column {0}" with arg
        // "age" yields "Unknown column age", and a null arg is written as "null".
        return formatter.format(new Object[] { arg });
    }
    

}
