/*
 * Draws a one-pixel line on the last row of the component and reserves exactly that one pixel at
 * the bottom, with no space on the other three sides.
 */
package com.qualara.treemodeleditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A menu bar border of one line in the shadow color along the bottom.
 */
public class ThinMenuBarBorder extends AbstractBorder {

    private final Color mShadow;

    public ThinMenuBarBorder(Color shadow) {
        mShadow = shadow;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(mShadow != null ? mShadow : Color.gray);
        // The line sits on row y + height - 1. For example, at y 0 with height 20 it is drawn on
        // row 19, from x to x + width - 1.
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = 0;
        insets.left = 0;
        insets.right = 0;
        insets.bottom = 1;
        return insets;
    }
}
