package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.VisMetalFileChooserUI;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

/**
 * An action which saves the model's current state in a separate file
 * as a Visualization File (.viz), a ViZml File (.xml) or a GPL File (.gpl).
 */
public class SaveVisualizationAsAction extends AbstractAction implements NviznModelEventListener {
    private Graphboard graphboard;
    private CurrentFile currentFile;
    private boolean isSave;
    private boolean isGPL;

    final private static FileFilter VIS_FILE_FILTER = new ExportFileFilter(new String[] { "viz" }, "Visualization File (.viz)");
    final private static FileFilter VIZML_FILE_FILTER = new ExportFileFilter(new String[] { "xml" }, "ViZml File (.xml)");
    final private static FileFilter GPL_FILE_FILTER = new ExportFileFilter(new String[] { "gpl" }, "GPL File (.gpl)");

    /**
     * Create an action to save/export the current graphboard state into a file
     *
     * @param graphboard the graphboard instance
     * @param currentFile the last saved/loaded visualization file if any
     */
    public SaveVisualizationAsAction(Graphboard graphboard, CurrentFile currentFile) {
        this(graphboard, currentFile, false);
    }

    /**
     * Create an action to save/export the current graphboard state into a file
     *
     * @param graphboard the graphboard instance
     * @param currentFile the last saved/loaded visualization file if any
     * @param isSave flag used to indicate which "Save As File" dialog title to use
     */
    public SaveVisualizationAsAction(Graphboard graphboard,
            CurrentFile currentFile, boolean isSave) {
        super(ActionInternationalization.getLocalizedMessage("saveAs"));

        this.graphboard = graphboard;
        this.currentFile = currentFile;
        this.isSave = isSave;
        graphboard.getModel().addListener(this);
        try {
            // The action is enabled only while the model has a visualization specification; a
            // model error disables it.
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException e) {
            setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        saveAs();
    }

    /**
     * Do "Save As..." action
     */
    public void saveAs() {
        File newFile = null;

        if (currentFile != null) {
            newFile = currentFile.getFile();
        }

        // The label is swapped only for the life of the dialog and restored in finally, since
        // UIManager defaults are shared by every file chooser in the process.
        String oldFilesOfType = UIManager.getString("FileChooser.filesOfTypeLabelText"); //$NON-NLS-1$
        UIManager.put("FileChooser.filesOfTypeLabelText",
                      ActionInternationalization.getLocalizedMessage("saveAsType")); //$NON-NLS-1$
        try {
            handleSaveAs(newFile);
        } finally {
            UIManager.put("FileChooser.filesOfTypeLabelText", oldFilesOfType); //$NON-NLS-1$
        }
    }

    /*
     * Invoke the modal JFileChooser and get a file to save.  May overwrite OK.
     */
    private void handleSaveAs(File newFile) {
        // GPL export is offered only when the model holds a GPL spec and this is a "Save As",
        // never a plain save.
        isGPL = graphboard.getModel().getGpl() != null && !isSave;

        SaveVisualizationAsFileChooser fc = new SaveVisualizationAsFileChooser(newFile);
        fc.setMultiSelectionEnabled(false);

        if (!isSave && isGPL) {
            fc.setFileFilter(GPL_FILE_FILTER);
        } else {
            fc.setFileFilter(VIS_FILE_FILTER);
        }

        // If the current file is not a .viz file, default to a .viz file of the same name
        if (isGPL || currentFile.isVisFile() || newFile == null) {
            // Default to the current file
            fc.setSelectedFile(newFile);
        } else {
            // Default to .viz instead of the current extension
            try {
                StringBuilder defaultVisPath = new StringBuilder(newFile.getCanonicalPath());
                // If the current file does not have an extension, lastIndexOf will give -1, in which case we
                // should append instead of replace
                int extensionStart = defaultVisPath.lastIndexOf(".");
                if (extensionStart < 0) {
                    defaultVisPath.append(".viz"); //$NON-NLS-1$
                } else {
                    // Replaces from the last dot to the end, e.g. "/a/chart.xml" becomes
                    // "/a/chart.viz", and "/a/chart" with no dot becomes "/a/chart.viz".
                    defaultVisPath.replace(extensionStart, defaultVisPath.length(), ".viz"); //$NON-NLS-1$
                }
                fc.setSelectedFile(new File(defaultVisPath.toString()));
            } catch (IOException e) {
                // If the canonical path cannot be read, the error is reported and the chooser
                // opens with no preselected file.
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }

        int rc = fc.showSaveDialog(graphboard);

        if (rc != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fc.getSelectedFile();
        FileFilter type = fc.getFileFilter();
        ExportAsFileAction action = null;

        // Filters are matched by identity, so only the three shared static instances select an
        // export action; any other filter leaves action null.
        if (type == VIS_FILE_FILTER) {
            action = new ExportAsVisAction(graphboard, currentFile);
        } else if (type == VIZML_FILE_FILTER) {
            action = new ExportAsVizmlAction(graphboard, currentFile);
        } else if (type == GPL_FILE_FILTER) {
            action = new ExportAsGPLAction(graphboard, currentFile);
        }

        try {
            // writeFile may return a different file than was chosen, and that returned file is the
            // one recorded as current.
            file = action.writeFile(file);
            // The saved file becomes current and the change count is cleared only after a
            // successful write, so a failed export keeps the old file as current.
            if (action.isOk()) {
                currentFile.setCurrentFile(file);
                currentFile.resetChanges();
            }
        } catch (Throwable e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Listen and update save state.
     */
    public void modelChanged(NviznModelEvent e) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException ex) {
            setEnabled(false);
        }
    }

    private FileFilter[] getFileFilters() {
        return new FileFilter[] {VIS_FILE_FILTER, VIZML_FILE_FILTER, GPL_FILE_FILTER};
    }

    /**
     * Subclass {@link JFileChooser} allowing us to add extra components.
     */
    private class SaveVisualizationAsFileChooser extends JFileChooser {
        private JCheckBox checkBox;

        /**
         * Starts as the .viz filter so a rejected filter always has a valid one to fall back to.
         */
        private FileFilter lastValidFilter = VIS_FILE_FILTER;

        private SaveVisualizationAsFileChooser(File selectedFile) {
            super(selectedFile);

            checkBox = new JCheckBox(ActionInternationalization.getLocalizedMessage("saveEmbeddedData"));
            checkBox.setSelected(graphboard.isSaveEmbeddedData());
            checkBox.addActionListener(new CheckBoxListener(checkBox));
            setAcceptAllFileFilterUsed(false);

            // Windows gets the Metal-based UI with the embedded-data checkbox added; on Mac the UI
            // is loaded reflectively and the default UI is kept if that fails.
            if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
                /*
                 * Update the UI to use Vis UI classes for Windows.
                 */
                super.setUI(new VisMetalFileChooserUI(this, new JComponent[]{checkBox}));
            } else if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
                /*
                 * Update the UI to use Vis UI classes for Mac OS X, if they can be loaded.
                 */
                FileChooserUI ui = createFileChooserUIForMac();
                if (ui != null) {
                    super.setUI(ui);
                }
            }

            if (!isSave) {
                setDialogTitle(ActionInternationalization.getLocalizedMessage("saveAsDialogTitle"));
            }

            for (FileFilter fileFilter : getFileFilters()) {
                // GPL is listed only with a GPL spec, and a plain save lists only .viz.
                if ((fileFilter != GPL_FILE_FILTER || isGPL) && (!isSave || fileFilter == VIS_FILE_FILTER)) {// GPL only with a GPL spec; only .viz when saving
                    addChoosableFileFilter(fileFilter);
                }
            }
            // Takes the file view from whichever UI was installed above, so it must run after
            // setUI.
            setFileView(getUI().getFileView(this));
            addPropertyChangeListener(createPropertyChangeListener(this));
        }

        @Override
        public void setFileFilter(FileFilter filter) {
            if (filter != null) {
                // Rejects filters not built as ExportFileFilter, such as an "All Files" filter a
                // UI may install, by restoring the last accepted one.
                if (!(filter instanceof ExportFileFilter)) {
                    super.setFileFilter(lastValidFilter);
                    return;
                }
                lastValidFilter = filter;
            }
            super.setFileFilter(filter);
            // Embedded data does not apply to GPL output, so the checkbox is disabled while GPL is
            // selected.
            if (filter == GPL_FILE_FILTER) {
                disableCheckBox();
            } else {
                enableCheckBox();
            }
        }

        /**
         * Also tracks filter changes made by the UI without going through setFileFilter.
         */
        private PropertyChangeListener createPropertyChangeListener(final JFileChooser fc) {
            return new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    String prop = evt.getPropertyName();
                    if (prop.equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {
                        if (getFileFilter() == GPL_FILE_FILTER) {
                            disableCheckBox();
                        } else {
                            enableCheckBox();
                        }
                    }
                }
            };
        }

        private FileChooserUI createFileChooserUIForMac() {
            FileChooserUI ui = null;
            try {
                Class visQuaquaUIClass = Class.forName("com.qualara.vis.graphboard.util.VisQuaquaPantherFileChooserUI");
                JComponent[] componentList = {checkBox};
                Constructor constructor = visQuaquaUIClass.getConstructor(
                                          new Class[] {javax.swing.JFileChooser.class, componentList.getClass()});
                ui = (FileChooserUI) constructor.newInstance(new Object[] {this, componentList});
            } catch (Exception e) {
                Log.severe("SERIOUS Error load the VisQuaquaPantherFileChooserUI in mac: " + e.getMessage());
            }
            return ui;
        }

        @Override
        public void approveSelection() {
            File selectedFile = getSelectedFile();
            // A name containing any of these characters is refused with a message and the dialog
            // stays open.
            char[] invalidChars = {'\\', '/', ':', '*', '?', '\"', '<', '>', '|'};
            for (char c : invalidChars) {
                if (selectedFile.getName().indexOf(c) != -1) {
                    JOptionPane.showMessageDialog(getParent(),
                                                  ActionInternationalization.
                                                  getLocalizedMessage("invalidFileNameInvalidChars"));
                    return;
                }
            }
            // Names longer than 192 characters are refused the same way.
            if (selectedFile.getName().length()>192){
		JOptionPane.showMessageDialog(getParent(),
					      ActionInternationalization.
					      getLocalizedMessage("invalidFileNameTooLong"));
		return;
	    }
            super.approveSelection();
        }

        /**
         * Enable the "Save Embedded Data" checkbox
         */
        private void enableCheckBox() {
            checkBox.setEnabled(true);
        }

        /**
         * Disable the "Save Embedded Data" checkbox
         */
        private void disableCheckBox() {
            checkBox.setEnabled(false);
        }

        /**
         * Listen to the "Save Embedded Data" checkbox and store the state
         */
        private class CheckBoxListener implements ActionListener {
            private JCheckBox box;

            private CheckBoxListener(JCheckBox box) {
                this.box = box;
            }

            public void actionPerformed(ActionEvent e) {
                // Writes the choice to the graphboard at once, so it persists even if the dialog
                // is cancelled.
                graphboard.setSaveEmbeddedData(box.isSelected());
            }
        }
    }
}
