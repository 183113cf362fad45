/*
 * Replaces a label's painting so its text and icon are drawn rotated a quarter turn, bottom to
 * top, or top to bottom when built clockwise. The preferred size swaps width and height. paint
 * lays the label out in a frame with swapped sides, rotates a copy of the Graphics, and draws the
 * icon and text there.
 */
package com.qualara.charteditor.component;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Draws a label turned on its side: read bottom to top, or top to bottom when clockwise.
 */
public class VerticalLabelUI extends BasicLabelUI {

    private final boolean mClockwise;

    public VerticalLabelUI(final boolean clockwise) {
        mClockwise = clockwise;
    }

    /**
     * A label that prefers 80×20 unrotated reports 20×80, so its layout gives it a tall, narrow
     * slot.
     */
    public Dimension getPreferredSize(final JComponent c) {
        final Dimension d = super.getPreferredSize(c);
        return new Dimension(d.height, d.width);
    }

    public void paint(final Graphics g, final JComponent c) {
        final JLabel label = (JLabel) c;
        final String text = label.getText();
        final Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        if (icon == null && text == null) {
            return;
        }
        final FontMetrics fm = g.getFontMetrics();
        final Insets insets = c.getInsets();
        // The width and height are swapped because layoutCL works in the rotated frame, where the
        // text runs along the component's height.
        final Rectangle view = new Rectangle(insets.left, insets.top, c.getHeight() - insets.top - insets.bottom,
                c.getWidth() - insets.left - insets.right);
        final Rectangle iconR = new Rectangle();
        final Rectangle textR = new Rectangle();
        final String clipped = layoutCL(label, fm, text, icon, view, iconR, textR);
        // The rotation goes on a copy, so the caller's Graphics keeps its own transform.
        final Graphics2D g2 = (Graphics2D) g.create();
        final AffineTransform tr = g2.getTransform();
        // Clockwise maps a rotated point (x, y) to (width − y, x), so text starts at the top.
        // Counter-clockwise maps it to (y, height − x): with height 100, x = 0 lands at the
        // bottom.
        if (mClockwise) {
            g2.rotate(Math.PI / 2);
            g2.translate(0, -c.getWidth());
        } else {
            g2.rotate(-Math.PI / 2);
            g2.translate(-c.getHeight(), 0);
        }
        if (icon != null) {
            icon.paintIcon(c, g2, iconR.x, iconR.y);
        }
        if (text != null) {
            // Text is drawn from its baseline, so the ascent is added to the top of the text
            // rectangle.
            final int y = textR.y + fm.getAscent();
            if (label.isEnabled()) {
                paintEnabledText(label, g2, clipped, textR.x, y);
            } else {
                paintDisabledText(label, g2, clipped, textR.x, y);
            }
        }
        g2.setTransform(tr);
        g2.dispose();
    }
}
