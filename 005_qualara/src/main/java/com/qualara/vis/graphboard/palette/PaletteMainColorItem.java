/*
 * Draws the swatch for the main-color palette item: a rectangle in the current color with a black
 * shadow offset by ITEM_HEIGHT/16. A fully transparent color is drawn instead as a white box
 * crossed by a red diagonal.
 */
package com.qualara.vis.graphboard.palette;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Action;

class PaletteMainColorItem extends PaletteColorItem {

	PaletteMainColorItem(Action action,
			PaletteItemModifyAction theModifier) {
		super("color-main", action, theModifier, true);
	}

	protected BufferedImage createImage(Color theColor) {
		// At ITEM_HEIGHT 16, the image is 24×16, the shadow offset is 1 and the swatch is 23×15.
		// The shadow's extra column falls outside the image and is clipped.
		int width1 = ITEM_HEIGHT * 3 / 2;
		int width2 = ITEM_HEIGHT / 16;
		BufferedImage bi = new BufferedImage(width1, ITEM_HEIGHT,
				BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = bi.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(Color.black);
		g2d.fillRect(width2, width2, width1 - width2 + 1, ITEM_HEIGHT - width2);
		if (theColor.getAlpha() == 0) {
			g2d.setColor(Color.white);
			g2d.fillRect(0, 0, width1 - width2, ITEM_HEIGHT - width2);
			g2d.setColor(Color.red);
			g2d.setStroke(new BasicStroke(2.0f));
			g2d.drawLine(1, 1, width1 - width2 - 1, ITEM_HEIGHT - width2 - 1);
		} else {
			g2d.setColor(theColor);
			g2d.fillRect(0, 0, width1 - width2, ITEM_HEIGHT - width2);
		}
		g2d.dispose();
		return bi;
	}

}
