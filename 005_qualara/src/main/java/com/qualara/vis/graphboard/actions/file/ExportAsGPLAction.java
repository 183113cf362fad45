/*
 * Exports the model's GPL text to a ".gpl" file. actionPerformed shows a save dialog limited to
 * .gpl files, starting at the "export" preference, and preselects the current file if it is a .gpl
 * file. writeFile adds the extension when it is missing, asks before overwriting, writes the text,
 * stores the location and sets isOk. Enabling follows whether the model has GPL text, not the base
 * class's specification check.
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
        super(graphboard, ActionInternationalization.UiBundle.getString("exportGpl"));
        this.graphboard = graphboard;
        this.currentFile = currentFile;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            JFileChooser f = new JFileChooser(GraphboardPreferences.getFile("export"));
            f.setAcceptAllFileFilterUsed(false); // Don't let user pick random
                                                    // extension
            if (currentFile.getFile() != null) {
                File file = currentFile.getFile();
                // Only a current file that already ends in ".gpl" is offered as the default name.
                if (file.getName().endsWith(".gpl")) {
                    f.setSelectedFile(file);
                }
            }
            FileFilter filter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    // Directories stay listed so the user can navigate through them.
                    return f.isDirectory() || f.getName().endsWith(".gpl");
                }

                @Override
                public String getDescription() {
                    return ActionInternationalization.UiBundle.getString("gplDesc");
                }
            };
            f.setFileFilter(filter);
            if (f.showSaveDialog(graphboard) == JFileChooser.APPROVE_OPTION) {
                writeFile(f.getSelectedFile());
            }
        }
        catch (Throwable t) {
            graphboard.getErrorHandler().handleThrowable(t);
        }

    }

    @Override
    File writeFile(File i) throws IOException {
        File actualFile = i;
        // The check is case-sensitive: "plot" becomes "plot.gpl" in the same folder, "plot.gpl" is
        // kept as is, and "plot.GPL" becomes "plot.GPL.gpl".
        if (!i.getName().endsWith(".gpl")) actualFile = new File(i.getParentFile(), i.getName() + ".gpl");

        if (actualFile.exists()) {
            if (isCancelledForPromptWhenFileExiting(actualFile)) {
                // On cancel, the file is returned unwritten and isOk is left unchanged.
                return actualFile;
            }
        }
        FileWriter w = new FileWriter(actualFile);
        String gpl = graphboard.getModel().getGpl();
        
        // The location preference is stored before the text is written.
        GraphboardPreferences.putFile("export", actualFile);
        w.write(gpl);
        w.close();
        
        super.isOk=true;
        return actualFile;
    }

    @Override
    public void modelChanged(NviznModelEvent event) {
        // This replaces the base class's specification check: the action is enabled only when the
        // model has GPL text.
        this.setEnabled(graphboard.getModel().getGpl() != null);
    }

}
