/*
 * Test double for code that paints through Graphics2D: each overridden method first records its
 * own signature text and then forwards the same arguments to a wrapped Graphics2D, so drawing
 * behaves normally while the calls are tallied. The fill methods also note the paint current at
 * that moment, and fill(Shape) also keeps the shape itself. A test renders onto an instance and
 * afterwards reads the tallies through the getters. Copies from create() write into the same
 * collections, so the totals cover every graphics derived from one instance.
 */
package com.qualara.vis.acceptancetest;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Graphics2D that counts the calls made on it, by signature such as "draw(Shape)", and keeps the
 * shapes filled with fill(Shape) and the distinct paints that shapes are filled with, while it
 * draws into an image of its own. Graphics made from it by create() count into the same totals.
 */
public class MockGraphics2D extends Graphics2D {
    /**
     * The delegate that does the real drawing and holds all graphics state (paint, transform,
     * clip, font); every query method reads that state back from here.
     */
    private final Graphics2D g;
    /**
     * Keyed by the exact signature text passed to record; the value is a one-element array used as
     * a mutable counter, so an increment needs no second write to the map.
     */
    private final Map<String, int[]> commands;
    /**
     * Compared by the paints' own equals, so two separate Color objects with the same components
     * count as one paint.
     */
    private final Set<Paint> fillPaints;
    private final List<Shape> shapes;

    /**
     * The delegate draws onto a fresh 800 by 600 ARGB image; calls that land outside it are still
     * counted and their shapes still kept, because recording does not depend on what the delegate
     * actually paints.
     */
    public MockGraphics2D() {
        this(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics(),
                new HashMap<String, int[]>(), new HashSet<Paint>(), new ArrayList<Shape>());
    }

    /**
     * Used by create() to hand the same three collections to a new wrapper; the public constructor
     * supplies empty ones.
     */
    private MockGraphics2D(Graphics2D g, Map<String, int[]> commands, Set<Paint> fillPaints, List<Shape> shapes) {
        this.g = g;
        this.commands = commands;
        this.fillPaints = fillPaints;
        this.shapes = shapes;
    }

    /**
     * How many times the method with this signature was called.
     */
    public int getCommandCount(String signature) {
        // The signature must match the recorded text character for character, including the space
        // after each comma and short type names such as "setRenderingHint(Key, Object)"; a
        // signature never recorded, or misspelt, gives 0 rather than an error.
        final int[] count = commands.get(signature);
        return count == null ? 0 : count[0];
    }

    /**
     * How many different paints shapes were filled with.
     */
    public int getFillPaintCount() {
        return fillPaints.size();
    }

    /**
     * The shapes filled with fill(Shape), in order.
     */
    public List<Shape> getShapes() {
        // The live list is returned, so fills made later on this wrapper or its copies also appear
        // in a list fetched earlier.
        return shapes;
    }

    private void record(String signature) {
        final int[] count = commands.get(signature);
        // The first call of a signature stores a counter already at 1; later calls bump that array
        // in place. For example three draw calls leave {3} under "draw(Shape)".
        if (count == null) {
            commands.put(signature, new int[]{1});
        } else {
            count[0]++;
        }
    }

    public Graphics create() {
        // Recorded on the wrapper being copied, before the copy exists.
        record("create()");
        // The copy wraps g.create(), so its state changes (transform, clip, paint) stay separate
        // from this wrapper, while its counts, paints and shapes go into the shared collections.
        return new MockGraphics2D((Graphics2D) g.create(), commands, fillPaints, shapes);
    }

    public void draw(Shape a0) {
        record("draw(Shape)");
        g.draw(a0);
    }

    public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2) {
        record("drawImage(Image, AffineTransform, ImageObserver)");
        return g.drawImage(a0, a1, a2);
    }

    public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3) {
        record("drawImage(BufferedImage, BufferedImageOp, int, int)");
        g.drawImage(a0, a1, a2, a3);
    }

    public void drawRenderedImage(RenderedImage a0, AffineTransform a1) {
        record("drawRenderedImage(RenderedImage, AffineTransform)");
        g.drawRenderedImage(a0, a1);
    }

    public void drawRenderableImage(RenderableImage a0, AffineTransform a1) {
        record("drawRenderableImage(RenderableImage, AffineTransform)");
        g.drawRenderableImage(a0, a1);
    }

    public void drawString(String a0, int a1, int a2) {
        record("drawString(String, int, int)");
        g.drawString(a0, a1, a2);
    }

    public void drawString(String a0, float a1, float a2) {
        record("drawString(String, float, float)");
        g.drawString(a0, a1, a2);
    }

    public void drawString(AttributedCharacterIterator a0, int a1, int a2) {
        record("drawString(AttributedCharacterIterator, int, int)");
        g.drawString(a0, a1, a2);
    }

    public void drawString(AttributedCharacterIterator a0, float a1, float a2) {
        record("drawString(AttributedCharacterIterator, float, float)");
        g.drawString(a0, a1, a2);
    }

    public void drawGlyphVector(GlyphVector a0, float a1, float a2) {
        record("drawGlyphVector(GlyphVector, float, float)");
        g.drawGlyphVector(a0, a1, a2);
    }

    public void fill(Shape a0) {
        record("fill(Shape)");
        // The paint is read from the delegate directly rather than through this class's getPaint,
        // so filling does not raise the "getPaint()" count; the paint recorded is whatever was
        // current when the fill was made.
        fillPaints.add(g.getPaint());
        // Only fill(Shape) adds to this list; fillRect, fillOval and the other int-based fill
        // methods record their paint but no shape.
        shapes.add(a0);
        g.fill(a0);
    }

    public boolean hit(Rectangle a0, Shape a1, boolean a2) {
        // Queries that draw nothing are counted too, so every call a test makes on this object,
        // including getters, shows up in the counts.
        record("hit(Rectangle, Shape, boolean)");
        return g.hit(a0, a1, a2);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        record("getDeviceConfiguration()");
        return g.getDeviceConfiguration();
    }

    public void setComposite(Composite a0) {
        record("setComposite(Composite)");
        g.setComposite(a0);
    }

    public void setPaint(Paint a0) {
        // Setting a paint alone adds nothing to the paint set; it grows only when a fill method is
        // called while that paint is current.
        record("setPaint(Paint)");
        g.setPaint(a0);
    }

    public void setStroke(Stroke a0) {
        record("setStroke(Stroke)");
        g.setStroke(a0);
    }

    public void setRenderingHint(RenderingHints.Key a0, Object a1) {
        record("setRenderingHint(Key, Object)");
        g.setRenderingHint(a0, a1);
    }

    public Object getRenderingHint(RenderingHints.Key a0) {
        record("getRenderingHint(Key)");
        return g.getRenderingHint(a0);
    }

    public void setRenderingHints(Map<?, ?> a0) {
        record("setRenderingHints(Map)");
        g.setRenderingHints(a0);
    }

    public void addRenderingHints(Map<?, ?> a0) {
        record("addRenderingHints(Map)");
        g.addRenderingHints(a0);
    }

    public RenderingHints getRenderingHints() {
        record("getRenderingHints()");
        return g.getRenderingHints();
    }

    /**
     * The int and double overloads, like the two drawString pairs, are counted under different
     * signatures, so a test must ask for the overload the code under test actually calls.
     */
    public void translate(int a0, int a1) {
        record("translate(int, int)");
        g.translate(a0, a1);
    }

    public void translate(double a0, double a1) {
        record("translate(double, double)");
        g.translate(a0, a1);
    }

    public void rotate(double a0) {
        record("rotate(double)");
        g.rotate(a0);
    }

    public void rotate(double a0, double a1, double a2) {
        record("rotate(double, double, double)");
        g.rotate(a0, a1, a2);
    }

    public void scale(double a0, double a1) {
        record("scale(double, double)");
        g.scale(a0, a1);
    }

    public void shear(double a0, double a1) {
        record("shear(double, double)");
        g.shear(a0, a1);
    }

    public void transform(AffineTransform a0) {
        record("transform(AffineTransform)");
        g.transform(a0);
    }

    public void setTransform(AffineTransform a0) {
        record("setTransform(AffineTransform)");
        g.setTransform(a0);
    }

    public AffineTransform getTransform() {
        record("getTransform()");
        return g.getTransform();
    }

    public Paint getPaint() {
        // Counted only when a caller asks; the fill methods read the paint from the delegate and
        // leave this count alone.
        record("getPaint()");
        return g.getPaint();
    }

    public Composite getComposite() {
        record("getComposite()");
        return g.getComposite();
    }

    public void setBackground(Color a0) {
        record("setBackground(Color)");
        g.setBackground(a0);
    }

    public Color getBackground() {
        record("getBackground()");
        return g.getBackground();
    }

    public Stroke getStroke() {
        record("getStroke()");
        return g.getStroke();
    }

    public void clip(Shape a0) {
        record("clip(Shape)");
        g.clip(a0);
    }

    public FontRenderContext getFontRenderContext() {
        record("getFontRenderContext()");
        return g.getFontRenderContext();
    }

    public Color getColor() {
        record("getColor()");
        return g.getColor();
    }

    public void setColor(Color a0) {
        // On the delegate a new color also becomes the current paint, so a fill after setColor
        // records that color in the paint set.
        record("setColor(Color)");
        g.setColor(a0);
    }

    public void setPaintMode() {
        record("setPaintMode()");
        g.setPaintMode();
    }

    public void setXORMode(Color a0) {
        record("setXORMode(Color)");
        g.setXORMode(a0);
    }

    public Font getFont() {
        record("getFont()");
        return g.getFont();
    }

    public void setFont(Font a0) {
        record("setFont(Font)");
        g.setFont(a0);
    }

    public FontMetrics getFontMetrics(Font a0) {
        record("getFontMetrics(Font)");
        return g.getFontMetrics(a0);
    }

    public Rectangle getClipBounds() {
        record("getClipBounds()");
        return g.getClipBounds();
    }

    public void clipRect(int a0, int a1, int a2, int a3) {
        record("clipRect(int, int, int, int)");
        g.clipRect(a0, a1, a2, a3);
    }

    public void setClip(int a0, int a1, int a2, int a3) {
        record("setClip(int, int, int, int)");
        g.setClip(a0, a1, a2, a3);
    }

    public Shape getClip() {
        record("getClip()");
        return g.getClip();
    }

    public void setClip(Shape a0) {
        record("setClip(Shape)");
        g.setClip(a0);
    }

    public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) {
        record("copyArea(int, int, int, int, int, int)");
        g.copyArea(a0, a1, a2, a3, a4, a5);
    }

    public void drawLine(int a0, int a1, int a2, int a3) {
        record("drawLine(int, int, int, int)");
        g.drawLine(a0, a1, a2, a3);
    }

    public void fillRect(int a0, int a1, int a2, int a3) {
        record("fillRect(int, int, int, int)");
        // Counted as "fillRect(int, int, int, int)", not as "fill(Shape)", so a test counting
        // filled rectangles must check which of the two signatures the drawing code used.
        fillPaints.add(g.getPaint());
        g.fillRect(a0, a1, a2, a3);
    }

    public void clearRect(int a0, int a1, int a2, int a3) {
        record("clearRect(int, int, int, int)");
        g.clearRect(a0, a1, a2, a3);
    }

    public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        record("drawRoundRect(int, int, int, int, int, int)");
        g.drawRoundRect(a0, a1, a2, a3, a4, a5);
    }

    public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        record("fillRoundRect(int, int, int, int, int, int)");
        fillPaints.add(g.getPaint());
        g.fillRoundRect(a0, a1, a2, a3, a4, a5);
    }

    public void drawOval(int a0, int a1, int a2, int a3) {
        record("drawOval(int, int, int, int)");
        g.drawOval(a0, a1, a2, a3);
    }

    public void fillOval(int a0, int a1, int a2, int a3) {
        record("fillOval(int, int, int, int)");
        fillPaints.add(g.getPaint());
        g.fillOval(a0, a1, a2, a3);
    }

    public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        record("drawArc(int, int, int, int, int, int)");
        g.drawArc(a0, a1, a2, a3, a4, a5);
    }

    public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        record("fillArc(int, int, int, int, int, int)");
        fillPaints.add(g.getPaint());
        g.fillArc(a0, a1, a2, a3, a4, a5);
    }

    public void drawPolyline(int[] a0, int[] a1, int a2) {
        record("drawPolyline(int[], int[], int)");
        g.drawPolyline(a0, a1, a2);
    }

    public void drawPolygon(int[] a0, int[] a1, int a2) {
        record("drawPolygon(int[], int[], int)");
        g.drawPolygon(a0, a1, a2);
    }

    public void fillPolygon(int[] a0, int[] a1, int a2) {
        record("fillPolygon(int[], int[], int)");
        fillPaints.add(g.getPaint());
        g.fillPolygon(a0, a1, a2);
    }

    public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3) {
        record("drawImage(Image, int, int, ImageObserver)");
        return g.drawImage(a0, a1, a2, a3);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, ImageObserver a5) {
        record("drawImage(Image, int, int, int, int, ImageObserver)");
        return g.drawImage(a0, a1, a2, a3, a4, a5);
    }

    public boolean drawImage(Image a0, int a1, int a2, Color a3, ImageObserver a4) {
        record("drawImage(Image, int, int, Color, ImageObserver)");
        return g.drawImage(a0, a1, a2, a3, a4);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5, ImageObserver a6) {
        record("drawImage(Image, int, int, int, int, Color, ImageObserver)");
        return g.drawImage(a0, a1, a2, a3, a4, a5, a6);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, ImageObserver a9) {
        // Source-rectangle drawImage overloads are recorded like the others, and the delegate's
        // return value is passed back unchanged.
        record("drawImage(Image, int, int, int, int, int, int, int, int, ImageObserver)");
        return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Color a9, ImageObserver a10) {
        record("drawImage(Image, int, int, int, int, int, int, int, int, Color, ImageObserver)");
        return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
    }

    public void dispose() {
        // Disposes only this wrapper's delegate; the shared counts, paints and shapes stay
        // readable afterwards, and disposing a copy from create() does not dispose its parent's
        // delegate.
        record("dispose()");
        g.dispose();
    }
}
