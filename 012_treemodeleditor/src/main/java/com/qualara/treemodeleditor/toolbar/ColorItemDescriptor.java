package com.qualara.treemodeleditor.toolbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Class to hold information about a grid item in the color picker
 */
public class ColorItemDescriptor {
  /** Rectangle of grid item */
  private Rectangle mRect = new Rectangle();

  /** The color of this item */
  private Color mColor;

  /** The row in the grid */
  private int mRow;

  /** The column in the grid */
  private int mColumn;

  /**
   * Construct a ColorItemDescriptor instance with the given dim, row, column.
   * 
   * @param dim
   *            the Dimension of the grid item
   * @param row
   *            the row in the ColorGrid
   * @param column
   *            the column in the ColorGrid
   */
  public ColorItemDescriptor(Dimension dim, int row, int column, Color color) {
    // Only the size is set here; the location stays at 0,0 until setLocation is called.
    mRow = row;
    mColumn = column;
    mColor = color;
    mRect.width = dim.width;
    mRect.height = dim.height;
  }

  /*
   * Setter for the location of this instance
   * 
   * @param pt the location to set (upper, left coordinate)
   */
  public void setLocation(Point pt) {
    // Only the origin changes; width and height keep the constructor's dimension.
    mRect.x = pt.x;
    mRect.y = pt.y;
  }

  /*
   * Getter for the boundary of this instance
   * 
   * @return the boundary of this grid item
   */
  public final Rectangle getBounds() {
    // Returns the live rectangle, so callers that mutate it move or resize this item;
    // ColorMenuPicker copies it before growing it.
    return (mRect);
  }

  /**
   * Getter for color
   */
  public Color getColor() {
    return (mColor);
  }

  /**
   * Setter for color
   */
  public void setColor(Color color) {
    mColor = color;
  }
}
