/*
 * Holds four per-side gaps for a cell and moves a rectangle's edges inward or outward by them.
 */
package com.qualara.vis.model.layout;

import java.awt.geom.Rectangle2D;

class CellSpacing {

    float spacingVertical = 0.0f, spacingHorizontal = 0.0f;
    float spacingVerticalOpposite = 0.0f, spacingHorizontalOpposite = 0.0f;

    /**
     * Moves the left edge right by spacingHorizontal and the top edge down by
     * spacingVerticalOpposite, and shrinks width and height by both gaps on their axis; outset
     * below is the exact reverse.
     */
    public Rectangle2D inset(Rectangle2D r) {
        return new Rectangle2D.Double(
                r.getX() + spacingHorizontal,
                r.getY() + spacingVerticalOpposite,
                r.getWidth() - (spacingHorizontal + spacingHorizontalOpposite),
                r.getHeight() - (spacingVertical + spacingVerticalOpposite));
    }

    public Rectangle2D outset(Rectangle2D r) {
        return new Rectangle2D.Double(
                r.getX() - spacingHorizontal,
                r.getY() - spacingVerticalOpposite,
                r.getWidth() + (spacingHorizontal + spacingHorizontalOpposite),
                r.getHeight() + (spacingVertical + spacingVerticalOpposite));
    }
}
