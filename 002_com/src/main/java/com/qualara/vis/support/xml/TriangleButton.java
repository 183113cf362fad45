/*
 * Shows a black triangle as a JLabel icon, pointing up or, for DOWN, turned half a turn; the image
 * is drawn once when the label is built.
 */
package com.qualara.vis.support.xml;

import com.qualara.vis.util.Copyright;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class TriangleButton extends JLabel {

  public TriangleButton(DIRECTION direction, Dimension size) {
    super(createIcon(direction, size));
  }

  enum DIRECTION {UP, DOWN};
  private static Icon createIcon(DIRECTION direction, Dimension size) {

    // ABGR keeps an alpha channel, so pixels outside the triangle stay transparent; a zero width
    // or height makes BufferedImage throw.
    BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.black);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    double w = image.getWidth();
    double h = image.getHeight();
    
    Shape triangle = new Triangle(w, h).getShape();
    if (direction == DIRECTION.DOWN) {
      // A pi rotation about the box centre flips the shape: apex y 0.25h becomes 0.75h and base y
      // 0.65h becomes 0.35h.
      triangle = AffineTransform.getRotateInstance(Math.PI, w * 0.5, h * 0.5).createTransformedShape(triangle);
    }

    // Stroking the outline as well as filling adds the edge pixels.
    g.draw(triangle);
    g.fill(triangle);
    g.dispose();
    return new ImageIcon(image);
  }
}
