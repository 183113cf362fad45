package com.qualara.vis.graphboard.actions.file;

import java.io.IOException;

/**
 * Listener for file model changes.
 */
public interface FileModelListener {

    /**
     * Method for notification of a change in the current file or its changed status.
     */
    public void currentFileChanged() throws IOException;

}
