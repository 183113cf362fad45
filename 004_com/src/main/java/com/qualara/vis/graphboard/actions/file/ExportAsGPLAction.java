/*
 * Writes the model's GPL text to a file with a .gpl suffix picked in a save dialog. The chooser
 * opens in the last export location, preselects the current file only when its name already ends
 * in .gpl, and lists only directories and .gpl files. Unlike its base, the action enables itself
 * whenever the model returns GPL text, not when a specification exists.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExportAsGPLAction extends ExportAsFileAction {

    private final Graphboard graphboard;
    private final CurrentFile currentFile;

    public ExportAsGPLAction(Graphboard graphboard, CurrentFile currentFile) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("exportGpl"));
        this.graphboard = graphboard;
        this.currentFile = currentFile;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            JFileChooser fc = new JFileChooser(GraphboardPreferences.getFile("export"));
            // Without the accept-all filter, the .gpl filter set below is the only choice.
            fc.setAcceptAllFileFilterUsed(false);
            if (currentFile.getFile() != null) {
                File chooserInit = currentFile.getFile();
                if (chooserInit.getName().endsWith( ".gpl")) {
                    fc.setSelectedFile(chooserInit);
                }
            }
            fc.setFileFilter(new FileFilter() {
                public boolean accept(File file) {
                    return file.isDirectory() || file.getName().endsWith(".gpl");
                }

                public String getDescription() {
                    return ActionInternationalization.getLocalizedMessage("gplDesc");
                }
            });
            if (fc.showSaveDialog(graphboard) == JFileChooser.APPROVE_OPTION) {
                writeFile(fc.getSelectedFile());
            }
        } catch (Throwable t) {
            graphboard.getErrorHandler().handleThrowable(t);
        }
    }

    protected File writeFile(File to) throws IOException {
        // "chart" becomes "chart.gpl" in the same directory; "chart.gpl" is kept as it is.
        if (!to.getName().endsWith( ".gpl")) {
            to = new File(to.getParentFile(), to.getName() + ".gpl");
        }
        if (to.exists()) {
            // A declined overwrite returns the file unwritten and leaves isOk as it was.
            if (isCancelledForPromptWhenFileExiting(to)) {
                return to;
            }
        }
        FileWriter fw = new FileWriter(to);
        final String gpl = graphboard.getModel().getGpl();
        // The preference is stored before the text is written, so the next export starts here even
        // if the write fails.
        GraphboardPreferences.putFile("export", to);
        fw.write(gpl);
        fw.close();
        isOk =true;
        return to;
    }

    public void modelChanged(NviznModelEvent event) {
        setEnabled(graphboard.getModel().getGpl() != null);
    }
}
