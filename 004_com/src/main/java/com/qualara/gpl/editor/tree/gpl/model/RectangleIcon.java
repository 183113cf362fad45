package com.qualara.gpl.editor.tree.gpl.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon depicting a rectangle.
 */
final class RectangleIcon implements Icon {
    private final Color color;
    private final boolean square;

    /**
     * Constructs a RectangleIcon.
     *
     * @param color The color of the icon.
     * @param square If false, the icon is oblong.
     */
    RectangleIcon(Color color, boolean square) {
        this.color = color;
        this.square = square;
    }

    public void paintIcon(Component component,
                          Graphics graphics,
                          int x,
                          int y) {
        // Translates the graphics to the icon origin and back again, so the caller's graphics
        // state is left unchanged.
        graphics.translate(x, y);
        graphics.setColor(color);
        // Draws an 8x8 square, or a 16x8 bar when not square, with a 4 pixel inset inside a 16 or
        // 24 pixel wide, 16 pixel high icon.
        graphics.fillRect(4, 4,
                square ? 8 : 16,
                8);
        graphics.translate(-x, -y);
    }

    public int getIconWidth() {
        return square ? 16 : 24;
    }

    public int getIconHeight() {
        return 16;
    }
}
