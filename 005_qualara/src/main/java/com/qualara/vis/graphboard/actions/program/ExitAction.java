/*
 * Exits the JVM with status 0 once saveConfirm on the current file returns true; a false result
 * keeps the application running.
 */
package com.qualara.vis.graphboard.actions.program;

import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.CurrentFile;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

public class ExitAction extends AbstractAction {

    private CurrentFile currentFile;

    public ExitAction(CurrentFile currentFile) {
        super(ActionInternationalization.UiBundle.getString("exit"));
        this.currentFile = currentFile;
    }

    public void actionPerformed(ActionEvent e) {
        if (currentFile.saveConfirm())
            System.exit(0);
    }

    /**
     * Lets a window-closing event take the same confirm-then-exit path.
     */
    public void exitWindow(WindowEvent e) {
        actionPerformed(new ActionEvent(e.getSource(), e.getID(), "Exit"));
    }
}
