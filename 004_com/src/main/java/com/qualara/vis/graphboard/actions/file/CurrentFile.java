/*
 * Tracks the file the graphboard is bound to and whether the visualization changed since the last
 * snapshot. setCurrentFile records a readable file, stores it as the last-file preference and
 * notifies listeners. resetChanges stores the specification as XML, and saveConfirm compares the
 * live specification with that snapshot to decide whether to ask the user to save. The snapshot
 * starts empty, so until resetChanges runs, any visualization with children counts as changed.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public class CurrentFile {

    public static final String VIZFILEEXTENSION = ".viz";
    public static final String PROPERTY_LAST_FILE = "last-file";
    private final List<FileModelListener> listeners = new LinkedList<FileModelListener>();
    private final Graphboard graphboard;
    private File currentFile = null;
    /**
     * Holds the XML from the last resetChanges, or an empty string when the specification had no
     * children or could not be read.
     */
    private String vizmlWhenLastSave = "";

    public CurrentFile(Graphboard graphboard) {
        this.graphboard = graphboard;
    }
    
    public void addListener(FileModelListener l) {
        listeners.add(l);
    }

    public File getFile() {
        return currentFile;
    }
        
    public boolean isVisFile() {
        // The suffix test is case-sensitive: "chart.VIZ" is not treated as a vis file.
        return currentFile != null && currentFile.getName().endsWith(VIZFILEEXTENSION);
    }

    public void setCurrentFile(File file) throws IOException {
        // Null clears the file without touching the preference but still notifies listeners.
        if (file == null) {
            currentFile = null;
        } else if (file.canRead()) {
            currentFile = file;
            GraphboardPreferences.putFile(PROPERTY_LAST_FILE, file);
        } else {
            // An unreadable file leaves the current file unchanged and no listener is notified.
            throw new IOException("Cannot read " + file);
        }
        fireCurrentFileChanged();
    }

    private void fireCurrentFileChanged() throws IOException {
        for (FileModelListener l : listeners) {
            l.currentFileChanged();
        }
    }

    public void resetChanges() {
        try {
            vizmlWhenLastSave = getCurrentState();
        } catch (NviznModelException e) {
            vizmlWhenLastSave = "";
        }
    }

    /**
     * Any NullPointerException along the component, visualization and specification chain yields
     * an empty string, the same as a specification without children.
     */
    private String getCurrentState() throws NviznModelException {
        try {
            VisualizationSpecification vis = graphboard.getVisualizationComponent().getVisualization().getSpecification();
            if (vis.getChildren().length == 0) {
                return "";
            }
            return vis.toXml();
        } catch (NullPointerException e) {
            return "";
        }
    }

    public boolean saveConfirm() {
        if (needShowConfirmDialog()) {
            int option = JOptionPane.showConfirmDialog(graphboard,
                    ActionInternationalization.getLocalizedMessage("saveChangeConfirm"),
                    ActionInternationalization.getLocalizedMessage("saveTitle"),
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // Cancelling or closing the dialog aborts.
            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            // Yes runs save-as; if currentFile still holds the same reference afterwards, no new
            // file was set, so the caller is told to stop.
            if (option == JOptionPane.YES_OPTION) {
                File oldFile = currentFile;
                new SaveVisualizationAsAction(graphboard, this).saveAs();
                if (currentFile == oldFile) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean needShowConfirmDialog() {
        try {
            // A real XML snapshot is parsed back and compared structurally with equivalent;
            // otherwise the plain strings are compared, so an empty snapshot against an empty
            // current state means no change.
            if (vizmlWhenLastSave.length() > 1) {
                VisualizationSpecification spec = graphboard.getVisualizationComponent().getVisualization().getSpecification();
                VisualizationSpecification lastSaved = new VisualizationSpecification(new StringReader(vizmlWhenLastSave));
                return !lastSaved.equivalent(spec);
            } else {
                return !vizmlWhenLastSave.equals(getCurrentState());
            }
        } catch (Exception ex) {
            // Any failure while parsing or comparing counts as no change, so the dialog is skipped
            // and the caller goes ahead.
            return false;
        }
    }
}
