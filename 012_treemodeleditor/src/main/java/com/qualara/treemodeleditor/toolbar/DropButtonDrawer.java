package com.qualara.treemodeleditor.toolbar;

import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * DropButtonDrawer declaration interface for drawer instances that draw the button face.
 */
public interface DropButtonDrawer {
  /**
   * Draw the face of the DropButton instance
   * 
   * @param graphics
   *            is the Graphics instance to use for painting
   * @param rect
   *            is the colored rectangle
   * @param paint
   *            to use when drawing this button face
   */
  public void drawButtonFace(Graphics graphics, Rectangle rect, Paint paint);

} // End of DropButtonDrawer interface
