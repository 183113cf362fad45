/*
 * Swing action that exports the current visualization as PNG, high-resolution PNG, JPEG, PDF or
 * EMF. actionPerformed temporarily swaps the file chooser's "files of type" label for a localized
 * one around export. export opens a save dialog starting at the "export" preference or the current
 * file. The selected filter object, compared by identity, picks the writer. The action listens to
 * the model and is enabled only while a visualization specification exists.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class ExportAction extends AbstractAction implements NviznModelEventListener {
    /**
     * The filters are shared instances, and export dispatches by reference, so each format needs
     * its own instance even when two share an extension, as the two PNG filters do.
     */
    private static final ExportFileFilter EMF_FILE_FILTER = new ExportFileFilter(new String[] { "emf" }, "EMF");
    private static final ExportFileFilter PDF_FILE_FILTER = new ExportFileFilter(new String[] { "pdf" }, "PDF");
    private static final ExportFileFilter JPG_FILE_FILTER = new ExportFileFilter(new String[] { "jpg" }, "JPEG");
    private static final ExportFileFilter PNG_HIGHRES_FILE_FILTER = new ExportFileFilter(new String[] { "png" }, "PNG (HIGH RES)");
    private static final ExportFileFilter PNG_FILE_FILTER = new ExportFileFilter(new String[] { "png" }, "PNG");
    private Graphboard graphboard;
    private CurrentFile currentFile;

    public ExportAction(Graphboard graphboard, CurrentFile currentFile) {
        super(ActionInternationalization.UiBundle.getString("export"));
        this.graphboard = graphboard;
        this.currentFile = currentFile;
        this.graphboard.getModel().addListener(this);
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        }
        catch (NviznModelException e) {
            setEnabled(false);
        }

    }

    public void actionPerformed(ActionEvent evt) {
        // The look-and-feel label is saved so the finally block can restore it whether export
        // returns or throws.
        String temp = UIManager.getString("FileChooser.filesOfTypeLabelText");
        String localizedExportTxt = ActionInternationalization.UiBundle.getString("exportAsType");
        // A missing or blank localized text keeps the default label.
        if (localizedExportTxt != null && !localizedExportTxt.trim().equals("")) {
            UIManager.put("FileChooser.filesOfTypeLabelText", localizedExportTxt);
        }

        try {
            export();
        }
        finally {
            UIManager.put("FileChooser.filesOfTypeLabelText", temp);
        }

    }

    private void export() {
        FileFilter filters[] = { PNG_FILE_FILTER, PNG_HIGHRES_FILE_FILTER, JPG_FILE_FILTER, PDF_FILE_FILTER, EMF_FILE_FILTER };
        File currentDir = GraphboardPreferences.getFile("export");
        // Without a stored export location, the current file is used as the start. JFileChooser
        // uses the parent of a path that is not a directory.
        if (currentDir == null && this.currentFile != null) {
            currentDir = currentFile.getFile();
        }

        ExportFileChooser fc = new ExportFileChooser(filters, currentDir);

        fc.setMultiSelectionEnabled(false);

        // PNG is preselected, matching the chooser's initial lastValidFilter.
        fc.setFileFilter(PNG_FILE_FILTER);
        fc.setCurrentDirectory(currentDir);
        fc.setDialogTitle(ActionInternationalization.UiBundle.getString("export"));

        // Cancelling or closing the dialog ends the export silently.
        if (fc.showSaveDialog(graphboard) != JFileChooser.APPROVE_OPTION) return;

        File file = fc.getSelectedFile();
        // The active filter decides the format, not the name's extension: "chart.pdf" chosen under
        // the PNG filter still goes to the PNG writer.
        FileFilter ff = fc.getFileFilter();

        try {
            if (ff == JPG_FILE_FILTER) {
                new WriteJPGFileAction(graphboard).writeImageFile(file);
            } else if (ff == PNG_FILE_FILTER) {
                new WritePngFileAction(graphboard).writeImageFile(file);
            } else if (ff == PNG_HIGHRES_FILE_FILTER) {
                new WritePngHighFileAction(graphboard).writeImageFile(file);
            } else if (ff == PDF_FILE_FILTER) {
                new WritePDFAction(graphboard).writeImageFile(file);
            } else if (ff == EMF_FILE_FILTER) {
                new WriteEMFAction(graphboard).writeImageFile(file);
            }
        }
        catch (Throwable e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Re-evaluated on every model event. A model exception disables the action.
     */
    public void modelChanged(NviznModelEvent event) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        }
        catch (NviznModelException e) {
            setEnabled(false);
        }

    }

    /**
     * A file chooser that offers only the given export filters, never keeps a non-export filter
     * active, and rejects unusable file names before approving.
     */
    private static class ExportFileChooser extends JFileChooser {
        /**
         * The last ExportFileFilter set on this chooser. It is restored whenever any other filter
         * type is requested.
         */
        FileFilter lastValidFilter = PNG_FILE_FILTER;

        public ExportFileChooser(FileFilter[] filters, File currentDir) {
            super(currentDir);
            // Without the accept-all filter, the active filter always names a format.
            setAcceptAllFileFilterUsed(false);
            if (filters != null) {
                for (FileFilter f : filters) {
                    addChoosableFileFilter(f);
                }
            }
        }

        @Override
        public void setFileFilter(FileFilter f) {
            if (f != null) {
                if (!(f instanceof ExportFileFilter)) {
                    // Any filter that is not an ExportFileFilter is replaced by the last valid
                    // one. Null is passed straight through.
                    super.setFileFilter(lastValidFilter);
                    return;
                } else {
                    lastValidFilter = f;
                }
            }
            super.setFileFilter(f);
        }

        @Override
        public void approveSelection() {
            File f = getSelectedFile();
            // Names containing any of these nine characters are refused. The dialog stays open so
            // the user can type a new name.
            for (char c : "\\/:*?\"<>|".toCharArray()) {
                if (f.getName().indexOf(c) != -1) {
                    JOptionPane.showMessageDialog(getParent(), ActionInternationalization.UiBundle.getString("invalidFileNameInvalidChars"));
                    return;
                }
            }

            // Names longer than 251 characters are refused the same way; for example, a
            // 252-character name shows the too-long message.
            if (f.getName().length() > 251) {
                JOptionPane.showMessageDialog(getParent(), ActionInternationalization.UiBundle.getString("invalidFileNameTooLong"));
                return;
            }
            super.approveSelection();
        }
    }
}
