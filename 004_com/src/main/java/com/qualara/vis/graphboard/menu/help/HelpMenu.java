/*
 * Builds the Help menu (mnemonic H) from the graphboard's shared actions. It also creates the
 * about dialog and hands it to the show-about action, parenting it to the first Frame found above
 * the graphboard.
 */
package com.qualara.vis.graphboard.menu.help;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.help.ShowAboutDialogAction;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;

@SuppressWarnings("serial")
public class HelpMenu extends WorkbenchMenu {
	public HelpMenu(final Graphboard graphboard, final WorkbenchTemplateBuilder templateBuilder) {
		super("help", KeyEvent.VK_H, graphboard, templateBuilder);
	}

	@Override
	protected void build() {
		GraphboardSwingActions actions = graphboard.getSwingActions();

		// The items are bound to the shared action objects, so their text and enablement follow
		// those actions.
		this.add(actions.HELP_TOPIC);
		this.add(actions.SHOW_ABOUT_DIALOG);
		this.setAboutBoxAction(actions);

		// Add mnemonics
		super.setMenuItemExtras(actions.HELP_TOPIC,
				KeyEvent.VK_T, 0, 0);
	}

	private void setAboutBoxAction(GraphboardSwingActions actions) {
		// The cast requires SHOW_ABOUT_DIALOG to be a ShowAboutDialogAction; any other type throws
		// ClassCastException.
		ShowAboutDialogAction action = (ShowAboutDialogAction) (actions.SHOW_ABOUT_DIALOG);
		// A new about box is created and attached every time build runs.
		action.setAboutBox(AboutBox.getAboutBox(getFrame()));
	}

	private Frame getFrame() {
		Frame aboutBoxHostFrame = null;
		// Walks up the container chain from the graphboard and stops at the first Frame; if none
		// is found it returns null and the dialog has no parent frame.
		for (Container parent = graphboard.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof Frame) {
				aboutBoxHostFrame = (Frame) parent;
				break;
			}
		}
		return aboutBoxHostFrame;
	}
}
