/*
 * A JPanel subclass whose two constructors only pass through to JPanel's.
 */
package com.qualara.vis.graphboard.util;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Base panel class to extend
 */
public class GBPanel extends JPanel {
	
	public GBPanel() {
		super();
	}
	
	public GBPanel(LayoutManager aManager) {
		super(aManager);
	}
	
}
