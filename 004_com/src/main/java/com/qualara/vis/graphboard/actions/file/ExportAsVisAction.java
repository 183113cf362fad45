/*
 * Saves the visualization as a .viz file picked through a VisFileChooser, whose side check box
 * switches whether data is embedded. After writing, the canonical file becomes the current file,
 * which stores the last-file preference and notifies CurrentFile's listeners. The public static
 * createVizFile does the serializing and can be called without an action instance.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JCheckBox;

public class ExportAsVisAction extends ExportAsFileAction {

    private CurrentFile currentFile;
    private Graphboard graphboard;

    public ExportAsVisAction(Graphboard graphboard, CurrentFile currentFile) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("exportVis"));
        this.currentFile = currentFile;
        this.graphboard = graphboard;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Starts from the last opened file, but the current file takes precedence when one is
            // set.
            File initialFile = GraphboardPreferences.getFile("open");
            if (currentFile.getFile() != null) {
                initialFile = currentFile.getFile();
            }
            String message = ActionInternationalization.getLocalizedMessage("visFile1",
                            new Object[]{CurrentFile.VIZFILEEXTENSION});
            VisFileChooser fc = new VisFileChooser(graphboard, initialFile, new String[]{CurrentFile.VIZFILEEXTENSION}, message, true);
            final JCheckBox checkBox = new JCheckBox(ActionInternationalization.getLocalizedMessage("saveEmbeddedData"));
            checkBox.setSelected(graphboard.isSaveEmbeddedData());
            checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The check box changes the graphboard setting at once, so the choice stays
                    // even if the dialog is cancelled.
                    graphboard.setSaveEmbeddedData(checkBox.isSelected());
                }
            });
            fc.setSideComponent(checkBox);

            File output = fc.chooseFile();
            // A null result from the chooser reaches writeFile, which then returns without
            // writing.
            writeFile(output);
        } catch (Throwable t) {
            graphboard.getErrorHandler().handleThrowable(t);
        }


    }

    protected File writeFile(java.io.File to) throws NviznModelException, IOException, VisualizationException {
        if (to == null) {
            return to;
        }
        if (!to.getName().endsWith(CurrentFile.VIZFILEEXTENSION)) {
            // "report" becomes "report.viz" in the same directory, so the saved file always has
            // the suffix isVisFile checks for.
            to = new File(to.getParentFile(), to.getName() + CurrentFile.VIZFILEEXTENSION);
        }
        if (to.exists()) {
            if (isCancelledForPromptWhenFileExiting(to)) {
                return to;
            }
        }
        FileOutputStream out = new FileOutputStream(to);
        createVizFile(out, graphboard);
        // The canonical path is stored, so the preference and listeners get an absolute, resolved
        // file; setCurrentFile throws IOException when that file is unreadable.
        currentFile.setCurrentFile(to.getCanonicalFile());
        out.close();
        // isOk is set only after the stream is closed, so it marks a write that completed.
        isOk = true;
        return to;
    }

    /**
     * With embedded data on, the model is converted, serialized, then undone, so the user's model
     * keeps its original sources, also when serialize throws.
     */
    public static void createVizFile(FileOutputStream out, Graphboard graphboard) throws NviznModelException, IOException, VisualizationException {
        if (graphboard.isSaveEmbeddedData()) {
            ConvertToEmbeddedAction action = new ConvertToEmbeddedAction(graphboard.getUserSources(), graphboard.getCredentials());
            graphboard.getModel().apply(action);
            try {
                graphboard.getModel().serialize(out);
            } finally {
                graphboard.getModel().undo();
            }
        } else {
            graphboard.getModel().serialize(out);
        }
    }

    /**
     * Overrides the base listener with the same rule, so the action enables once a specification
     * exists.
     */
    public void modelChanged(NviznModelEvent event) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException e) {
            setEnabled(false);
        }
    }
}
