/*
 * Draws the palette button image for text colour: the localized "colorText" string in the chosen
 * colour. The font size is shrunk until the string fits within the item height. A fully
 * transparent colour is shown as white text struck through by a red diagonal. Any other colour is
 * drawn over a black copy offset down and right as a shadow.
 */
package com.qualara.vis.graphboard.palette;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Action;

/**
 * Button image that shows a rendering of text filled with color. Used for the
 * color to change in {@link PaletteColorItem}
 *
 */
class PaletteTextColorItem extends PaletteColorItem {

    /**
     * Sole ctor
     */
    PaletteTextColorItem(Action action, PaletteItemModifyAction mainButtonAction) {
        super("color-text", action, mainButtonAction, false);
    }

    @Override
    protected BufferedImage createImage(Color newColor) {
        // Margin is one sixteenth of the item height; for example, a height of 32 gives a margin
        // of 2 pixels.
        int margin = ITEM_HEIGHT/ 16;
        // Identity transform, antialiased, without fractional metrics; the same context is used
        // for fitting and measuring so the image width matches the chosen font.
        FontRenderContext fontRenderContext = new FontRenderContext(null, true, false);
        String text = PaletteInternationalization.UiBundle.getString("colorText");
        Font myFont = getFontFitting(text, margin, fontRenderContext);
        // The image is as wide as the text plus one margin, rounded up, leaving room for the
        // shadow's offset.
        int textWidth = (int) Math.ceil(myFont.getStringBounds(text, fontRenderContext).getWidth() + margin);
        BufferedImage bImage = new BufferedImage(textWidth, ITEM_HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = bImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(myFont);
        // Alpha 0 is treated as "no colour", whatever the RGB components are.
        if (newColor.getAlpha() == 0) {
            // no color: white text crossed out by a red line
            g.setColor(Color.white);
            g.drawString(text, 0, ITEM_HEIGHT - margin);
            g.setColor(Color.red);
            g.setStroke(new BasicStroke(ITEM_HEIGHT / 16f));
            g.drawLine(1, 1, textWidth - margin - 1, ITEM_HEIGHT - margin - 1);
        } else {
            g.setColor(Color.black);
            // Drawn one margin right and lower than the coloured text, so it shows below and to
            // the right as a shadow.
            g.drawString(text, margin, ITEM_HEIGHT); // simulating a shadow
            g.setColor(newColor);
            g.drawString(text, 0, ITEM_HEIGHT - margin);
        }
        g.dispose();
        return bImage;
    }

    private Font getFontFitting(String text, int margin, FontRenderContext fontRenderContext) {
        // Starts at one and a half times the item height, then shrinks by one point per pass until
        // the string is narrower than the item height minus the margin.
        Font myFont = new Font("Courier", Font.BOLD, ITEM_HEIGHT*3/2);
        while (true) {
            final Rectangle2D stringBounds = myFont.getStringBounds(text, fontRenderContext);
            if (stringBounds.getWidth() < ITEM_HEIGHT - margin && stringBounds.getWidth() < ITEM_HEIGHT - margin) {
                return myFont;
            }
            myFont = myFont.deriveFont(myFont.getSize2D() - 1);
        }
    }

}
