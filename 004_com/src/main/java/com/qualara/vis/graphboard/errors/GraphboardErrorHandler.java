package com.qualara.vis.graphboard.errors;

import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.parser.BadArgumentException;
import com.qualara.gpl.parser.UndefinedFunctionException;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.deployment.exception.DeploymentException;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.DelimitedFileException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.UserCancelledException;
import com.qualara.vis.exception.VisualizationDatabaseDriverException;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationSpssSavFileException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParserUtilities;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * An VisualizationComponentErrorHandler for Graphboard that displays
 * errors to the user
 * 
 *
 */
public class GraphboardErrorHandler implements VisualizationComponentErrorHandler {
	
	protected final Graphboard owner;
	
	/**
	 * Created lazily on first display and reused for later errors.
	 */
	private ExceptionDialog exDialog;
	
	/**
	 * Construct a new GraphboardErrorHandler
	 * 
	 * @param owner
	 */
	public GraphboardErrorHandler(Graphboard owner) {
		this.owner = owner;
	}
		
	/**
	 * Display throwable to the user as needed
	 * 
	 * @param t  the throwable in question (will not be displayed if it is a VisualizationInterruptedException)
	 * @param focusOnClose  the component to request focus when the dialog closes
	 * @param allowUndo  whether to enable the undo option if the model supports it
	 */
	public void handleThrowable(Throwable t, JComponent focusOnClose, boolean allowUndo) {
		// Interrupted exceptions are only logged here and never shown to the user.
		if (t instanceof VisualizationInterruptedException)
			Log.severe("Interrupted exceptions should all be caught and " +
					   "handled internally");
		else {
			// The wrapper t is logged, but its unwrapped cause t2 decides undo and drives the
			// dialog text.
			Throwable t2 = extractCause(t);				

			Log.info("user visible error: "+t.toString());
			
			if (GraphboardPreferences.getBoolean("debug", false))
			    t.printStackTrace();

			// Runs synchronously, before the dialog is queued, so memory is freed before any
			// further UI work.
			undoIfOutOfMemory(t2, allowUndo);
			
			// A user cancellation is still unwrapped and checked for out-of-memory, but no dialog
			// is shown for it.
			if (!(t2 instanceof UserCancelledException))
				showDialog(t2, focusOnClose, allowUndo);
		}
	}
	
	/**
	 * Print the throwable and display it to the user as needed, allowing undo
	 * 
	 * @param t  the throwable
	 */
	public void handleThrowable(Throwable t) {
		t.printStackTrace();
		handleThrowable(t, null, true);
	}
	
	/**
	 * Display throwable to user as needed
	 * 
	 * @param t  the throwable
	 * @param allowUndo  whether to allow model undo if it supports it
	 */
	public void handleThrowable(Throwable t, boolean allowUndo) {
		handleThrowable(t, null, allowUndo);
	}
		
	/**
	 * Safe approach in case we are out of memory.
	 */
	private void undoIfOutOfMemory(Throwable t, boolean allowUndo) {
		// Undo happens only when all three hold: the error is OutOfMemoryError, the caller allows
		// undo, and the model can undo.
		if (t instanceof OutOfMemoryError && allowUndo && owner.getModel().canUndo())
			owner.getModel().undo();
	}
	
	/**
	 * Extract additional details from the throwable
	 * 
	 * @param t  the throwable of interest
	 * @return  additional details, <code>null</code>  if no additional details are available
	 */
	public static String constructDetails(Throwable t) {
		// Checked first, so any throwable whose direct cause is an SQLException shows the database
		// message, whatever its own type.
		if (t.getCause() instanceof SQLException)
			return t.getCause().getMessage();
		
		if (t instanceof IncompatibleDomainException) {
			IncompatibleDomainException e = (IncompatibleDomainException)t;
			String d1 = e.getDomain1Name();
			String d2 = e.getDomain2Name();
			// Shows whichever domain names are present. For example, "a" and "b" give "a, b", and
			// only "b" gives "b".
			if (d1==null && d2 == null)
				return null;
			else if (d1 != null && d2 != null)
				return d1 + ", " + d2;
			else if (d1 == null)
				return d2;
			else return d1;
		}
		else if (t instanceof VisualizationDatabaseDriverException)
			return causedBy(((VisualizationDatabaseDriverException)t).getDriver());
		else if (t instanceof VisualizationDatabaseException)
			return causedBy(((VisualizationDatabaseException)t).getDatabase());			
		else if (t instanceof DelimitedFileException)
			return causedBy(((DelimitedFileException)t).getFileName());
		else if (t instanceof UndefinedFunctionException)
			return causedBy(((UndefinedFunctionException)t).functionName);
		else if (t instanceof FileNotFoundException)
			return t.getMessage();
		else if (t instanceof BadArgumentException)
			return t.getMessage();
		else if (t instanceof DataNotNumericException)
			return causedBy(((DataNotNumericException)t).getColumn());
		else if (t instanceof DataNotCategoricalException)
			return causedBy(((DataNotCategoricalException)t).getColumn());
		else if (t instanceof TranslationFailureException)
			return t.getMessage();		
		else if (t instanceof BadParameterException)
			return ParserUtilities.getParserExceptionMessage((BadParameterException)t);
		else return null;
	}
	
	private static String causedBy(String s) {
		return ErrorInternationalization.getLocalizedMessage("errorCause", s);
	}
	
	/**
	 * Should we display the root cause of the throwable rather than an exception that wraps it?
	 * 
	 * @return the root cause or the original throwable if there is no root cause
	 */
	public static Throwable extractCause(Throwable t) {
		// Unwraps repeatedly through the listed wrapper types until the throwable is no longer one
		// of them or has no cause. A save-file exception is unwrapped only when its cause is
		// FileNotFoundException.
		if (t instanceof NviznModelException && t.getCause()!=null)
			return extractCause(t.getCause());
		else if (t instanceof DeploymentException && t.getCause()!=null)
			return extractCause(t.getCause());
		else if (t instanceof VisualizationInternalException && t.getCause()!=null)
			return extractCause(t.getCause());
		else if (t instanceof VisualizationIOException && t.getCause()!=null)
			return extractCause(t.getCause());
		else if (t.getCause() instanceof TranslationFailureException)
			return extractCause(t.getCause());
		else if (t instanceof VisualizationSpssSavFileException && t.getCause()!=null && t.getCause() instanceof FileNotFoundException)
			return extractCause(t.getCause());
		else return t;
	}
	
	protected ExceptionDialog constructExceptionDialog() {
		// Also stores the dialog in exDialog, so later errors reuse it.
		exDialog = new GraphboardExceptionDailog(owner);
		return exDialog;
	}
			
    //show the error dialog later on the event dispatch thread
    private void showDialog(final Throwable root, final JComponent focusOnClose, final boolean isUndoAllowed) {
        try {
            // The dialog is built and shown on the event dispatch thread, since handleThrowable
            // may be called from any thread. Only the scheduling itself is inside the try, not the
            // dialog work.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {                      
               		String  head   = ErrorInternationalization.getMessage(root);
    				String  body   = constructDetails(root);
    				String  trace  = GraphboardPreferences.getBoolean("debug", false) ? constructStackTrace(root) : null; 
    				
    				// Created on the event dispatch thread, so only that thread ever constructs
    				// the Swing dialog.
    				if (exDialog == null)
    					exDialog = constructExceptionDialog();    						
    				
    				boolean undo = exDialog.showDialog(head, body, trace, isUndoAllowed);

                    // When Continue is chosen, the visualization is marked unshowable instead of
                    // being rolled back.
                    if (undo)
                    	owner.getModel().undo();
                    else //this will cause visualization to be removed.
                       owner.getVisualizationComponent().setUnshowable();

                    if (focusOnClose != null){
                        focusOnClose.requestFocus();
                    }

               }
            });
        }
        catch (Exception ex) {
            Log.severe("Exception in Exception handling code: "+ex.toString());
        }
    }
    
    private String constructStackTrace(Throwable t) {
    	StringWriter sw = new StringWriter(100);
		// The two leading newlines separate the trace from the body text above it in the dialog.
		sw.append("\n\n");
		PrintWriter pw = new PrintWriter(sw);

		t.printStackTrace(pw);
		// Tabs are replaced with single spaces to keep the narrow, wrapped trace compact.
		return sw.getBuffer().toString().replaceAll("\t", " ");
	}
    
}
