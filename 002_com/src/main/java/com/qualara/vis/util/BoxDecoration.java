package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.StringWriter;

/**
 * Contains all information that is common to the variety of decorations that
 * are used in most text-drawing blocks.
 * 
 */
public class BoxDecoration {

  /**
   * This shared empty sentinel is identity-compared by the expand and shrink methods and by
   * toString. It must never be handed out for mutation, because getMargins and getPadding return
   * it directly.
   */
  private static final float[] NO_SIZE = new float[] {0.0f, 0.0f, 0.0f, 0.0f};

  /**
   * True if this box decoration is visible, false otherwise.
   */
  private boolean visible;

  /**
   * The padding, as an array with first entry the left space, second entry the
   * top space, third entry the right space and fourth entry the bottom space.
   */
  private float[] padding;

  /**
   * The margin, as an array with first entry the left space, second entry the
   * top space, third entry the right space and fourth entry the bottom space.
   */
  private float[] margin;

  /**
   * The pattern for this area.
   */
  private int patternIndex;


  /**
   * The fill paint.
   */
  private Paint fillPaint;

  /**
   * The color for the connecting line between the marker which represents this
   * item and the comment.
   */
  private Color connectingLineColor;

  /**
   * The stroke for the box border.
   */
  private BasicStroke borderStroke;

  /**
   * The stroke method for each of the borders. Null here means that all
   * borders are drawn as normal. The order of borders is left, top, right,
   * bottom.
   */
  private BorderDrawMethod[] borders;

  /**
   * The shadow color for this box.
   */
  private Color shadowColor;

  /**
   * The shadow offset for the shadow of this box.
   */
  private Point2D shadowOffset;

  /**
   * The color for the box.
   */
  private Color borderColor;

  /**
   * The color for each border. Null means that the borderColor entry is used.
   */
  private Color[] borderColors;

  /**
   * Creates an instance of the box decoration, with sensible default
   * parameters.
   */
  public BoxDecoration() {
    fillPaint = null;
    connectingLineColor = null;
    borderStroke = new BasicStroke(1f);
    shadowColor = null;
    shadowOffset = null;
    patternIndex = 0;
    margin = NO_SIZE;
    padding = NO_SIZE;
    borders = null;
    visible = true;
    borderColor = null;
    borderColors = null;
  }

  /**
   * Returns the primary color used to draw the border. Note that primary color
   * is used only when there is insufficient information to determine the border
   * colors to be used.
   * 
   * @return The primary color.
   */
  public Color getBorderColor() {
    return borderColor;
  }

  /**
   * Returns the array of colors for the border. This array, if non-null, will
   * contain four elements, each referring to the left, top, right or bottom
   * edge. Any element can be non-null (in which case it is a color to be used to
   * draw the matching border edge).
   * 
   * @return The array of sized 4 containing the specific border colors for each
   *         edge.
   */
  public Color[] getBorderColors() {
    return borderColors;
  }

  /**
   * Sets the default border color for this decoration, used to draw the border
   * when there is insufficient specific information regarding how to render the
   * border on each individual edge.
   * 
   * @param borderColor The color to set.
   */
  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }

  /**
   * Sets the array of border-drawing colors.
   * 
   * @param borderColors Either null, or a "four sized" array containing colors
   *          or null.
   */
  public void setBorderColors(Color[] borderColors) {
    this.borderColors = borderColors;
  }

  /**
   * Returns the stroke to be used for drawing the boundary of the box.
   * 
   * @return The border stroke to be drawn.
   */
  public BasicStroke getBorderStroke() {
    return borderStroke;
  }

  /**
   * Sets the stroke to be used to draw the border.
   * 
   * @param borderStroke The border stroke to be used.
   */
  public void setBorderStroke(BasicStroke borderStroke) {
    this.borderStroke = borderStroke;
  }

  /**
   * Gets the borders as an array such that the first entry refers to the left
   * border, the second to the top border of the block, the third entry the
   * right border and the fourth entry the bottom border.
   * 
   * @return A four sized array containing the border entries.
   */
  public BorderDrawMethod[] getBorders() {
    return borders;
  }

  /**
   * Sets the array of borders for this block.
   * 
   * @param borders The array of borders, which is presumed to contain four
   *          elements, or null.
   */
  public void setBorders(BorderDrawMethod[] borders) {
    this.borders = borders;
  }

  /**
   * Returns the color of the inner part of the box. This is null if this box
   * has a transparent color.
   * 
   * @return The fill paint for filling the inner part, or null if the fill
   *         should be transparent.
   */
  public Paint getFillPaint() {
    return fillPaint;
  }

  /**
   * Sets the fill paint to use, which can be null for transparent coloring.
   * 
   * @param fillPaint Either null, or a color to fill with.
   */
  public void setFillPaint(Paint fillPaint) {
    this.fillPaint = fillPaint;
  }

  /**
   * Returns the fixed margin on the object.
   * 
   * @return The margin.
   */
  public float[] getMargins() {
    return margin;
  }

  /**
   * Gets the padding for elements inside of the box, inside of the border paint
   * on all sides.
   * 
   * @return The padding which is applied.
   */
  public float[] getPadding() {
    return padding;
  }

  /**
   * Sets the padding for elements inside of the box.
   * 
   * @param padding The pixels of padding for elements inside of the box.
   */
  public void setPadding(float padding) {
    // A fresh array is used so that NO_SIZE is never modified. Setting 0 still creates a new
    // array, and toString then reports the value.
    this.padding = new float[] {padding, padding, padding, padding};
  }

  /**
   * Sets the padding array for elements inside of the box.
   * 
   * @param padding The pixels of padding for elements inside of the box.
   */
  public void setPadding(float[] padding) {
    // The array is stored as given, not copied. It must have at least four entries, or the size
    // methods will throw.
    this.padding = padding;
  }

  /**
   * Returns the pattern index which is used to fill the background.
   * 
   * @return The pattern index for filling in this box.
   */
  public int getPatternIndex() {
    return patternIndex;
  }

  /**
   * Sets the pattern index which we should use for filling in this block.
   * 
   * @param patternIndex The pattern index to use to fill in the color in this
   *          block, or 0 for no pattern.
   */
  public void setPatternIndex(int patternIndex) {
    this.patternIndex = patternIndex;
  }

  /**
   * Gets the shadow color.
   * 
   * @return The shadow color.
   */
  public Color getShadowColor() {
    return shadowColor;
  }

  /**
   * Sets the shadow color.
   * 
   * @param shadowColor The shadow color.
   */
  public void setShadowColor(Color shadowColor) {
    this.shadowColor = shadowColor;
  }

  /**
   * Returns the shadow offset from the block inside which this box is
   * positioned.
   * 
   * @return The position of the shadow.
   */
  public Point2D getShadowOffset() {
    return shadowOffset;
  }

  /**
   * Sets the shadow offset from the outer box position.
   * 
   * @param shadowOffset The offset of the shadow from the outer block position.
   */
  public void setShadowOffset(Point2D shadowOffset) {
    this.shadowOffset = shadowOffset;
  }

  /**
   * Returns the total horizontal size of padding and margin on the left and
   * right sides.
   * 
   * @return The total horizontal size to the margin at each side, including the
   *         margin and padding itself.
   */
  public float getTotalHorizontalSizeToMargin() {
    return padding[0] + padding[2] + margin[0] + margin[2];
  }

  /**
   * Returns the total vertical size of padding and margin on the top and
   * bottom sides.
   * 
   * @return The total vertical size of the padding and the margin on the top
   *         and bottom.
   */
  public float getTotalVerticalSizeToMargin() {
    return padding[1] + padding[3] + margin[1] + margin[3];
  }

  /**
   * Test whether this box decoration has a border. If this border is not
   * visible, this returns false here. Otherwise, there is a border if there is
   * an associated border color and that has a positive (non-zero) alpha entry,
   * or if there is a color array set and that has any element available that has
   * a positive alpha entry.
   * 
   * @return True if the border is drawn to screen (assuming clear color != fill
   *         color), false if there is definitely no border ever drawn for this
   *         box.
   */
  public boolean hasBorder() {
    // Visibility is checked first, so a hidden box reports no border even when its colors are
    // opaque.
    if (!visible) {
      return false;
    }

    if (borderColor != null && borderColor.getAlpha() > 0) {
      return true;
    }

    if(borderColors == null) {
      return false;
    }

    // Only an opaque entry counts. A fully transparent border color is treated as no border at
    // all.
    for (Color color : borderColors) {
      if (color != null && color.getAlpha() > 0) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Returns true if the decoration is visible.
   * 
   * @return True if the decoration is visible.
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Sets whether the decoration is visible or not.
   * 
   * @param visible
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Sets the array of four entries representing the left, top, right and
   * bottom margin.
   * 
   * @param margin The array of margin settings, of length four.
   */
  public void setMargin(float[] margin) {
    this.margin = margin;
  }

  /**
   * Sets the same margin on all four sides.
   * 
   * @param margin The size of the margin.
   */
  public void setMargin(float margin) {
    this.margin = new float[] {margin, margin, margin, margin};
  }

  /**
   * Gets the connecting line color to use in order to draw the line from the
   * marker to the comment.
   * 
   * @return The color for this line to be rendered.
   */
  public Color getConnectingLineColor() {
    return connectingLineColor;
  }

  /**
   * Sets the color for the connecting line connecting the marker to this
   * comment's text.
   * 
   * @param connectingLineColor The color for the item, or null to turn off this
   *          annotation.
   */
  public void setConnectingLineColor(Color connectingLineColor) {
    this.connectingLineColor = connectingLineColor;
  }

  /**
   * Transforms bounds into a version with fully allocated margin.
   * 
   * @param r The rectangle which is moved and inflated to simulate a removed
   *          margin.
   * @return The expanded rectangle, inclusive of margin.
   */
  public Rectangle2D expandFromBorderToMargin(Rectangle2D r) {
    // This is a shortcut that returns the same instance when no margin is set. Callers must not
    // assume a new rectangle.
    if(margin == NO_SIZE) {
      return r;
    }

    return new Rectangle2D.Double(
    		r.getX() - margin[0],
    		r.getY() - margin[1],
    		r.getWidth() + margin[0] + margin[2],
    		r.getHeight() + margin[1] + margin[3]);
  }

  /**
   * Converts a rectangle from contents to border bounds.
   * 
   * @param r The contents rectangle (with space for the contents only).
   * @return The resulting expanded rectangle, with bounds representing the space
   *         between the individual borders of the rectangle.
   */
  public Rectangle2D expandToBorder(Rectangle2D r) {
    // This is the same identity shortcut as expandFromBorderToMargin. A padding array set to all
    // zeros still builds a new rectangle.
    if (padding == NO_SIZE) {
      return r;
    }

    return new Rectangle2D.Double(
    		r.getX() - padding[0], 
    		r.getY() - padding[1] , 
    		r.getWidth() + padding[0] + padding[2] , 
    		r.getHeight() + padding[1] + padding[3]);
  }

  /**
   * Expands from an inner rectangle to an outer version representing the current
   * bounds inclusive of padding and margin.
   * 
   * @param r The initial rectangle.
   * @return The outer rectangle.
   */
  public Rectangle2D expandToMargin(Rectangle2D r) {
    // Padding and margin are added in a single step. It has no NO_SIZE shortcut, so a new
    // rectangle is always returned.
    return new Rectangle2D.Double(
    		r.getX() - padding[0] - margin[0],
    		r.getY() - padding[1] - margin[1],
    		r.getWidth() + padding[0] + padding[2] + margin[0] + margin[2], 
    		r.getHeight() + padding[1] + padding[3] + margin[1] + margin[3] );
  }

  /**
   * Shrinks from the border bounds to the inner rectangle to which the
   * contents are placed.
   * 
   * @param r The border rectangle of the object.
   * @return The inner rectangle, where padding has been removed.
   */
  public Rectangle2D shrinkByBorder(Rectangle2D r) {
    // The width and height can become negative when the padding exceeds the rectangle. No clamping
    // is done.
    return new Rectangle2D.Double(
    		r.getX() + padding[0] ,
    		r.getY() + padding[1],
    		r.getWidth() - padding[0] -  padding[2] , 
    		r.getHeight() - padding[1] - padding[3] );
  }

  /**
   * Removes border padding and margin padding.
   * 
   * @param r The full bounds to be shrunken.
   * @return The bounds representing the inner rectangle suitable for containing
   *         contents, with padding and margin removed.
   */
  public Rectangle2D shrinkByMargin(Rectangle2D r) {
    // This undoes expandToMargin. Example: with padding 2 and margin 3 on every side, a width of
    // 20 becomes 10.
    return new Rectangle2D.Double(r.getX() + padding[0] + margin[0],
            r.getY() + padding[1] + margin[1], r.getWidth() - padding[0]
                    - padding[2] - margin[0] - margin[2], r.getHeight()
                    - padding[1] - padding[3] - margin[1] - margin[3]);
  }

  /**
   * Shrinks from the margin bounds to the border bounds.
   * 
   * @param r The outer bounds.
   * @return The inner bounds, where the margin has been removed.
   */
  public Rectangle2D shrinkByMarginToBorder(Rectangle2D r) {
    if(margin == NO_SIZE) {
      return r;
    }

    return new Rectangle2D.Double(
    		r.getX() + margin[0],
    		r.getY() + margin[1],
            r.getWidth() - margin[0] - margin[2],
            r.getHeight() - margin[1] - margin[3]);
  }

  /**
   * Returns a string representation of this decoration.
   * @return A string representation of this decoration.
   */
  public String toString() {
    StringWriter w = new StringWriter();

    if (visible) {
      w.write("visible");
    } else {
      w.write("hidden");
    }

    if (margin != NO_SIZE) {
      w.write(", margin=" + str(margin));
    }

    if (padding != NO_SIZE) {
      w.write(", padding=" + str(padding));
    }

    if (patternIndex != 0) {
      w.write(", pattern=" + patternIndex);
    }

    // borderStroke is dereferenced unguarded, so toString throws if the stroke was set to null.
    w.write(", border=" + borderStroke.getLineWidth());

    if (patternIndex != 0) {
      w.write(", pattern=" + patternIndex);
    }

    return w.getBuffer().toString();
  }

  private String str(float[] values) {
    return "{" + values[0] + "," + values[1] + "," + values[2] + ","
            + values[3] + "}";
  }

  /**
   * Returns whether this box is to be sized invariant.
   * 
   * @return A value indicating whether size invariants are to be used by the process.
   */
  public boolean sizeInvariant() {
    return sizeInvariant;
  }

  /**
   * This defaults to false and is independent of the visible flag.
   */
  private boolean sizeInvariant;

  /**
   * Sets whether size invariant mode is turned on.
   * @param sizeInvariant True to set the mode on, false for off.
   */
  public void setSizeInvariant(boolean sizeInvariant) {
    this.sizeInvariant = sizeInvariant;
  }
}
