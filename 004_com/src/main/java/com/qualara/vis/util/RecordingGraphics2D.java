/*
 * Records calls made on a Graphics2D so they can be replayed later onto another Graphics2D. Calls
 * that change state, such as colour, font, paint, stroke, transform, clip, composite and rendering
 * hints, are applied at once to the wrapped graphics and also added to a command list. Drawing
 * calls are only added to the list, so nothing is drawn on the wrapped graphics. Queries such as
 * getTransform, getClip or getFontMetrics answer from the wrapped graphics, which tracks the state
 * set so far. run replays the list in call order onto a target, so each draw sees the state
 * commands that came before it.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RecordingGraphics2D extends Graphics2D {

    /**
     * The wrapped graphics takes every state change and answers every query and hit test, but it
     * is never given a drawing call.
     */
    private Graphics2D g;
    /**
     * Holds the recorded calls in the order they were made. Nothing in this class removes entries,
     * so run replays every call made since construction.
     */
    private final List<GraphicsCommand> commands = new LinkedList();
    
    /**
     * One recorded call. run issues it again on the graphics passed in at replay time, not on the
     * wrapped one.
     */
    private interface GraphicsCommand {

        void run(Graphics2D g);
    }

    /**
     * Starts with an empty recording. The given graphics supplies state, metrics and the device
     * configuration while calls are being recorded.
     */
    public RecordingGraphics2D(Graphics2D g) {
	Log.entering();
        this.g = g;
    }

    /**
     * Replays each command in order onto the target. Translate, rotate, scale, shear, transform
     * and clip are relative, so the output depends on the target's starting state: on a target
     * already translated by (10, 0), every replayed draw lands 10 pixels further right. Replaying
     * twice onto the same target applies those relative steps twice.
     */
    public void run(Graphics2D g) {

        for (GraphicsCommand command : commands) {
            command.run(g);
        }
    }

    public void draw3DRect(final int x, final int y, final int width, final int height, final boolean raised) {
        
        // Drawing calls are only recorded. Primitive arguments such as coordinates are captured by
        // value when the call is made.
        commands.add(new GraphicsCommand() {

            // The parameter hides the field, so this call goes to the replay target and not to the
            // wrapped graphics.
            public void run(Graphics2D g) {
                g.draw3DRect(x, y, width, height, raised);
            }
        });
    }

    public void fill3DRect(final int x, final int y, final int width, final int height, final boolean raised) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fill3DRect(x, y, width, height, raised);
            }
        });
    } 
    
    public void draw(Shape s) {

        // The shape is copied so that a caller who reuses and changes the same shape object after
        // this call does not change what is replayed.
        final Shape clone = cloneShape(s);
        
        commands.add(new GraphicsCommand() {
            
            public void run(Graphics2D g) {
                g.draw(clone);
            }
        });
        
    }
    
    /**
     * Copies the shape types it knows. Rectangular shapes, cubic and quadratic curves, lines and
     * non-rectangular Areas are copied through clone, a rectangular Area becomes its bounding
     * Rectangle2D, and a Polygon is rebuilt from its points. Any other Shape is returned as is, so
     * the recording keeps a reference to the caller's object and sees later changes to it.
     */
    private Shape cloneShape(Shape s) {
        
        Shape clone;
        if (s instanceof RectangularShape) {
            clone = (Shape) ((RectangularShape) s).clone();
        } else if (s instanceof CubicCurve2D) {
            clone = (Shape) ((CubicCurve2D) s).clone();
        } else if (s instanceof Area) {
            Area a = (Area) s;
            // A rectangular Area is replaced by its bounds, a plain rectangle that covers the same
            // region.
            if (a.isRectangular()) {
                clone = a.getBounds2D();
            } else {
                clone = (Shape) a.clone();
            }
        } else if (s instanceof Line2D) {
            clone = (Shape) ((Line2D) s).clone();
        } else if (s instanceof QuadCurve2D) {
            clone = (Shape) ((QuadCurve2D) s).clone();
        } else if (s instanceof Polygon) {
            Polygon p = (Polygon) s;
            // The new Polygon is built from the point arrays and the point count.
            clone = new Polygon(p.xpoints, p.ypoints, p.npoints);
        } else {
            clone = s;
        }
        return clone;
    }

    @Override
    public boolean drawImage(final Image img, AffineTransform xform, final ImageObserver obs) {
        
        // The transform is copied because it describes where the image goes and may be changed by
        // the caller afterwards. The image and the observer are kept by reference.
        final AffineTransform copy = new AffineTransform(xform);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, copy, obs);

            }
        });
        // Reports success at once, since the image is not drawn until replay.
        return true;
    }

    /**
     * The image and the filter are kept by reference, so any change to the image's pixels before
     * replay shows up in the replayed output.
     */
    public void drawImage(final BufferedImage img, final BufferedImageOp op, final int x,
							  final int y) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, op, x, y);
            }
        });
    }

    /**
     * Unlike drawImage with a transform, this transform is not copied, so changing it after the
     * call changes the replayed placement.
     */
    public void drawRenderedImage(final RenderedImage img, final AffineTransform xform) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawRenderedImage(img, xform);
            }
        });
    }

    public void drawRenderableImage(final RenderableImage img, final AffineTransform xform) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawRenderableImage(img, xform);
            }
        });
    }

    public void drawString(final String str, final int x, final int y) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawString(str, x, y);
            }
        });
    }

    public void drawString(final String str, final float x, final float y) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawString(str, x, y);
            }
        });
    }

    public void drawString(final AttributedCharacterIterator iterator, final int x, final int y) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawString(iterator, x, y);
            }
        });
    }

    public void drawString(final AttributedCharacterIterator iterator, final float x, final float y) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawString(iterator, x, y);
            }
        });
    }

    /**
     * The parameter named g is the glyph vector here, so the replay target is called gr.
     */
    public void drawGlyphVector(final GlyphVector g, final float x, final float y) {

        commands.add(new GraphicsCommand() {

            public void run(Graphics2D gr) {
                gr.drawGlyphVector(g, x, y);
            }
        });
    }

    public void fill(Shape s) {

        final Shape clone = cloneShape(s);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fill(clone);
            }
        });
    }

    /**
     * The hit test uses the wrapped graphics' current transform, clip and stroke. These match the
     * recorded state, because every state change is applied there too.
     */
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return g.hit(rect, s, onStroke);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return g.getDeviceConfiguration();
    }

    public void setComposite(final Composite comp) {
        
        // Each state setter follows the same order. It first applies the change to the wrapped
        // graphics, so later queries and hit tests reflect it, and then records the same call for
        // replay.
        g.setComposite(comp);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setComposite(comp);
            }
        });
    }

    public void setPaint(final Paint paint) {
        
        g.setPaint(paint);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setPaint(paint);
            }
        });
    }

    public void setStroke(final Stroke s) {
        
        g.setStroke(s);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setStroke(s);
            }
        });
    }

    public void setRenderingHint(final RenderingHints.Key hintKey, final Object hintValue) {
        
        g.setRenderingHint(hintKey, hintValue);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setRenderingHint(hintKey, hintValue);
            }
        });
	
    }

    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return g.getRenderingHint(hintKey);
    }

    /**
     * The map is kept by reference, so replay uses whatever entries the map holds at replay time.
     */
    public void setRenderingHints(final Map<?, ?> hints) {
        
        g.setRenderingHints(hints);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setRenderingHints(hints);
            }
        });
    }

    public void addRenderingHints(final Map<?, ?> hints) {
        
        g.addRenderingHints(hints);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.addRenderingHints(hints);
            }
        });
    }

    public RenderingHints getRenderingHints() {
        return g.getRenderingHints();
    }

    public void translate(final int x, final int y) {
        
        // Relative transform calls are recorded as calls, not as the resulting matrix. On replay
        // they combine with whatever transform the target has at that point.
        g.translate(x, y);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.translate(x, y);
            }
        });


    }

    public void translate(final double tx, final double ty) {
        
        g.translate(tx, ty);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.translate(tx, ty);
            }
        });
    }

    public void rotate(final double theta) {
        
        g.rotate(theta);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.rotate(theta);
            }
        });
    }

    public void rotate(final double theta, final double x, final double y) {
        
        g.rotate(theta, x, y);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.rotate(theta, x, y);
            }
        });
    }

    public void scale(final double sx, final double sy) {
        
        g.scale(sx, sy);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.scale(sx, sy);
            }
        });
    }

    public void shear(final double shx, final double shy) {
        
        g.shear(shx, shy);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.shear(shx, shy);
            }
        });
    }

    public void transform(final AffineTransform Tx) {
        
        // Tx is not copied, so changing it before replay changes the recorded step.
        g.transform(Tx);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.transform(Tx);
            }
        });


    }

    public void setTransform(AffineTransform Tx) {
	Log.entering(Tx);
        // The copy is recorded, so replay restores the transform as it is now, while the wrapped
        // graphics gets the caller's own object. Unlike the relative calls, this absolute
        // transform replaces whatever transform the target had. A null Tx throws
        // NullPointerException here, before anything is applied or recorded.
        final AffineTransform clone = (AffineTransform) Tx.clone();
        
        g.setTransform(Tx);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setTransform(clone);
            }
        });
    }

    public AffineTransform getTransform() {
        return g.getTransform();
    }

    public Paint getPaint() {
        return g.getPaint();
    }

    public Composite getComposite() {
        return g.getComposite();
    }

    public void setBackground(final Color color) {
        
        g.setBackground(color);
	
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setBackground(color);
            }
        });
    }

    public Color getBackground() {
        return g.getBackground();
    }

    public Stroke getStroke() {
        return g.getStroke();
    }

    public void clip(final Shape s) {
	
	// The shape is copied once, and the same copy is both applied now and replayed. Clipping
	// intersects with the current clip, so its result on replay depends on the setClip and clip
	// calls recorded before it.
	final Shape clone = cloneShape(s);
        g.clip(clone);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.clip(clone);
            }
        });
    }

    public FontRenderContext getFontRenderContext() {
        return g.getFontRenderContext();
    }

    public Graphics create() {
        // The child is a separate recorder with its own empty list. Calls made on it are not added
        // to this recording, and this object's run does not replay them.
        return new RecordingGraphics2D((Graphics2D) g.create());
    }

    public Graphics create(int x, int y, int width, int height) {
        return new RecordingGraphics2D((Graphics2D) g.create(x, y, width, height));
    }

    public Color getColor() {
        return g.getColor();
    }

    public void setColor(final Color c) {
        
        g.setColor(c);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setColor(c);
            }
        });
    }

    public void setPaintMode() {
        g.setPaintMode();
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setPaintMode();
            }
        });
    }

    public void setXORMode(final Color c) {
        // XOR mode is recorded like any other state change, so draws replayed after it use XOR
        // until a recorded setPaintMode.
        g.setXORMode(c);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setXORMode(c);
            }
        });
    }

    public Font getFont() {
        return g.getFont();
    }

    public void setFont(final Font font) {
	
        g.setFont(font);

        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setFont(font);
            }
        });
    }

    public FontMetrics getFontMetrics() {
	// Metrics come from the wrapped graphics, whose font is the one set by the last setFont on
	// this object.
	FontMetrics fm  = g.getFontMetrics();
	return fm;
    }

    public FontMetrics getFontMetrics(Font f) {
	FontMetrics fm = g.getFontMetrics(f);
        
        return fm;
    }

    public Rectangle getClipBounds() {
        return g.getClipBounds();
    }

    public void clipRect(final int x, final int y, final int width, final int height) {
        g.clipRect(x, y, width, height);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.clipRect(x, y, width, height);
            }
        });
    }

    public void setClip(final int x, final int y, final int width, final int height) {
		
        g.setClip(x, y, width, height);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setClip(x, y, width, height);
            }
        });
    }

    public Shape getClip() {
        return g.getClip();
    }

    public void setClip(final Shape shape) {

        // The caller's shape goes to the wrapped graphics, and the copy is what gets replayed, so
        // the replayed clip stays as it is now.
        final Shape clone = cloneShape(shape);
	Log.finer("shape: ", clone);
        g.setClip(shape);
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.setClip(clone);
            }
        });
    }

    /**
     * This call is only recorded. On replay it copies pixels already on the target, including
     * everything replayed before it.
     */
    public void copyArea(final int x, final int y, final int width, final int height, final int dx, final int dy) {

        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.copyArea(x, y, width, height, dx, dy);
            }
        });
    }

    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawLine(x1, y1, x2, y2);
            }
        });
    }

    public void fillRect(final int x, final int y, final int width, final int height) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fillRect(x, y, width, height);
            }
        });
    }

    public void drawRect(final int x, final int y, final int width, final int height) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawRect(x, y, width, height);
            }
        });
    }

    public void clearRect(final int x, final int y, final int width, final int height) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.clearRect(x, y, width, height);
            }
        });
    }

    public void drawRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
            }
        });
    }

    public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
            }
        });
    }

    public void drawOval(final int x, final int y, final int width, final int height) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawOval(x, y, width, height);
            }
        });
    }

    public void fillOval(final int x, final int y, final int width, final int height) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fillOval(x, y, width, height);
            }
        });
    }

    public void drawArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawArc(x, y, width, height, startAngle, arcAngle);
            }
        });
    }

    public void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fillArc(x, y, width, height, startAngle, arcAngle);
            }
        });
    }

    public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints) {
        
        // The coordinate arrays are kept by reference, not copied, so refilling them before replay
        // changes the replayed polyline. The same holds for the array, char, byte and Polygon
        // arguments of the methods below.
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawPolyline(xPoints, yPoints, nPoints);
            }
        });
    }

    public void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawPolygon(xPoints, yPoints, nPoints);
            }
        });
    }

    public void drawPolygon(final Polygon p) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawPolygon(p);
            }
        });
    }

    public void fillPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fillPolygon(xPoints, yPoints, nPoints);
            }
        });
    }

    public void fillPolygon(final Polygon p) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.fillPolygon(p);
            }
        });
    }

    public void drawChars(final char[] data, final int offset, final int length, final int x, final int y) {

        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawChars(data, offset, length, x, y);
            }
        });
    }

    public void drawBytes(final byte[] data, final int offset, final int length, final int x, final int y) {
        
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawBytes(data, offset, length, x, y);
            }
        });
    }

    public boolean drawImage(final Image img, final int x, final int y, final ImageObserver observer) {
        // Always reports the image as complete, since nothing is drawn until replay. The observer
        // is passed on only at replay time.
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, x, y, observer);
            }
        });
	
        return true;
    }

    public boolean drawImage(final Image img, final int x, final int y, final int width, final int height, final ImageObserver observer) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, x, y, width, height, observer);
            }
        });
	
        return true;
    }

    public boolean drawImage(final Image img, final int x, final int y, final Color bgcolor, final ImageObserver observer) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, x, y, bgcolor, observer);
            }
        });
	
        return true;
    }

    public boolean drawImage(final Image img, final int x, final int y, final int width, final int height, final Color bgcolor, final ImageObserver observer) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, x, y, width, height, bgcolor, observer);
            }
        });
	
        return true;
    }

    public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2, final ImageObserver observer) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
            }
        });
	
        return true;
    }

    public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2, final Color bgcolor, final ImageObserver observer) {
        commands.add(new GraphicsCommand() {

            public void run(Graphics2D g) {
                g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
            }
        });
	
        return true;
    }

    public void dispose() {
        // Disposes of the wrapped graphics only. The recording remains, and run can still replay
        // it onto another target.
        g.dispose();
    }

    public void finalize() {
	
        // Finalizes this object and then the wrapped graphics directly.
        super.finalize();
        g.finalize();
    }

    public String toString() {
	
        // Delegates to the wrapped graphics, so the text describes that graphics, not the
        // recording.
        return g.toString();
    }

    public Rectangle getClipRect() {
        return g.getClipRect();
    }

    public boolean hitClip(int x, int y, int width, int height) {
        // Tests against the clip set so far on the wrapped graphics.
        return g.hitClip(x, y, width, height);
    }

    public Rectangle getClipBounds(Rectangle r) {
        return g.getClipBounds(r);
    }
}
