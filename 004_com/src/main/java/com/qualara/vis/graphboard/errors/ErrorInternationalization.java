package com.qualara.vis.graphboard.errors;

import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.parser.BadArgumentException;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.parser.InternalParserException;
import com.qualara.gpl.parser.UndefinedFunctionException;
import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.translator.GplTranslationException;
import com.qualara.gpl.translator.InternalTranslatorException;
import com.qualara.gpl.translator.TranslationFailedException;
import com.qualara.gpl.translator.UnsupportedFeatureException;
import com.qualara.vis.action.stylesheet.StyleSheetException;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.CredentialException;
import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.DelimitedFileException;
import com.qualara.vis.exception.DerivedVariableException;
import com.qualara.vis.exception.DuplicateColumnNameException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleNestingException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.StackedDateException;
import com.qualara.vis.exception.StatisticDimensionException;
import com.qualara.vis.exception.StatisticNeedsContinuousException;
import com.qualara.vis.exception.StatisticVariablesException;
import com.qualara.vis.exception.SummaryRequiredException;
import com.qualara.vis.exception.TooManyCellsException;
import com.qualara.vis.exception.UngrammaticDotBlendException;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.UserSourceException;
import com.qualara.vis.exception.VisualizationConnectionFailedException;
import com.qualara.vis.exception.VisualizationDataException;
import com.qualara.vis.exception.VisualizationDatabaseDriverException;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationDatasetException;
import com.qualara.vis.exception.VisualizationParserConfigurationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.exception.VisualizationSpssSavFileException;
import com.qualara.vis.exception.VisualizationURISyntaxException;
import com.qualara.vis.graphboard.styleSheet.BadStyleSheetFileException;
import com.qualara.vis.graphboard.styleSheet.StyleSheetLoaderException;
import com.qualara.vis.graphboard.styleSheet.component.BadStyleDemoSpecException;
import com.qualara.vis.template.TemplateImportException;
import com.qualara.vis.template.TemplateSpecificationException;
import com.qualara.vis.util.ParserUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Internationalization messages for parsing, translating and the capture of
 * exceptions from backend libraries. In addition this holds some standard error
 * messages used in the UI.
 */
public class ErrorInternationalization {
    /**
     * The window title for error dialogs.
     */
    public static final String WINDOW_TITLE = "windowTitle";

    /**
     * Local label introducing the probable cause of an error.
     */
    public static final String CAUSE_OF_ERROR = "errorCause";

    /**
     * Message for an unknown internal error.
     */
    public static final String UNKNOWN_INTERNAL_ERROR = "unknownInternalError";

    /**
     * Retrieves the basic format message for a parser error.
     */
    public static final String BAD_ARGUMENT = "badArgument";

    /**
     * Retrieves the basic format message for a parser error.
     */
    public static final String INTERNAL_ERROR = "internalError";

    /**
     * Retrieves the basic format message for a parser error.
     */
    public static final String UNDEFINED_FUNCTION = "undefinedFunction";

    /**
     * Retrieves the basic format message for a parser error.
     */
    public static final String SYNTAX_ERROR = "syntaxError";

    /**
     * Retrieves the basic format message for a parser error.
     */
    public static final String PARSE_ERROR = "parseError";

    /**
     * Retrieves the basic format message for a translation error.
     */
    public static final String INTERNAL_TRANSLATOR_ERROR = "internalTranslatorError";

    /**
     * Retrieves the basic format message for a translation error.
     */
    public static final String TRANSLATION_FAILED_ERROR = "translationFailedError";

    /**
     * Retrieves the basic format message for a translation error.
     */
    public static final String UNSUPPORTED_FEATURE = "unsupportedFeature";

    /**
     * Retrieves the basic format message for a translation error.
     */
    public static final String GPL_TRANSLATION_ERROR = "gplTranslationError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String DATA_NOT_CATEGORICAL_ERROR = "dataNotCategoricalError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String DATA_NOT_NUMERIC_ERROR = "dataNotNumericError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String SUMMARY_REQUIRED_ERROR = "summaryRequiredError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String DUPLICATE_COLUMN_ERROR = "duplicateColumnError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String DELIMITED_FILE_ERROR = "delimitedFileError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String TOO_MANY_CELLS_ERROR = "tooManyCellsError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String UNKNOWN_COLUMN_ERROR = "unknownColumnError";

    /**
     * Retrieves the basic format message for visualization source error.
     */
    public static final String USER_SOURCE_ERROR = "userSourceError";

    /**
     * Retrieves the basic format message for visualization data error.
     */
    public static final String VIZ_DATA_ERROR = "vizDataError";

    /**
     * Retrieves the basic format message for visualization data error.
     */
    public static final String INCOMPATIBLE_FACETING_ERROR = "incompatibleFacetingError";

    /**
     * Retrieves the basic format message for internal visualization database error.
     */
    public static final String VIZ_DB_ERROR = "vizDBError";

    /**
     * Retrieves the basic format message for unable to page rectangle over scan line.
     */
    public static final String PAGE_FIT_ERROR = "pageFitError";

    /**
     * Retrieves the basic format message for file not found error.
     */
    public static final String FILE_NOT_FOUND_ERROR = "fileNotFoundError";

    /**
     * Retrieves the basic format message for I/O error.
     */
    public static final String IO_ERROR = "ioError";

    /**
     * Parser instantiation failed because of a configuration error.
     */
    public static final String VIZ_PARSER_MISCONFIGURED_ERROR = "vizParserMisconfiguredError";

    /**
     * Invalid stylesheet [document] name error message.
     */
    public static final String STYLE_SHEET_ERROR = "styleSheetError";

    /**
     * Invalid statistic dimension.
     */
    public static final String STAT_DIMENSION_ERROR = "statDimensionError";

    /**
     * Invalid parameter with null message error message.
     */
    public static final String BAD_PARAMETER_ERROR = "badParameterError";

    /**
     * Derived variable encountered too many null source variable values error message.
     */
    public static final String DERIVED_VAR_ERROR = "derivedVarError";

    /**
     * Scale domain error.
     */
    public static final String INCOMPATIBLE_DOMAIN_ERROR = "incompatibleDomainError";

    /**
     * Incompatible transforms on variables error.
     */
    public static final String INCOMPATIBLE_VARIABLES_ERROR = "incompatibleVariablesError";

    /**
     * Visualization failed because a stacked interval contained dates.
     */
    public static final String STACKED_DATE_ERROR = "stackedDateError";

    /**
     * Visualization failed because a statistic needed continuous values for
     * its formulas.
     */
    public static final String STAT_NEEDS_CONTINUOUS_ERROR = "statNeedsContinuousError";

    /**
     * Visualization failed because a statistic variable was not categoric.
     */
    public static final String STAT_VARIABLES_ERROR = "statVariablesError";

    /**
     * Unable to process template specification error message.
     */
    public static final String TEMPLATE_SPEC_ERROR = "templateSpecError";

    /**
     * Unable to process visualization/stylesheet specification
     */
    public static final String VIZ_SPEC_ERROR = "vizSpecError";

    /**
     * Unable to load database driver error message.
     */
    public static final String DATABASE_DRIVER = "databaseDriver";

    /**
     * Error in the visualization runtime
     */
    public static final String VIZ_RUNTIME_ERROR = "vizRuntimeError";

    /**
     * Out of memory in the visualization render runtime
     */
    public static final String OOM_ERROR = "oomError";

    /**
     * Ungrammatic dot blend.
     */
    public static final String DOTBLEND_ERROR = "dotBlendError";

    /**
     * Syntax error in parser-processed string
     */
    public static final String PARSER_SYNTAX_ERROR = "parserSyntaxError";

    /**
     * Template import failed because of naming collisions.
     */
    public static final String TEMPLATE_IMPORT_ERROR = "templateImportError";

    /**
     * User credential error due to connect credentials
     */
    public static final String CREDENTIALS_ERROR = "credentialsError";

    /**
     * Improper dataset specified error message.
     */
    public static final String DATASET_ERROR = "datasetError";

    /**
     * Unable to connect using properties error message.
     */
    public static final String CONNECTION_FAILED_ERROR = "connectionFailedError";

    /**
     * Syntax error in source URI
     */
    public static final String URI_SYNTAX_ERROR = "uriSyntaxException";

    /**
     * Error in loading style sheet file.
     */
    public static final String STYLESHEET_LOADER_ERROR = "styleSheetLoaderError";

    /**
     * Error in loading style sheet file.
     */
    public static final String BAD_STYLESHEET_FILE_ERROR = "badStyleSheetFileError";

    /**
     * Error while regenerating the demo style spec.
     */
    public static final String BAD_STYLE_DEMO_SPEC_ERROR = "badStyleDemoSpecError";

    /**
     * Error while processing the labelVariable of a graphboard component. This
     * often means a problem with Adornments
     */
    public static final String BAD_LABEL_VARIABLE_ERROR = "badLabelVariableError";

    /**
     * Error message for supporting undoable errors
     */
    public static final String UNDOABLE_SPECIFICATION_ERROR = "undoSpecError";

    /**
     * Error message for supporting undoable errors
     */
    public static final String SPECIFICATION_ERROR = "specError";

    /**
     * Error message for supporting undoable errors
     */
    public static final String RENDER_ERROR = "renderError";

    /**
     * An error in creating the visualization, see <cause>
     */
    public static final String ERROR_TEXT = "errorText";

    /**
     * Error in creating a data processor for an SPSS .sav file.
     */
    public static final String SAV_FILE_OPEN_ERROR = "savFileOpenError";

    /**
     * These constants are resource keys, and they must match the bundle entries exactly, including
     * letter case.
     */
    public static final String LOADING_SPSSLIC_ERROR_TITILE = "loadingSpsslicErrorTitle";
    public static final String LOADING_SPSSLIC_ERROR_ALERT = "loadingSpsslicErrorAlert";

    // License verify errors
    public static final String INVALID_LICENSE = "invalidLicense";
    /**
     * These keys begin with an uppercase letter, unlike the other keys, and the bundle entries
     * must use the same spelling.
     */
    public static final String LOADING_LICENSE_AUTHORIZATION_WIZARD_ERROR_TITLE = "LoadingLicenseAuthorizationErrorTitle";
    public static final String LOADING_LICENSE_AUTHORIZATION_WIZARD_ERROR_ALERT = "LoadingLicenseAuthorizationErrorAlert";
    public static final String INVALID_LICENSE_ALERT = "invalidLicenseAlert";
    public static final String INVALID_LICENSE_LAUNCH_WIZARD = "invalidLicenseLaunchWizard";
    public static final String INVALID_LICENSE_CANCEL = "invalidLicenseCancel";
    public static final String INVALID_LICENSE_SUB_CODE = "invalidLicenseSubCode";


    /**
     * Default resource containing internationalization strings.
     */
    private static final String LOCAL_UI_BUNDLE =
            "com.qualara.vis.graphboard.errors.resource.ErrorMessageBundle";

    /**
     * Gets the local translation of a message formated with an argument.
     *
     * @param key     the message key.
     * @param message the argument to be used in the localized message.
     * @return the localized message.
     */
    public static String getLocalizedMessage(String key, String message) {
        // The bundle is looked up on every call, using the default locale at that moment. A key
        // that is missing from the bundle throws MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
        MessageFormat formatter =
                new MessageFormat(bundle.getString(key));
        // The argument fills placeholder {0} of the message pattern. MessageFormat treats single
        // quotes in the pattern as quoting, so a literal apostrophe in the bundle text has to be
        // doubled.
        return formatter.format(new Object[]{message});
    }

    /**
     * Gets the local translation of a message.
     *
     * @param key the message key.
     * @return the localized message.
     */
    public static String getLocalizedMessage(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
        // The text is returned as stored, with no MessageFormat processing, so quote rules do not
        // apply here.
        return bundle.getString(key);
    }

    /**
     * Converts a throwable into an user friendly error message.
     *
     * @param throwable the throwable presumed to have an English message.
     * @return the localized message.
     */
    public static String getMessage(Throwable throwable) {
        // The checks are made in order and the first instanceof match wins. A subclass must
        // therefore be tested before any of its superclasses, or the superclass message will hide
        // it.
        if (throwable instanceof StyleSheetLoaderException)
            return getLocalizedMessage(STYLESHEET_LOADER_ERROR);
        if (throwable instanceof BadStyleSheetFileException)
            return getLocalizedMessage(BAD_STYLESHEET_FILE_ERROR);
        if (throwable instanceof IncompatibleNestingException)
            return getLocalizedMessage(INCOMPATIBLE_FACETING_ERROR);
        if (throwable instanceof BadStyleDemoSpecException)
            return getLocalizedMessage(BAD_STYLE_DEMO_SPEC_ERROR);

        // parser
        if (throwable instanceof BadArgumentException)
            return getLocalizedMessage(BAD_ARGUMENT);
        if (throwable instanceof InternalParserException)
            return getLocalizedMessage(INTERNAL_ERROR);
        if (throwable instanceof UndefinedFunctionException)
            return getLocalizedMessage(UNDEFINED_FUNCTION);
        if (throwable instanceof UnparseableTextException)
            return getLocalizedMessage(SYNTAX_ERROR);
        // This is tested after the more specific parser checks, so if those types extend it, they
        // still get their own message.
        if (throwable instanceof GplParsingException)
            return getLocalizedMessage(PARSE_ERROR);

        // gpl translation
        if (throwable instanceof InternalTranslatorException)
            return getLocalizedMessage(INTERNAL_TRANSLATOR_ERROR);
        if (throwable instanceof TranslationFailedException)
            return getLocalizedMessage(TRANSLATION_FAILED_ERROR);
        // This type shares the message key of InternalTranslatorException.
        if (throwable instanceof TranslationFailureException)
            return getLocalizedMessage(INTERNAL_TRANSLATOR_ERROR);
        if (throwable instanceof UnsupportedFeatureException)
            return getLocalizedMessage(UNSUPPORTED_FEATURE);
        // This is tested after the specific translation checks, for the same ordering reason as
        // the parser group.
        if (throwable instanceof GplTranslationException)
            return getLocalizedMessage(GPL_TRANSLATION_ERROR);

        // connection
        if (throwable instanceof CredentialException)
            return getLocalizedMessage(CREDENTIALS_ERROR);

        // visualization source
        if (throwable instanceof DataNotCategoricalException)
            return getLocalizedMessage(DATA_NOT_CATEGORICAL_ERROR);
        if (throwable instanceof DataNotNumericException)
            return getLocalizedMessage(DATA_NOT_NUMERIC_ERROR);
        if (throwable instanceof SummaryRequiredException)
            return getLocalizedMessage(SUMMARY_REQUIRED_ERROR);
        // The duplicated column name is passed as the message argument.
        if (throwable instanceof DuplicateColumnNameException)
            return getLocalizedMessage(DUPLICATE_COLUMN_ERROR,
                    ((DuplicateColumnNameException) throwable).getColumn());
        if (throwable instanceof DelimitedFileException)
            return getLocalizedMessage(DELIMITED_FILE_ERROR);
        if (throwable instanceof TooManyCellsException)
            return getLocalizedMessage(TOO_MANY_CELLS_ERROR);
        if (throwable instanceof UnknownColumnException)
            return getLocalizedMessage(UNKNOWN_COLUMN_ERROR);
        if (throwable instanceof UserSourceException)
            return getLocalizedMessage(USER_SOURCE_ERROR);

        // visualization data
        if (throwable instanceof VisualizationDataException)
            return getLocalizedMessage(VIZ_DATA_ERROR);

        // db access
        if (throwable instanceof VisualizationDatabaseException)
            return getLocalizedMessage(VIZ_DB_ERROR);

        // url access
        if (throwable instanceof FileNotFoundException)
            return getLocalizedMessage(FILE_NOT_FOUND_ERROR);

        // url access
        if (throwable instanceof IOException)
            return getLocalizedMessage(IO_ERROR);


        if (throwable instanceof VisualizationParserConfigurationException)
            return getLocalizedMessage(VIZ_PARSER_MISCONFIGURED_ERROR);

        if (throwable instanceof StyleSheetException)
            return getLocalizedMessage(STYLE_SHEET_ERROR);

        if (throwable instanceof StatisticDimensionException)
            return getLocalizedMessage(STAT_DIMENSION_ERROR);

        if (throwable instanceof BadParameterException) {
            // A non-null parser message only selects the syntax-error text. The parser message
            // itself is not included in what is returned.
            String parserMessage = ParserUtilities.getParserExceptionMessage((BadParameterException) throwable);
            if (parserMessage != null) {
                return (getLocalizedMessage(PARSER_SYNTAX_ERROR));
            } else {
                return getLocalizedMessage(BAD_PARAMETER_ERROR);
            }
        }

        if (throwable instanceof DerivedVariableException)
            return getLocalizedMessage(DERIVED_VAR_ERROR);

        if (throwable instanceof IncompatibleDomainException)
            return getLocalizedMessage(INCOMPATIBLE_DOMAIN_ERROR);

        if (throwable instanceof IncompatibleVariablesException)
            return getLocalizedMessage(INCOMPATIBLE_VARIABLES_ERROR);
        
        if (throwable instanceof ScaleMergeException)
        {
            // This type shares the domain-error message with IncompatibleDomainException.
            return getLocalizedMessage(INCOMPATIBLE_DOMAIN_ERROR);
        }

        if (throwable instanceof StackedDateException)
            return getLocalizedMessage(STACKED_DATE_ERROR);

        if (throwable instanceof StatisticNeedsContinuousException)
            return getLocalizedMessage(STAT_NEEDS_CONTINUOUS_ERROR);

        if (throwable instanceof StatisticVariablesException)
            return getLocalizedMessage(STAT_VARIABLES_ERROR);

        if (throwable instanceof TemplateSpecificationException)
            return getLocalizedMessage(TEMPLATE_SPEC_ERROR);

        if (throwable instanceof TemplateImportException)
            return getLocalizedMessage(TEMPLATE_IMPORT_ERROR);

        if (throwable instanceof UngrammaticDotBlendException)
            return getLocalizedMessage(DOTBLEND_ERROR);

        // Either specification exception type maps to the same message.
        if (throwable instanceof VisualizationSpecificationException ||
                throwable instanceof SpecificationException)
            return getLocalizedMessage(VIZ_SPEC_ERROR);

        if (throwable instanceof VisualizationDatabaseDriverException)
            return getLocalizedMessage(DATABASE_DRIVER);

        if (throwable instanceof VisualizationRuntimeException)
            return getLocalizedMessage(VIZ_RUNTIME_ERROR);

        // OutOfMemoryError is an Error, not an Exception, which is why this method takes a
        // Throwable.
        if (throwable instanceof OutOfMemoryError)
            return getLocalizedMessage(OOM_ERROR);

        if (throwable instanceof VisualizationDatasetException) {
            return getLocalizedMessage(DATASET_ERROR);
        }

        if (throwable instanceof VisualizationConnectionFailedException) {
            return getLocalizedMessage(CONNECTION_FAILED_ERROR);
        }

        if (throwable instanceof VisualizationURISyntaxException) {
            return getLocalizedMessage(URI_SYNTAX_ERROR);
        }

        if (throwable instanceof VisualizationSpssSavFileException) {
            return getLocalizedMessage(SAV_FILE_OPEN_ERROR);
        }

        // When no type matches, the throwable's own message is returned untranslated. Only a null
        // message falls back to the generic text.
        String message = throwable.getLocalizedMessage();
        if (message != null)
            return message;
        return getLocalizedMessage(UNKNOWN_INTERNAL_ERROR);
    }
}
