/*
 * Adapts a Graphics2D to TextDrawingProcessor by passing each paint, stroke, font, fill, draw,
 * drawString and rotate call straight to it. State set through setPaint, setFont, setStroke or
 * rotate therefore stays on the wrapped Graphics2D for later calls and for any other code that
 * uses it.
 */
package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.text.AttributedCharacterIterator;

/**
 * G2DTextDrawer is an adaptor that implements TextDrawingProcessor that draws on a Graphics2D.
 */
public class G2DTextDrawer implements TextDrawingProcessor {

    /**
     * Supplied by the caller and never replaced, so changes made through this drawer remain
     * visible on it after drawing.
     */
    private final Graphics2D graphics2D;

    /**
     * Construct a G2DTextDrawer that draws on the given Graphics2D object.
     *
     * @param graphics2D The graphics to draw on.
     */
    public G2DTextDrawer(Graphics2D graphics2D) {
        this.graphics2D = graphics2D;
    }

    public Paint getPaint() {
        return graphics2D.getPaint();
    }

    public void setPaint(Paint paint) {
        graphics2D.setPaint(paint);
    }

    public void fill(Shape shape) {
        graphics2D.fill(shape);
    }

    public void setStroke(BasicStroke stroke) {
        graphics2D.setStroke(stroke);
    }

    public void draw(Shape shape) {
        graphics2D.draw(shape);
    }

    public void setFont(Font font) {
        graphics2D.setFont(font);
    }

    public void drawString(String text, float x, float y) {
        graphics2D.drawString(text, x, y);
    }

    public void drawString(AttributedCharacterIterator text, float x, float y) {
        graphics2D.drawString(text, x, y);
    }

    public Font getFont() {
        return graphics2D.getFont();
    }

    /**
     * Rotates by v radians about the point (x, y), which affects everything drawn afterwards.
     */
    public void rotate(double v, float x, float y) {
        graphics2D.rotate(v, x, y);
    }

    public boolean needsInvisibles() {
        return false;
    }

}
