package com.qualara.vis.graphboard.palette;

import javax.swing.JComponent;

/**
 * The action is taken before assigning a new setting and may be used for example to open a dialog
 */
public interface PaletteItemModifyAction {
	/**
	 * do this before changing the actual item state
	 */
	boolean doModification(PaletteItem paletteItem, JComponent invoker);
}
