/*
 * Turns any throwable from the model viewer into user feedback. Interrupted errors are only
 * logged, and user cancellations are dropped. Every other error is shown in a dialog that is built
 * on the Swing event thread. The message is localized for the owner's UI locale and chosen by
 * exception type. A stack trace is added only when the "debug" preference is set. One dialog
 * instance is created on first use and reused for later errors.
 */
package com.qualara.vis.modelviewer.errors;

import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.exception.UserCancelledException;
import com.qualara.vis.graphboard.errors.ExceptionDialog;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.exception.PMMLParsingException;
import com.qualara.vis.modelviewer.exception.ViewRenderingException;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ModelViewerErrorHandler implements VisualizationComponentErrorHandler {

    private ModelViewer owner;
    private ExceptionDialog exDialog;

    public ModelViewerErrorHandler(ModelViewer owner) {
        this.owner = owner;
    }

	public void handleThrowable(final Throwable e, final JComponent focusOnClose, boolean isModelUndoable) {
        
        // Checked before the debug print, so an interruption never prints a stack trace.
        if (e instanceof VisualizationInterruptedException) {
            Log.severe("Interrupted exceptions should all be caught and handled internally");
            return;
        }

        if (GraphboardPreferences.getBoolean("debug", false)) {
            e.printStackTrace();
        }
        
        // Checked after the debug print, so in debug mode a cancellation still prints its trace
        // before being ignored.
        if(e instanceof UserCancelledException) {
        	return;
        }

        showDialog(e, focusOnClose, isModelUndoable) ;

    }

    @Override
	public void handleThrowable(Throwable e) {
        // Both short overloads pass no component to focus; this one also treats the model as
        // undoable.
        this.handleThrowable(e, null, true);
    }

    @Override
	public void handleThrowable(Throwable e, boolean isModelUndoable) {
        this.handleThrowable(e, null, isModelUndoable);
    }
    
    /**
     * Protected so a subclass can supply a different dialog; it is called once, when the first
     * error is shown.
     */
    protected ModelViewerExceptionDialog constructExceptionDialog() {
        return new ModelViewerExceptionDialog(owner);
    }
    
    /**
     * Rendering and parsing failures get their own messages; any other throwable gets the generic
     * runtime-error message.
     */
    private String constructMessage(Throwable e) {
    	
    	Locale uiLocale = owner.getUILocale();
    	if(e instanceof ViewRenderingException) {
    		return ModelViewerErrorInternationalization.getLocalizadMessage(ModelViewerErrorInternationalization.VIEWRENDERINGERROR, uiLocale);
    	} 
    	
    	if (e instanceof PMMLParsingException) {
    		return ModelViewerErrorInternationalization.getLocalizadMessage(ModelViewerErrorInternationalization.PMMLPARSINGERROR, uiLocale);
    	}
    	
    	return ModelViewerErrorInternationalization.getLocalizadMessage(ModelViewerErrorInternationalization.MODELVIEWERRUNTIMEERROR, uiLocale);
    	
    }
    private String constructDetails(Throwable e) {
    	return null;
    }

    private void showDialog(final Throwable root,
            final JComponent focusOnClose, final boolean isModelUndoable) {
        try {
            // All dialog work runs later on the event dispatch thread. The catch below covers only
            // scheduling, not errors thrown inside run.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                	
                	final String message = constructMessage(root);
                	final String details = constructDetails(root);
                    final String stackTrace = (GraphboardPreferences.getBoolean("debug", false)) ? constructStackTrace(root)  : null;
                    
                    // The dialog is created lazily and then reused. It is touched only on the
                    // event thread, so no locking is needed.
                    if (exDialog == null) {
                        exDialog = constructExceptionDialog();
                    }           
                    if (!exDialog.showDialog(message, details, stackTrace, isModelUndoable)) {
                    }

                    // Focus is requested only after showDialog returns.
                    if (focusOnClose != null) {
                        focusOnClose.requestFocus();
                    }

                }

            });
        } catch (Exception ex) {
            Log.severe("Exception in Exception handling code: " + ex.toString());
        }
    }
    
    /**
     * The trace starts with two blank lines, and tabs become single spaces.
     */
    private String constructStackTrace(Throwable e) {
        StringWriter sw = new StringWriter(100);
        sw.append("\n\n");
        e.printStackTrace(new PrintWriter(sw));
        return sw.getBuffer().toString().replaceAll("\t", " ");
    }


}
