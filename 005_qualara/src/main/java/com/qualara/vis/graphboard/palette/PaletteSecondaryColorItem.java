package com.qualara.vis.graphboard.palette;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Action;

/**
 * This is the palette item for secondary fill. It contains a single button,
 * used to bring up a color choice window. It has a special "none" option on the
 * color choice window.
 *<p>
 */
class PaletteSecondaryColorItem extends PaletteColorItem {

	PaletteSecondaryColorItem(Action action, PaletteItemModifyAction mod) {
		super("color-secondary", action, mod, true);
	}

	/**
	 * This creates the image used on the main button This implementation is
	 * special, and returns an outlined rectangle.
	 * 
	 */
	protected BufferedImage createImage(Color c) {
		int inset = ITEM_HEIGHT / 16;
		int rx = 3 * ITEM_HEIGHT / 2;
		// Always at least 1; with ITEM_HEIGHT 16 it is 3, so the dashed stroke below has width 1.
		int strokeWidth = 1 + ITEM_HEIGHT / 8;
		BufferedImage image = new BufferedImage(rx, ITEM_HEIGHT,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// first draw black outline
		g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		g.setColor(Color.black);
		// Black outline is offset by the inset, so it shows as a shadow below and to the right of
		// the colored rectangle.
		g.drawRect(inset + (strokeWidth / 2), inset + (strokeWidth / 2), rx
				- inset - (strokeWidth), ITEM_HEIGHT - inset - (strokeWidth));
		// then if transparent, draw a clear area
		if (c.getAlpha() == 0) {
			g.setColor(Color.white);
			g.drawRect(strokeWidth / 2, strokeWidth / 2, rx - inset
					- strokeWidth, ITEM_HEIGHT - inset - strokeWidth);
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(strokeWidth - 2, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_MITER, 1f, new float[] { 2f, 4f }, 0f));
			g.drawRect(strokeWidth / 2, strokeWidth / 2, rx - inset
					- strokeWidth, ITEM_HEIGHT - inset - strokeWidth);
		} else {
			// otherwise outline in the color itself
			g.setColor(c); 
			g.drawRect(strokeWidth / 2, strokeWidth / 2, rx - inset
					- strokeWidth, ITEM_HEIGHT - inset - strokeWidth);
		}
		g.dispose();
		return image;
	}

}
