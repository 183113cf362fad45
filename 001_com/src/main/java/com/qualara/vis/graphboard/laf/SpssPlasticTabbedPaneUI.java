package com.qualara.vis.graphboard.laf;

import com.jgoodies.looks.plastic.PlasticTabbedPaneUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The tabbed pane delegate that SpssPlasticXPLookAndFeel names for "TabbedPaneUI". The Plastic
 * delegate is final, so this hands the creation on to it.
 */
public final class SpssPlasticTabbedPaneUI {

	/**
	 * Never instantiated; Swing uses only the static createUI.
	 */
	private SpssPlasticTabbedPaneUI() {
	}

	/**
	 * UIDefaults finds this method by reflection, so its name and signature must stay as they are.
	 */
	public static ComponentUI createUI(final JComponent c) {
		return PlasticTabbedPaneUI.createUI(c);
	}
}
