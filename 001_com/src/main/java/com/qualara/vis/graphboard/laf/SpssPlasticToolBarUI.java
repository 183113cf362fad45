package com.qualara.vis.graphboard.laf;

import com.jgoodies.looks.plastic.PlasticToolBarUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The tool bar delegate that SpssPlasticXPLookAndFeel names for "ToolBarUI". The Plastic delegate
 * is final, so this hands the creation on to it.
 */
public final class SpssPlasticToolBarUI {

	/**
	 * Never instantiated; Swing uses only the static createUI.
	 */
	private SpssPlasticToolBarUI() {
	}

	/**
	 * UIDefaults finds this method by reflection, so its name and signature must stay as they are.
	 */
	public static ComponentUI createUI(final JComponent c) {
		return PlasticToolBarUI.createUI(c);
	}
}
