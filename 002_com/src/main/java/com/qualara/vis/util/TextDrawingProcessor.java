package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.text.AttributedCharacterIterator;

/**
 * The TextDrawingProcessor interface specifies the instructions needed
 * for drawing text. Most implementations are likely to be graphics contexts.
 */
public interface TextDrawingProcessor {

    /**
     * Draw a shape.
     * @param shape shape to be drawn.
     */
    void draw(Shape shape);

    /**
     * Draw a string.
     * @param str string to be drawn.
     * @param x x coordinate of string position.
     * @param y y coordinate of string position.
     */
    void drawString(String str, float x, float y);

    /**
     * Draw a string from an attributed string iterator.
     * @param iterator string iterator to be drawn.
     * @param x x coordinate of string position.
     * @param y y coordinate of string position.
     */
    void drawString(AttributedCharacterIterator iterator, float x, float y);

    /**
     * Fill a shape.
     * @param shape shape to be filled.
     */
    void fill(Shape shape);

    /**
     * Rotate around an anchor point.
     * @param theta rotation angle in radians.
     * @param anchorX anchor x coordinate.
     * @param anchorY anchor y coordinate.
     */
    void rotate(double theta, float anchorX, float anchorY);

    /**
     * Sets the font for this instance.
     * @param f font to be set.
     */
    void setFont(Font f);

    /**
     * @return the current font for this instance.
     */
    Font getFont();

    /**
     * Sets the paint used for the draw and fill operations.
     * @param paint paint used for drawing.
     */
    void setPaint(Paint paint);

    /**
     * Sets the stroke rendering specification.
     * @param stroke the specification to use.
     */
    void setStroke(BasicStroke stroke);

    /**
     * Does this drawer need to know about invisible characters: RLE, PDF, etc.
     * @return true if so.
     */
    boolean needsInvisibles();
}
