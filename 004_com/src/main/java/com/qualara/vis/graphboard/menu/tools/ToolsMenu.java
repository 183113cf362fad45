/*
 * Builds the Tools menu (mnemonic T): a nested PES submenu followed by the shared settings action,
 * which gets mnemonic S.
 */
package com.qualara.vis.graphboard.menu.tools;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;

import java.awt.event.KeyEvent;

@SuppressWarnings("serial")
public class ToolsMenu extends WorkbenchMenu {
	public ToolsMenu(Graphboard graphboard,
	                 WorkbenchTemplateBuilder templateBuilder) {
		super("tools", KeyEvent.VK_T, graphboard, templateBuilder);
	}

	@Override
	protected void build() {
		GraphboardSwingActions actions = graphboard.getSwingActions();
		// A new PESMenu is built on each call, and its constructor enables it on its own account.
		this.add(new PESMenu(graphboard));
		// The settings item is bound to the shared SET_SETTINGS action, the same object that
		// receives the mnemonic below.
		this.add(actions.SET_SETTINGS);

        // Add mnemonics
        super.setMenuItemExtras(graphboard.getSwingActions().SET_SETTINGS, 
                                KeyEvent.VK_S, 0, 0);
	}
}
