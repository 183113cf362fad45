package com.qualara.vis.graphboard.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * A <code>LineBorder</code> that is drawn in the given color while its component is enabled, and in gray while the
 * component is disabled.
 */
final class EnableDependentBorder extends LineBorder {
    private final Color enabledColor;// the color used when the border's owner is enabled

    EnableDependentBorder(Color aColor) {
        super(aColor);
        enabledColor = aColor;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The shared lineColor field is reset on every paint, so the same border follows its
        // component's enabled state.
        lineColor = c.isEnabled() ? enabledColor : Color.gray;
        super.paintBorder(c, g, x, y, width, height);
    }
}
