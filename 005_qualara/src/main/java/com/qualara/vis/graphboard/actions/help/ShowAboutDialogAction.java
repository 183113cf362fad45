/*
 * Shows an about dialog that is supplied later through setAboutBox; the action only makes that
 * dialog visible, so a caller must set it first or firing the action does nothing.
 */
package com.qualara.vis.graphboard.actions.help;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

public class ShowAboutDialogAction extends AbstractAction {

	@SuppressWarnings("unused")
	private final Graphboard graphboard;

	private JDialog aboutBox;

	public ShowAboutDialogAction(final Graphboard graphboard) {
		super(ActionInternationalization.UiBundle.getString("about"));
		this.graphboard = graphboard;
	}

	public void actionPerformed(final ActionEvent e) {
		if (this.aboutBox != null) {
			this.aboutBox.setVisible(true);
		}
	}

	/**
	 * Passing null makes firing the action do nothing again.
	 */
	public void setAboutBox(final JDialog box) {
		this.aboutBox = box;
	}
}
