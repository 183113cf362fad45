package com.qualara.gpl.editor.tree.gpl.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A simple {@link javax.swing.Icon} for drawing rectangles.
 */
final class RectangleIcon implements Icon {
	private final Color color;
	private final boolean square;

	/**
	 * Constructor.
	 * @param color the color of the icon.
	 * @param square true to have the icon as a square; false as a rectangle.
	 */
	RectangleIcon(Color color, boolean square) {
		this.color = color;
		this.square = square;
	}

	/**
	 * The origin is shifted to (x, y) and then shifted back, so the Graphics object is left as it
	 * was found. The fill is an 8x8 square or a 16x8 bar with a 4-pixel offset.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.translate(x, y);

		// set colors
		g.setColor(color);

		// actually fill
		g.fillRect(4, 4, square ? 8 : 16, 8);

		// remove transforms
		g.translate( -x, -y );
	}

	/**
	 * Square icons are 16 wide and rectangles 24, which leaves 4 pixels of margin on each side of
	 * the fill.
	 */
	public int getIconWidth() {
		return square ? 16 : 24;
	}

	public int getIconHeight() {
		return 16;
	}
}
