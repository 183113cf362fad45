/*
 * Adapts the Plastic XP blue theme to UITheme by answering each query with a colour or font the
 * theme already has. The window, canvas and custom window backgrounds share the window background,
 * and the canvas, custom window and node focus colours share the user text colour.
 */
package com.qualara.vis.graphboard.laf;

import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import java.awt.Color;

import javax.swing.plaf.FontUIResource;

/**
 * The designer's theme for the Plastic XP look and feel: the look's own XP blue colours and
 * fonts, served through UITheme.
 */
public class PlasticUITheme extends ExperienceBlue implements UITheme {

	/*
	 * Implement UITheme
	 */

	public FontUIResource getDefaultLabelFont() { return getSystemTextFont(); }

	public FontUIResource getDefaultBoldLabelFont() { return getControlTextFont(); }

	/**
	 * Goes through getWindowBackgroundColor, so it always equals the window background.
	 */
	public Color getApplicationColor() { return getWindowBackgroundColor(); }

	public Color getWindowBackgroundColor() { return getWindowBackground(); }

	public Color getWindowTextColor() { return getUserTextColor(); }

	public Color getStreamCanvasBackgroundColor() { return getWindowBackground(); }

	/**
	 * Goes through getWindowTextColor, so this is the user text colour.
	 */
	public Color getStreamCanvasForegroundColor() { return getWindowTextColor(); }

	public Color getCustomWindowBackgroundColor1() { return getWindowBackground(); }

	public Color getCustomWindowForegroundColor1() { return getWindowTextColor(); }

	public Color getPanelBackgroundColor1() { return getControl(); }

	public Color getAreaFocusBorderColor() { return getFocusColor(); }

	/**
	 * Node focus borders use the text colour, while area focus borders use the theme's focus
	 * colour.
	 */
	public Color getNodeFocusBorderColor() { return getWindowTextColor(); }
}
