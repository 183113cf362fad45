/*
 * Button that opens the add-smoothed-line popup menu. It registers itself as a listener on the
 * graphboard's model and is enabled only while the model has a hit item.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

public class OpenSmoothedLineMenuButton extends JButton implements
		NviznModelEventListener {

	private NviznModel model;
	private AddSmoothedLineMenu menu;

	@SuppressWarnings("serial")
	OpenSmoothedLineMenuButton(Graphboard g, String toolTip) {
		model = g.getModel();
		model.addListener(this);
		menu = new AddSmoothedLineMenu(g);
		setAction(new OpenMenuAction(g));
		// Set after setAction, because setAction configures the button's properties, including its
		// icon, from the action.
		setIcon(g.getSwingActions().getGifIcon("curve"));
		setToolTipText(toolTip);
	}

	public void modelChanged(NviznModelEvent event) {
		// Checked again on every model event, so the enabled state follows the hit item as it
		// appears or goes away.
		boolean enable = model.getHitItem() != null;
		setEnabled(enable);
	}

	private void showPopup() {
		Rectangle bounds = getBounds();
		menu.show(this, 0, (int) bounds.getMaxY());
	}

	@SuppressWarnings("serial")
	private class OpenMenuAction extends AbstractAction {

		OpenMenuAction(Graphboard g) {
			setIcon(g.getSwingActions().getGifIcon("curve"));
		}

		public void actionPerformed(ActionEvent e) {
			showPopup();
		}

	}
}
