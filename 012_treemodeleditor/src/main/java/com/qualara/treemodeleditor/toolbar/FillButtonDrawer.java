package com.qualara.treemodeleditor.toolbar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Default implementation of the button face drawing code.
 */
public class FillButtonDrawer implements DropButtonDrawer {
  /**
   * Draw the face of the button given the face rect and paint
   * 
   * @param graphics
   *            is the Graphics instance to use for painting
   * @param rect
   *            is the colored rectangle
   * @param paint
   *            to use when drawing this button face
   */
  public void drawButtonFace(Graphics graphics, Rectangle rect, Paint paint) {
    // Assumes a Graphics2D, which Swing painting supplies.
    Graphics2D g2d = (Graphics2D) graphics;

    Paint save = g2d.getPaint();

    boolean bHandleTransparent = false;
    if (paint instanceof Color) {
      Color color = (Color) paint;
      if (color.getAlpha() == 0) { // Fully transparent.
        // A fully transparent color is drawn opaque with its RGB so the swatch is visible, then
        // crossed out in red.
        paint = new Color(color.getRGB()); // Same color, opaque.
        bHandleTransparent = true;
      }
    }

    g2d.setPaint(paint);
    // Changes the caller's rectangle: it shrinks by 2 on each side and moves one pixel right.
    rect.grow(-2, -2);
    ++rect.x;
    g2d.fillRect(rect.x, rect.y, rect.width, rect.height);

    if (bHandleTransparent) {
      // paint a diagonal line through it:
      g2d.setPaint(Color.RED);
      g2d.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y);
    }

    // Restores the previous paint so later painting is not affected.
    g2d.setPaint(save);
  }

} // End of FillButtonDrawer class
