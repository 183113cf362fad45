/*
 * Exports the current visualization as an image, in a format picked through the file chooser's
 * filter. actionPerformed swaps the chooser's "files of type" label for a localized text and
 * restores it afterwards. export starts the chooser in the last export location or the current
 * file, then dispatches on the chosen filter object to one writer class. The action enables itself
 * only while the model has a visualization specification. A nested chooser keeps an export filter
 * selected and rejects names with forbidden characters or above a length limit.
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

public class ExportAction extends AbstractAction implements NviznModelEventListener  {

    /**
     * Each filter is one shared static instance and export dispatches by reference, which is how
     * the two PNG filters with the same extension are told apart.
     */
    private static final ExportFileFilter EMF_FILE_FILTER = new ExportFileFilter(new String[]{"emf"}, "EMF");

    private static final ExportFileFilter JPG_FILE_FILTER = new ExportFileFilter(new String[]{"jpg"}, "JPEG");
    private static final ExportFileFilter PNG_HIGHRES_FILE_FILTER = new ExportFileFilter(new String[]{"png"}, "PNG (HIGH RES)");
    private static final ExportFileFilter PNG_FILE_FILTER = new ExportFileFilter(new String[]{"png"}, "PNG");

    private Graphboard graphboard;
    private CurrentFile currentFile;

    public ExportAction(Graphboard graphboard, CurrentFile currentFile) {
        super(ActionInternationalization.getLocalizedMessage("export"));
        this.graphboard = graphboard;
        this.currentFile = currentFile;
        graphboard.getModel().addListener(this);
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException e) {
            setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // UIManager defaults are global, so the old label is kept and restored in the finally
        // block even when export throws.
        String prevDlgTxt = UIManager.getString("FileChooser.filesOfTypeLabelText");
        String newDlgTxt = ActionInternationalization.getLocalizedMessage("exportAsType");
        // A null or blank localized text leaves the default label in place.
        if (newDlgTxt != null && !newDlgTxt.trim().equals("")) {
            UIManager.put("FileChooser.filesOfTypeLabelText", newDlgTxt);
        }
        try {
            export();
        } finally {
            UIManager.put("FileChooser.filesOfTypeLabelText", prevDlgTxt);
        }
    }

    private void export() {
        final FileFilter[] filters = new FileFilter[]{PNG_FILE_FILTER, PNG_HIGHRES_FILE_FILTER, JPG_FILE_FILTER, EMF_FILE_FILTER};
        File start = GraphboardPreferences.getFile("export");
        // The export preference wins; the current file is only a fallback, and start may still be
        // null, which JFileChooser treats as the user's default directory.
        if (start == null && currentFile != null) {
            start = currentFile.getFile();
        }
        ExportFileChooser fc = new ExportFileChooser(filters, start);
        fc.setMultiSelectionEnabled(false);
        // PNG is preselected; through the override below this also records it as the last valid
        // filter.
        fc.setFileFilter(PNG_FILE_FILTER);
        fc.setCurrentDirectory(start);
        fc.setDialogTitle(ActionInternationalization.getLocalizedMessage("export"));
        // Cancel or error from the dialog returns without writing anything.
        if (fc.showSaveDialog(graphboard) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File output = fc.getSelectedFile();
        FileFilter filter = fc.getFileFilter();
        try {
            if (filter == JPG_FILE_FILTER) {
                new WriteJPGFileAction(graphboard).writeImageFile(output);
            } else if (filter == PNG_FILE_FILTER) {
                new WritePngFileAction(graphboard).writeImageFile(output);
            } else if (filter == PNG_HIGHRES_FILE_FILTER) {
                new WritePngHighFileAction(graphboard).writeImageFile(output);
            } else if (filter == EMF_FILE_FILTER) {
                new WriteEMFAction(graphboard).writeImageFile(output);
            }
        } catch (Throwable t) {
            graphboard.getErrorHandler().handleThrowable(t);
        }
    }

    /**
     * Runs on every model event, brush changes included, and disables the action when reading the
     * specification fails.
     */
    public void modelChanged(NviznModelEvent event) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException e) {
            setEnabled(false);
        }
    }

    private static class ExportFileChooser extends JFileChooser {

        /**
         * Remembers the last export filter so any other filter set on the chooser is replaced by
         * it.
         */
        FileFilter lastValidFilter = PNG_FILE_FILTER;

        public ExportFileChooser(FileFilter[] choosableFilters, File currDir) {
            super(currDir);
            setAcceptAllFileFilterUsed(false);
            if (choosableFilters != null) {
                for (FileFilter choosableFilter : choosableFilters) {
                    addChoosableFileFilter(choosableFilter);
                }
            }
        }

        @Override
        public void setFileFilter(FileFilter filter) {
            // Null passes straight to super and leaves lastValidFilter unchanged.
            if (filter != null) {
                if (!(filter instanceof ExportFileFilter)) {
                    super.setFileFilter(lastValidFilter);
                    return;
                }
                lastValidFilter = filter;
            }
            super.setFileFilter(filter);
        }

        @Override
        public void approveSelection() {
            File currentFile = getSelectedFile();
            String invalidFileNameChars = "\\/:*?\"<>|";// characters rejected in file names
            // On the first forbidden character a message is shown and the method returns without
            // calling super, so the dialog stays open for another name.
            for (char c : invalidFileNameChars.toCharArray())
            {
            	if (currentFile.getName().indexOf(c) != -1)  
            	{
            		JOptionPane.showMessageDialog(getParent(),
                            ActionInternationalization.getLocalizedMessage("invalidFileNameInvalidChars"));
            		return;
            	}
            }
            
            // A 252-character name is rejected, while 251 characters pass.
            if(currentFile.getName().length() > 251) // longest file name accepted
            {
            	JOptionPane.showMessageDialog(getParent(),
                        ActionInternationalization.getLocalizedMessage("invalidFileNameTooLong"));
        		return;
            }
            
            super.approveSelection();
        }
    }
}
