/*
 * Builds the PES submenu (mnemonic P), which holds the graphboard's PES_CONNECT action and passes
 * no template builder to the base menu.
 */
package com.qualara.vis.graphboard.menu.tools;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;

import java.awt.event.KeyEvent;

@SuppressWarnings("serial")
public class PESMenu extends WorkbenchMenu {
	public PESMenu(final Graphboard graphboard) {
		super("pes", KeyEvent.VK_P, graphboard, null);
		
		// Make sure that our menu is enabled by default.
		setEnabled(true);
	}

	@Override
	protected void build() {	
		GraphboardSwingActions actions = graphboard.getSwingActions();
		
		// The item is bound to the shared action, so its label and enablement follow PES_CONNECT.
		this.add(actions.PES_CONNECT);
	}
}
