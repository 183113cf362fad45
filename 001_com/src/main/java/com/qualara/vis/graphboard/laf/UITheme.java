package com.qualara.vis.graphboard.laf;

import java.awt.Color;

import javax.swing.plaf.FontUIResource;

/**
 * The fonts and colours a designer theme gives to its labels, windows, canvases, panels and focus
 * borders.
 */
public interface UITheme {

	/**
	 * Fonts are FontUIResource so a look and feel installed later may replace them.
	 */
	FontUIResource getDefaultLabelFont();

	FontUIResource getDefaultBoldLabelFont();

	/**
	 * A theme may return one colour from several getters; PlasticUITheme gives the window
	 * background for four of them.
	 */
	Color getApplicationColor();

	Color getWindowBackgroundColor();

	Color getWindowTextColor();

	Color getStreamCanvasBackgroundColor();

	Color getStreamCanvasForegroundColor();

	Color getCustomWindowBackgroundColor1();

	Color getCustomWindowForegroundColor1();

	Color getPanelBackgroundColor1();

	Color getAreaFocusBorderColor();

	Color getNodeFocusBorderColor();
}
