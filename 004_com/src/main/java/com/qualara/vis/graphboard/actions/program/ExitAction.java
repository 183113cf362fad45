/*
 * Ends the program on request: actionPerformed first asks the current file to confirm saving.
 * Then, when the help handler is a DesignerHelper, it stops that help before calling System.exit.
 * exitWindow wraps a window event in an ActionEvent, so closing the window takes the same path.
 */
package com.qualara.vis.graphboard.actions.program;

import com.qualara.vis.graphboard.DesignerHelper;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.CurrentFile;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

/**
 * Closes the Graphboard application.
 */
public class ExitAction extends AbstractAction {

	private CurrentFile currentFile;
	private Graphboard graphboard;

	public ExitAction(CurrentFile currentFile, Graphboard graphboard) {
		super(ActionInternationalization.getLocalizedMessage("exit"));
		this.currentFile = currentFile;
		this.graphboard = graphboard;
	}

	public void actionPerformed(ActionEvent e) {
		// A false result from saveConfirm keeps the program running.
		if (currentFile.saveConfirm()) {
			if (this.graphboard.getHelpHander() instanceof DesignerHelper){
				((DesignerHelper)this.graphboard.getHelpHander()).stopEclipseHelp();
			}
			System.exit(0);
		}
	}

	public void exitWindow(WindowEvent e) {
		actionPerformed(new ActionEvent(e.getSource(), e.getID(), "Exit"));
	}

}
