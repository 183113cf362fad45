/*
 * Base for actions that write model content to a file. It starts disabled and, on model events,
 * enables itself only while a visualization specification exists. It offers subclasses an
 * overwrite-confirmation prompt and exposes an isOk flag that subclasses set after a successful
 * write.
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
     * Starts false and is never reset in the shown code. Once a subclass sets it after a write,
     * isOk stays true.
     */
    protected boolean isOk = false;

    public ExportAsFileAction(Graphboard graphboard, String actionName) {
        super(actionName);
        this.graphboard = graphboard;
        graphboard.getModel().addListener(this);
        // The action is disabled until the first model event arrives, whatever the model's current
        // state.
        setEnabled(false);
    }

    @Override
    public void modelChanged(NviznModelEvent event) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        }
        catch (NviznModelException e) {
            setEnabled(false);
        }
    }

    /*
     * override this method.
     */
    abstract File writeFile(File i) throws Exception;

    protected boolean isCancelledForPromptWhenFileExiting(File i) {
        // ask the user whether the existing file may be overwritten.
        int result = javax.swing.JOptionPane.showConfirmDialog(graphboard, ActionInternationalization.getLocalizedMessage("overwrite", new Object[] { i.getName() }), ActionInternationalization.UiBundle
                .getString("confirm"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Cancel or closing the dialog returns true, meaning cancelled. OK returns false, so the
        // caller may overwrite.
        if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) return true;

        return false;
    }

    public boolean isOk(){
        return this.isOk;
    }
}
