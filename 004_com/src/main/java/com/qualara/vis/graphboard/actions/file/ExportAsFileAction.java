/*
 * Base for actions that write the model to a file. It registers as a model listener, starts
 * disabled, enables itself while the model has a visualization specification, and gives subclasses
 * an overwrite prompt. Subclasses implement writeFile and set isOk after a completed write, so
 * callers can read isOk afterwards.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class ExportAsFileAction extends AbstractAction implements NviznModelEventListener {

    private Graphboard graphboard;
    /**
     * Set by subclasses after a successful write; nothing here sets it back to false.
     */
    protected boolean isOk = false;

    public ExportAsFileAction(Graphboard graphboard, String localizedMessage) {
        super(localizedMessage);
        this.graphboard = graphboard;
        graphboard.getModel().addListener(this);
        setEnabled(false);
    }

    public void modelChanged(NviznModelEvent event) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException e) {
            setEnabled(false);
        }
    }

    protected abstract File writeFile(File to) throws Exception;

    /**
     * Returns true when the user declines to overwrite output; subclasses then return without
     * writing.
     */
    protected boolean isCancelledForPromptWhenFileExiting(File output) {
        int option = JOptionPane.showConfirmDialog(graphboard,
                ActionInternationalization.getLocalizedMessage("overwrite", new Object[]{output.getName()}),
                ActionInternationalization.getLocalizedMessage("confirm"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only OK lets the overwrite go ahead.
        if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
            return true;
        }
        return false;
    }

    public boolean isOk() {
        return isOk;
    }
}
