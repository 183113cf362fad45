/*
 * Builds a small upward-pointing triangle path scaled to a given width and height, which
 * TriangleButton paints into an icon.
 */
package com.qualara.vis.support.xml;

import com.qualara.vis.util.Copyright;

import java.awt.geom.GeneralPath;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class Triangle {
  private float width;
  private float height;

  public Triangle(double w, double h) {
    width = (float)w;
    height = (float)h;
  }

  public GeneralPath getShape(){
    GeneralPath result = new GeneralPath();
    // Apex sits at half the width, a quarter down; with w=20, h=20 the corners are (10,5), (7,13)
    // and (13,13), inside the box's middle.
    result.moveTo(0.50f * width, 0.25f * height);
    result.lineTo(0.35f * width, 0.65f * height);
    result.lineTo(0.65f * width, 0.65f * height);
    result.closePath();
    return result;
  }

}
