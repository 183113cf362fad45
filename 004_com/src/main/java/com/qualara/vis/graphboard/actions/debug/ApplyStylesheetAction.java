package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.util.Utilities;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Allows the user to apply a stylesheet to the graph.
 * 
 */
public class ApplyStylesheetAction extends AbstractAction {

	private Graphboard graphboard;

	/**
	 * Create an action to load a style sheet for the specified graphboard.
	 * 
	 * @param graphboard
	 *            The graphboard
	 */
	public ApplyStylesheetAction(Graphboard graphboard) {
		super("Load Style Sheet...");
		this.graphboard = graphboard;

	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The chooser opens in the folder stored under the "styles" preference, and the chosen
			// file is saved back under that key for next time.
			JFileChooser fileChooser = new JFileChooser(GraphboardPreferences.getFile("styles"));
			if (fileChooser.showOpenDialog(graphboard) == JFileChooser.APPROVE_OPTION) {
				File sourceFile = fileChooser.getSelectedFile();
				GraphboardPreferences.putFile("styles", sourceFile);
				String styleData = Utilities.readFileContents(sourceFile);
				graphboard.getModel().setBaseStyleSheet(styleData, false);
			}
		} catch (Throwable t) {
			graphboard.getErrorHandler().handleThrowable(t);
		}
	}

}
