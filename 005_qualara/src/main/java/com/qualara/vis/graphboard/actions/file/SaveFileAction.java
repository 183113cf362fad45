/*
 * Saves the model to the current file. Enabling follows model events and is on only while a
 * specification exists. When the current file is not a vis file, the work is handed to
 * SaveVisualizationAsAction with a true flag. Otherwise saveVisFile overwrites the file, applying
 * and then undoing the embedded-data conversion on the live model when that flag is on. Change
 * tracking is reset only after a successful write; failures go to the error handler.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;

public class SaveFileAction extends AbstractAction implements NviznModelEventListener {
    private CurrentFile currentFile;
    private Graphboard graphboard;


    public SaveFileAction(Graphboard graphboard, CurrentFile currentFile) {
        super(ActionInternationalization.UiBundle.getString("save"));
        this.currentFile = currentFile;
        this.graphboard = graphboard;
        graphboard.getModel().addListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // A null current file makes the action a no-op.
        if (currentFile == null) return;
        if (!currentFile.isVisFile()) {
            new SaveVisualizationAsAction(graphboard, currentFile,true).actionPerformed(e);
        }
        else {
          saveVisFile(currentFile.getFile());
        }
    }

    public void modelChanged(NviznModelEvent e) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() == null ? false : true);
        } catch (NviznModelException ex) {
            setEnabled(false);
        }
    }


    private void saveVisFile(File file) {
        try {
            // Opening the stream truncates the existing file before serialization starts.
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            if (graphboard.isSaveEmbeddedData()) {
                ConvertToEmbeddedAction convertToEmbeddedAction = new ConvertToEmbeddedAction(graphboard.getUserSources(), graphboard.getCredentials());
                graphboard.getModel().apply(convertToEmbeddedAction);
                try {
                    graphboard.getModel().serialize(fileOutputStream);
                } finally {
                    // The undo in the finally block reverts the embedding conversion on the live
                    // model even when serialize throws.
                    graphboard.getModel().undo();
                }
            } else {
                graphboard.getModel().serialize(fileOutputStream);
            }
            fileOutputStream.close();
            // Reached only after the stream closed without error, so a failed save leaves the
            // change flag set.
            currentFile.resetChanges();

        } catch (Throwable t) {
            graphboard.getErrorHandler().handleThrowable(t);
        }
    }

}
