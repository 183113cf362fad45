/*
 * Tracks which file the graphboard is working on and whether the visualization has changed since
 * the last save. setCurrentFile checks that the file is readable, stores it in preferences under
 * "last-file" and notifies the registered FileModelListeners. resetChanges takes a snapshot of the
 * specification's XML, and saveConfirm compares the live XML with that snapshot to decide whether
 * to prompt. Saving from the prompt runs SaveVisualizationAsAction, and success is judged by
 * whether the current file object changed.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public class CurrentFile {
    /**
     * Listeners are notified in registration order. Duplicates are not filtered, so a listener
     * added twice is called twice.
     */
    private final List<FileModelListener> listeners = new LinkedList<FileModelListener>();
    private final Graphboard graphboard;
    /**
     * Null means no file is open, and isVisFile then returns false.
     */
    private File currentFile = null;
    public static final String VIZFILEEXTENSION = ".viz";
    /**
     * Starts empty, which matches the state of an empty or unavailable specification, so a fresh
     * board needs no confirmation until content appears.
     */
    private String vizmlWhenLastSave = "";
    public static final String PROPERTY_LAST_FILE = "last-file";

    public CurrentFile(Graphboard graphboard) {
        this.graphboard = graphboard;
    }

    public void addListener(FileModelListener listener) {
        listeners.add(listener);
    }

    public File getFile() {
        return this.currentFile;
    }

    public boolean isVisFile() {
        return currentFile != null && currentFile.getName().endsWith(VIZFILEEXTENSION);
    }

    public void setCurrentFile(File newFile) throws IOException {
        // Clearing the file still notifies listeners but leaves the stored last-file preference
        // unchanged.
        if (newFile == null) {
            currentFile = null;
        } else {
            // Make sure we can read the file before making it current
            if (!newFile.canRead()) {
                // An unreadable file leaves the current file, the preference and the listeners
                // untouched.
                throw new IOException("Cannot read " + newFile);
            }
            this.currentFile = newFile;
            GraphboardPreferences.putFile(PROPERTY_LAST_FILE, newFile);
        }
        // An IOException from a listener propagates out after the new file has already been made
        // current.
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
        }
        catch (NviznModelException e) {
            // If the state cannot be read, the snapshot becomes empty, so any later non-empty
            // state triggers the save prompt.
            vizmlWhenLastSave = "";
        }
    }

    /**
     * Prompt user whether to discard any changes or not
     * 
     * @return false iff caller should abort
     */
    public boolean saveConfirm() {
        if (needShowConfirmDialog()) {
            final int result = JOptionPane.showConfirmDialog(graphboard, ActionInternationalization.UiBundle.getString("saveChangeConfirm"),
                    ActionInternationalization.UiBundle.getString("saveTitle"), JOptionPane.YES_NO_CANCEL_OPTION);
            // A cancel bypasses any further operation
            if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            // If we're doing a "save" then it may not have worked
            if (result == JOptionPane.YES_OPTION) {
                File existingFile = currentFile;
                new SaveVisualizationAsAction(graphboard, this).saveAs();
                // This is a reference comparison. If currentFile is still the same object after
                // saveAs, the save counts as not done and the caller is told to abort.
                if (existingFile == currentFile) return false;
            }
        }
        return true;
    }

    

    private boolean needShowConfirmDialog() {
        try {
            return !vizmlWhenLastSave.equals(getCurrentState());
        }
        catch (NviznModelException e) {
            // If the state cannot be read, no prompt is shown and the caller proceeds.
            return false;
        }
    }

    private String getCurrentState() throws NviznModelException {
        try {
            VisualizationSpecification s = graphboard.getVisualizationComponent().getVisualization().getSpecification();
            // A specification with no children maps to "", matching the initial snapshot.
            if (s.getChildren().length == 0) return "";
            return s.toXml();
        }
        catch (NullPointerException e) {
            return "";
        }
    }

}
