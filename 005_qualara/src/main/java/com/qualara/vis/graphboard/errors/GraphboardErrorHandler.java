/*
 * Turns throwables raised while a Graphboard is working into a user-facing error dialog.
 * handleThrowable drops interrupted exceptions, unwraps wrapper exceptions through extractCause,
 * logs, undoes the model on out-of-memory and stays silent on user cancellation. Otherwise
 * showDialog queues work on the Swing event thread. There constructMessage maps the unwrapped
 * cause's type to a localized headline, constructDetails adds a type-specific detail such as a
 * column or file name, and a stack trace is added only when the "debug" preference is set. One
 * dialog is created lazily and reused, and the user's choice either undoes the model or marks the
 * visualization unshowable.
 */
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
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.deployment.exception.DeploymentException;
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
import com.qualara.vis.exception.UserCancelledException;
import com.qualara.vis.exception.UserSourceException;
import com.qualara.vis.exception.VisualizationConnectionFailedException;
import com.qualara.vis.exception.VisualizationDataException;
import com.qualara.vis.exception.VisualizationDatabaseDriverException;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationDatasetException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationParserConfigurationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.exception.VisualizationSpssSavFileException;
import com.qualara.vis.exception.VisualizationURISyntaxException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.styleSheet.BadStyleSheetFileException;
import com.qualara.vis.graphboard.styleSheet.StyleSheetLoaderException;
import com.qualara.vis.graphboard.styleSheet.component.BadStyleDemoSpecException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.template.TemplateImportException;
import com.qualara.vis.template.TemplateSpecificationException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParserUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * GraphboardErrorHandler handles errors.
 *
 * The type of handling is dependent on the type of exception thrown.
 * Many errors can be recovered from by showing an exception dialog and
 * allowing the user to undo.
 */
public class GraphboardErrorHandler implements VisualizationComponentErrorHandler {

    /**
     * Supplies the model for undo and the visualization component for setUnshowable, and is handed
     * to the dialog as its parent.
     */
    protected final Graphboard owner;
    /**
     * Null until the first error dialog is needed. It is created on the event thread by
     * constructExceptionDialog and then reused for every later error.
     */
    private ExceptionDialog exDialog;

    /**
     * Constructs GraphboardErrorHandler
     *
     * @param owner         the Graphboard
     */
    public GraphboardErrorHandler(Graphboard owner) {
        super();
        this.owner = owner;
    }

    /**
     * Handle an error
     *
     * @param tError         throwable that caused the error
     * @param component      the showable component
     * @param undoAllowable  whether undoing is allowed
     */
    public void handleThrowable(final Throwable tError, final JComponent component, final boolean undoAllowable) {
        // The check runs on the throwable as passed, before extractCause unwraps it; a match is
        // only logged as severe and returns before the info log, any undo or any dialog.
        if (tError instanceof VisualizationInterruptedException) {
            Log.severe("Interrupted exceptions should all be caught and handled internally");
            return;
        }
        // Every later decision (undo, cancellation, message, details) uses this unwrapped cause,
        // while the info log and the debug stack print use the original tError.
        Throwable cause = extractCause(tError);

        // Log the exception
        Log.info("user visible error: " + tError.toString());
        // Print the stack trace if debugging is enabled.
        if (GraphboardPreferences.getBoolean("debug", false)) {
            // Prints the outer throwable's trace to standard error; the dialog's optional trace is
            // built separately from the unwrapped cause.
            tError.printStackTrace();
        }
        // The out-of-memory undo runs synchronously here, before the dialog is queued. The dialog
        // may undo again later if the user chooses undo.
        undoIfOutOfMemory(cause, undoAllowable);

        // Cancellation is tested after the undo step; an OutOfMemoryError can never match here, so
        // the two checks do not interact.
        if (cause instanceof UserCancelledException) {
            return;                     // User cancelled this task so there's no need to show them the error dialog.
        }

        // The dialog is shown asynchronously, so this method returns before the user has answered
        // it.
        showDialog(cause, component, undoAllowable);
    }

    /**
     * Handle an error
     *
     * @param  tError         the exception to handle
     */
    public void handleThrowable(Throwable tError) {
        // This overload prints the stack trace unconditionally, then delegates with no focus
        // component and undo allowed; with the debug preference on, the trace is printed twice.
        tError.printStackTrace();
        handleThrowable(tError, null, true);
    }

    /**
     * Handle an error
     *
     * @param  tError the exception to handle
     * @param  undoAllowable whether undoing is allowed
     */
    public void handleThrowable(Throwable tError, boolean undoAllowable) {
        // Passing a null component means no focus is requested once the dialog closes.
        handleThrowable(tError, null, undoAllowable);
    }

    /**
     * undo visualization if needed
     *
     * @param  tError the exception
     * @param  undoAllowable whether undoing is allowed
     */
    private void undoIfOutOfMemory(Throwable tError, boolean undoAllowable) {
        // Only an OutOfMemoryError triggers this early undo, and only when the caller allows undo
        // and the model reports canUndo; other errors leave the model untouched here.
        if (tError instanceof OutOfMemoryError && undoAllowable) {
            if (owner.getModel().canUndo()) {
                owner.getModel().undo();
            }
        }
    }

    /**
     * Creates details based on exception type
     *
     * @param  tError the exception
     * @return the details string
     */
    public static String constructDetails(Throwable tError) {
        // Returns the dialog's detail line, or null when the type has none. A SQLException cause
        // wins over every type branch below: for example, a VisualizationDatabaseException
        // wrapping a SQLException yields the SQL message, not the database name.
        Throwable cause = tError.getCause();
        if (cause instanceof SQLException) {
            return cause.getMessage();
        }
        String column1 = null;
        String column2 = null;
        // Example: domain names "age" and "income" give "age, income"; if one is null the other is
        // returned alone; if both are null there are no details. Unlike the branches below, this
        // text is not wrapped by causedBy.
        if (tError instanceof IncompatibleDomainException) {
            IncompatibleDomainException incompatibleDomainException = (IncompatibleDomainException) tError;
            column1 = incompatibleDomainException.getDomain1Name();
            column2 = incompatibleDomainException.getDomain2Name();
            if ((column1 == null) && (column2 == null)) {
                return null;
            } else if ((column1 != null) && (column2 != null)) {
                return column1 + ", " + column2;
            } else if ( column1 == null) {
                return column2;
            } else {
                return column1;
            }
        } else if (tError instanceof VisualizationDatabaseDriverException) {
            VisualizationDatabaseDriverException vddfe = (VisualizationDatabaseDriverException) tError;
            String driver = vddfe.getDriver();
            // This branch and the database, delimited-file, undefined-function and data-type
            // branches each wrap one name in the localized "errorCause" pattern through causedBy.
            return causedBy(driver);
        } else if (tError instanceof VisualizationDatabaseException) {
            VisualizationDatabaseException vdfe = (VisualizationDatabaseException) tError;
            String database = vdfe.getDatabase();
            return causedBy(database);
        } else if (tError instanceof DelimitedFileException) {
            DelimitedFileException dfe = (DelimitedFileException) tError;
            String filename = dfe.getFileName();
            return causedBy(filename);
        } else if (tError instanceof UndefinedFunctionException) {
            UndefinedFunctionException ufe = (UndefinedFunctionException) tError;
            // Reads the exception's public functionName field directly rather than through a
            // getter.
            String functionName = ufe.functionName;
            return causedBy(functionName);
        } else if (tError instanceof FileNotFoundException) {
            // FileNotFoundException, BadArgumentException and TranslationFailureException pass
            // their own message through unchanged, without the "errorCause" pattern.
            return tError.getMessage();
        } else if (tError instanceof BadArgumentException) {
            return tError.getMessage();
        } else if (tError instanceof DataNotNumericException) {
            DataNotNumericException dne = (DataNotNumericException) tError;
            String columnName = dne.getColumn();
            return causedBy(columnName);
        } else if (tError instanceof DataNotCategoricalException) {
            DataNotCategoricalException dce = (DataNotCategoricalException) tError;
            String columnName = dce.getColumn();
            return causedBy(columnName);
        } else if (tError instanceof TranslationFailureException) {
            return tError.getMessage();
        } else if (tError instanceof BadParameterException) {
            BadParameterException bpe = (BadParameterException) tError;
            // constructMessage makes the same ParserUtilities call to choose its headline, so a
            // non-null detail here always pairs with the "parserSyntaxError" headline and a null
            // one with "badParameterError".
            return ParserUtilities.getParserExceptionMessage(bpe);
        } else {
            // Every other type gets no details, and the dialog receives null.
            return null;
        }
    }

    /**
     * Constructs cause string.
     *
     * @param  cause the cause
     * @return the cause string
     */
    private static String causedBy(String cause) {
        // Fills the localized "errorCause" pattern with the given name; the name may be null when
        // the exception carried none.
        return ErrorInternationalization.getLocalizedMessage("errorCause", cause);
    }

    /**
     * Constructs error message
     *
     * @param  tError the exception
     * @return the message
     */
    public static String constructMessage(Throwable tError) {

        // The first matching instanceof wins, so a subclass must be tested above any superclass it
        // extends. For example, FileNotFoundException is tested before IOException and gets
        // "fileNotFoundError" rather than "ioError". Every branch returns a string; unmatched
        // types fall to "unknownInternalError".
        if (tError instanceof StyleSheetLoaderException) {
            return ErrorInternationalization.UiBundle.getString("styleSheetLoaderError");

        } else if (tError instanceof BadStyleSheetFileException) {
            return ErrorInternationalization.UiBundle.getString("badStyleSheetFileError");

        } else if (tError instanceof IncompatibleNestingException) {
            return ErrorInternationalization.UiBundle.getString("incompatibleFacetingError");

        } else if (tError instanceof BadStyleDemoSpecException) {
            return ErrorInternationalization.UiBundle.getString("badStyleDemoSpecError");

        } else if (tError instanceof BadArgumentException) {
            return ErrorInternationalization.UiBundle.getString("badArgument");

        } else if (tError instanceof InternalParserException) {
            return ErrorInternationalization.UiBundle.getString("internalError");

        } else if (tError instanceof UndefinedFunctionException) {
            return ErrorInternationalization.UiBundle.getString("undefinedFunction");

        } else if (tError instanceof UnparseableTextException) {
            return ErrorInternationalization.UiBundle.getString("syntaxError");

        } else if (tError instanceof GplParsingException) {
            return ErrorInternationalization.UiBundle.getString("parseError");

        } else if (tError instanceof InternalTranslatorException) {
            return ErrorInternationalization.UiBundle.getString("internalTranslatorError");

        } else if (tError instanceof TranslationFailedException) {
            return ErrorInternationalization.UiBundle.getString("translationFailedError");
        } else if (tError instanceof TranslationFailureException) {
            // Shares the "internalTranslatorError" headline; constructDetails supplies this
            // exception's own message as the detail line.
            return ErrorInternationalization.UiBundle.getString("internalTranslatorError");

        } else if (tError instanceof UnsupportedFeatureException) {
            return ErrorInternationalization.UiBundle.getString("unsupportedFeature");

        } else if (tError instanceof GplTranslationException) {
            return ErrorInternationalization.UiBundle.getString("gplTranslationError");

        } else if (tError instanceof CredentialException) {
            return ErrorInternationalization.UiBundle.getString("credentialsError");

            // Built-in Graph errors
        } else if (tError instanceof DataNotCategoricalException) {
            return ErrorInternationalization.UiBundle.getString("dataNotCategoricalError");

        } else if (tError instanceof DataNotNumericException) {
            return ErrorInternationalization.UiBundle.getString("dataNotNumericError");

        } else if (tError instanceof SummaryRequiredException) {
            return ErrorInternationalization.UiBundle.getString("summaryRequiredError");

        } else if (tError instanceof DuplicateColumnNameException) {
            DuplicateColumnNameException de = (DuplicateColumnNameException) tError;
            String columnName = de.getColumn();
            // The duplicated column name goes into the headline itself, while constructDetails
            // returns null for this type.
            return ErrorInternationalization.getLocalizedMessage("duplicateColumnError", columnName);

        } else if (tError instanceof DelimitedFileException) {
            return ErrorInternationalization.UiBundle.getString("delimitedFileError");

        } else if (tError instanceof TooManyCellsException) {
            return ErrorInternationalization.UiBundle.getString("tooManyCellsError");

        } else if (tError instanceof UnknownColumnException) {
            return ErrorInternationalization.UiBundle.getString("unknownColumnError");

        } else if (tError instanceof UserSourceException) {
            return ErrorInternationalization.UiBundle.getString("userSourceError");

        } else if (tError instanceof VisualizationDataException) {
            return ErrorInternationalization.UiBundle.getString("vizDataError");

        } else if (tError instanceof VisualizationDatabaseException) {
            return ErrorInternationalization.UiBundle.getString("vizDBError");

        } else if (tError instanceof FileNotFoundException) {
            return ErrorInternationalization.UiBundle.getString("fileNotFoundError");

        } else if (tError instanceof IOException) {
            // Catches any IOException not matched by a more specific branch above it.
            return ErrorInternationalization.UiBundle.getString("ioError");

        } else if (tError instanceof VisualizationParserConfigurationException) {
            return ErrorInternationalization.UiBundle.getString("vizParserMisconfiguredError");

        } else if (tError instanceof StyleSheetException) {
            return ErrorInternationalization.UiBundle.getString("styleSheetError");

        } else if (tError instanceof StatisticDimensionException) {
            return ErrorInternationalization.UiBundle.getString("statDimensionError");

        } else if (tError instanceof BadParameterException) {
            BadParameterException bpe = (BadParameterException) tError;
            // The presence of a parser message decides which of the two headlines is used.
            if (ParserUtilities.getParserExceptionMessage(bpe) != null) {
                return ErrorInternationalization.UiBundle.getString("parserSyntaxError");
            } else {
                return ErrorInternationalization.UiBundle.getString("badParameterError");
            }

        } else if (tError instanceof DerivedVariableException) {
            return ErrorInternationalization.UiBundle.getString("derivedVarError");

        } else if (tError instanceof IncompatibleDomainException) {
            return ErrorInternationalization.UiBundle.getString("incompatibleDomainError");

        } else if (tError instanceof IncompatibleVariablesException) {
            return ErrorInternationalization.UiBundle.getString("incompatibleVariablesError");

        } else if (tError instanceof ScaleMergeException) {
            // Shares the incompatible-domain headline, but constructDetails has no branch for this
            // type, so no column names are shown.
            return ErrorInternationalization.UiBundle.getString("incompatibleDomainError");

        } else if (tError instanceof StackedDateException) {
            return ErrorInternationalization.UiBundle.getString("stackedDateError");

        } else if (tError instanceof StatisticNeedsContinuousException) {
            return ErrorInternationalization.UiBundle.getString("statNeedsContinuousError");

        } else if (tError instanceof StatisticVariablesException) {
            return ErrorInternationalization.UiBundle.getString("statVariablesError");

        } else if (tError instanceof TemplateSpecificationException) {
            return ErrorInternationalization.UiBundle.getString("templateSpecError");

        } else if (tError instanceof TemplateImportException) {
            return ErrorInternationalization.UiBundle.getString("templateImportError");

        } else if (tError instanceof UngrammaticDotBlendException) {
            return ErrorInternationalization.UiBundle.getString("dotBlendError");

        } else if (tError instanceof VisualizationSpecificationException || tError instanceof SpecificationException) {
            return ErrorInternationalization.UiBundle.getString("vizSpecError");

        } else if (tError instanceof VisualizationDatabaseDriverException) {
            return ErrorInternationalization.UiBundle.getString("databaseDriver");

            // Generic errors
            // ORDER MATTERS
        } else if (tError instanceof VisualizationRuntimeException) {
            // Catches any VisualizationRuntimeException subtype not already matched by a branch
            // above.
            return ErrorInternationalization.UiBundle.getString("vizRuntimeError");

        } else if (tError instanceof OutOfMemoryError) {
            // When undo was allowed and possible, handleThrowable has already undone the model
            // before this message is built.
            return ErrorInternationalization.UiBundle.getString("oomError");

        } else if (tError instanceof VisualizationDatasetException) {
            return ErrorInternationalization.UiBundle.getString("datasetError");

        } else if (tError instanceof VisualizationConnectionFailedException) {
            return ErrorInternationalization.UiBundle.getString("connectionFailedError");

        } else if (tError instanceof VisualizationURISyntaxException) {
            return ErrorInternationalization.UiBundle.getString("uriSyntaxException");

        } else {
            // Any throwable matching no branch, including plain runtime exceptions, gets this
            // generic message.
            return ErrorInternationalization.UiBundle.getString("unknownInternalError");
        }
    }

    /**
     * Extracts cause of throwable
     *
     * @param  tError the exception
     * @return the cause
     */
    public static Throwable extractCause(Throwable tError) {
        // Recursively strips wrapper types that carry a cause. Example: a DeploymentException
        // wrapping a VisualizationIOException wrapping a FileNotFoundException returns the
        // FileNotFoundException. A wrapper with a null cause is returned as it is.
        if (tError instanceof NviznModelException && tError.getCause() != null) {
            return extractCause(tError.getCause());
        } else if (tError instanceof DeploymentException && tError.getCause() != null) {
            return extractCause(tError.getCause());
        } else if (tError instanceof VisualizationInternalException && tError.getCause() != null) {
            return extractCause(tError.getCause());
        } else if (tError instanceof VisualizationIOException && tError.getCause() != null) {
            return extractCause(tError.getCause());

            // A wrapped TranslationFailureException is shown with its own message instead of a generic one.
        } else if (tError.getCause() instanceof TranslationFailureException) {
            // Applies to any type whose direct cause is a TranslationFailureException; no null
            // check is needed because instanceof is false for null.
            return extractCause(tError.getCause());

        } else if (tError instanceof VisualizationSpssSavFileException && tError.getCause() != null) {
            // An SPSS file exception is unwrapped only when its cause is a FileNotFoundException;
            // with any other cause it falls through and is returned itself.
            if (tError.getCause() instanceof FileNotFoundException) {
                return extractCause(tError.getCause());
            }
        }

        // Reached when no unwrapping rule matches, so this throwable is the one whose type picks
        // the message and details.
        return tError;
    }

    /**
     * Constructs exception dialog
     *
     * @return the exception dialog
     */
    protected ExceptionDialog constructExceptionDialog() {
        // Stores the dialog in exDialog as well as returning it. The method is protected so a
        // subclass can supply a different ExceptionDialog.
        exDialog = new GraphboardExceptionDailog(owner);
        return exDialog;
    }

    /**
     * The boolean from ExceptionDialog.showDialog picks the outcome: true undoes the model, false
     * marks the visualization unshowable. Focus is returned to focusOnClose either way.
     */
    private void showDialog(final Throwable rootCause, final JComponent focusOnClose,
                            final boolean undoAllowable) {

        // The try only covers scheduling with invokeLater; an exception thrown later inside run()
        // happens on the event thread and is not caught here.
        try {
            // Show the dialog later on the event dispatch thread.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        // Message, details and trace are all built on the event thread from the
                        // unwrapped cause passed in by handleThrowable.
                        String message = constructMessage(rootCause);
                        String details = GraphboardErrorHandler.constructDetails(rootCause);
                        String stackTrace = null;
                        if (GraphboardPreferences.getBoolean("debug", false)) {
                            // Without the debug preference the trace stays null, and null is
                            // passed to the dialog.
                            stackTrace = constructStackTrace(rootCause);
                        }
                        // Only the event thread reaches this lazy creation, so one dialog instance
                        // is built and then reused for later errors.
                        if (exDialog == null) {
                            exDialog = constructExceptionDialog();
                        }
                        if (exDialog.showDialog(message,
                                                details,
                                                stackTrace,
                                                undoAllowable)) { // show the dialog.
                            owner.getModel().undo();        // undo was chosen
                        } else {
                            // Reached whenever the dialog reports that undo was not chosen.
                            owner.getVisualizationComponent().setUnshowable();  // otherwise set the viz unshowable
                        }
                        // return focus to the given component
                        if (focusOnClose != null) {
                            // Runs after the dialog returns, whichever choice was made.
                            focusOnClose.requestFocus();
                        }
                    }
                }
                );
        } catch (Exception e) {
            // Only failures while scheduling the Runnable are logged here.
            Log.severe("Exception in Exception handling code: " + e.toString());
        }
    }

    /**
     * Two leading newlines separate the trace from text shown before it, and the StringWriter
     * grows past its initial capacity of 100 as needed.
     */
    private String constructStackTrace(Throwable tError) {
        StringWriter sw = new StringWriter(100);
        sw.append("\n\n");
        tError.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.getBuffer().toString();

        // Substitute spaces for tabs
        stackTrace = stackTrace.replaceAll("\t", " ");
        // After replaceAll, a line such as "\tat Foo.bar" is returned as " at Foo.bar".
        return stackTrace;
    }
}
