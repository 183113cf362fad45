/*
 * Palette entry for a style's shadow color. On each model change it reads the shadow color from
 * the style targeted by the current hit. It enables the main button, showing the color's hex name,
 * only when a style, a hit and a shadow color all exist and the hit allows main-color changes. The
 * button face draws a black offset block behind a swatch of the current state color, or a white
 * square with a red slash when that color is fully transparent.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;

public class PaletteShadowColorItem extends PaletteColorItem {

    public PaletteShadowColorItem(Action action, PaletteItemModifyAction modifyAction, Graphboard graphboard, String buttonLabel) {
        // The item is one and a half times as tall as a standard palette item (three halves of
        // ITEM_HEIGHT).
        super("shadow-color", action, modifyAction, graphboard, buttonLabel,
                ITEM_HEIGHT * 3 / 2);
    }


    public void modelChanged(NviznModelEvent event) {
        HitInfo hitInfo = getHitInfo();
        StyleSpecification style = getTargetedStyle(hitInfo);
        if (null==style) {
            mainButton.setEnabled(false);
            return;
        }
        Color shadowColor = style.getShadowColor();
        // A missing hit or a style without a shadow color disables the button but leaves its shown
        // value as it was.
        if (hitInfo == null || shadowColor == null) {
            mainButton.setEnabled(false);
        } else {
            if (shouldBeEnabled(hitInfo, ColorAffectType.MAIN)) {
                mainButton.setEnabled(true);
                updateMainButton(NamedColor.getHexName(shadowColor));
            } else {
                mainButton.setEnabled(false);
            }
        }
    }

	@Override
	protected void drawButtonContent(Graphics2D g2, int buttonWidth) {
		// Shadow offset as a fraction of the item height; for example, an ITEM_HEIGHT of 32 gives
		// 2 pixels.
		int pos = ITEM_HEIGHT/16;
        // turn on anti-aliasing
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // draw the black shadow, offset from the swatch
        g2.setColor(Color.black);
        // The shadow is painted first, so the swatch drawn next covers all of it except a pos-wide
        // strip along the right and bottom edges.
        g2.fillRect(pos, pos, buttonWidth-pos+1, ITEM_HEIGHT-pos);
        // compute the content and paint inside the border
        Color color = getStateAsColor();
        // An alpha of zero is read as "no color set" rather than as a color to paint.
        if (color.getAlpha() == 0) {
            // the "no color setting" is indicated with a white square with a red slash
            g2.setColor(Color.white);
            g2.fillRect(0, 0, buttonWidth-pos, ITEM_HEIGHT-pos);
            g2.setColor(Color.red);
            g2.setStroke(new BasicStroke(2.0f));
            g2.drawLine(1, 1, buttonWidth-pos-1, ITEM_HEIGHT-pos-1);
        } else {
            g2.setColor(color);
            g2.fillRect(0, 0, buttonWidth-pos, ITEM_HEIGHT-pos);
        }
	}
}
