/*
 * Wraps a native drawing context that records into an EMF of the given format and size, and
 * mirrors part of the Graphics2D API. Paint, stroke, font and rotation are kept only on the Java
 * side, while clips go straight to the native context. Each draw, fill or image call builds
 * temporary native pens, brushes, paths or bitmaps from that state, makes one native call and
 * deletes them. Shapes whose bounds miss the image are skipped, and text is drawn by filling glyph
 * outlines positioned with the accumulated rotation.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.util.RadialGradient;
import com.qualara.vis.util.VerticalCharacterRotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

/**
 * The class of GDIPlus Drawing environment
 * refer: java.awt.Graphics2D
 */
public class GDIPGraphics extends GDIPResource{

    private GDIP gdip = GDIPMgr.getInstance().getGdip();
    /**
     * Follows the last Color passed to setPaint; gradient paints leave it unchanged, and draw uses
     * it as the pen color.
     */
    private Color currentColor;
    private Paint currentPaint=Color.black;
    private BasicStroke currentStroke;
    private Font currentFont;
    private AffineTransform currentTransform;
    /**
     * Second handle filled in by NewEMFGraphics, needed together with handle to delete the
     * context.
     */
    private int emfHandler;
    /**
     * Running total of rotations in degrees; drawString only checks whether it is non-zero.
     */
    private double degreeRotation = 0;
    /**
     * Running total in radians from the public rotate, used to derive the rotated font in
     * drawString.
     */
    private double theta = 0;
    private Area currentClip;
    private Rectangle2D imageSize;

    public GDIPGraphics(Rectangle2D imageSize, String fmt) throws GDIPException {
        this.imageSize = imageSize;
        GDIPMgr.getInstance().checkGDIP();

        EmfGraphics emf = new EmfGraphics();
        handle = gdip.NewEMFGraphics(fmt, imageSize, emf);
        emfHandler = emf.emfHander;

        init();
    }

    private void init() throws GDIPException{
        // anti-aliased smoothing
        gdip.Graphics_SetSmoothingMode(handle, 2);
    }

    /**
     * Refer : java.awt.Graphics2D.setPaint(Paint paint)
     */
    public void setPaint(Paint paint) {
        currentPaint = paint;

        if(paint instanceof Color)
            currentColor = (Color)paint;
    }

    /**
     * Refer : java.awt.Graphics2D.getPaint()
     */
    public Paint getPaint() {
        return currentPaint;
    }

    /**
     * Refer : java.awt.Graphics2D.getColor()
     */
    public Color getColor(){
        return currentColor;
    }

    /**
     * Refer : java.awt.Graphics2D.setStroke(Stroke s)
     */
    public void setStroke(Stroke s) {
        if(!(s instanceof BasicStroke)){
            return;
        }
        this.currentStroke = (BasicStroke) s;
    }

    /**
     * Refer : java.awt.Graphics2D.setFont(Font f)
     */
    public void setFont(Font f) {
        this.currentFont = f;
    }

    /**
     * Refer : java.awt.Graphics2D.getFont()
     */
    public Font getFont() {
        return this.currentFont;
    }

    /**
     * Refer : java.awt.Graphics2D.draw(Shape s)
     */
    public void draw(Shape s) throws GDIPException {
        if (!intersects(s.getBounds2D()))
            return;
        // Precondition: setStroke and a Color paint must already be set, because the pen is built
        // from currentStroke and currentColor.
        GDIPPen pen = new GDIPPen(this.currentStroke, this.currentColor);
        GDIPPath path = new GDIPPath(s);
        gdip.Graphics_DrawPath(handle, pen.getHandle(), path.getHandle());
        path.dispose();
        pen.dispose();
    }

    /**
     * Refer : java.awt.Graphics2D.fill(Shape s)
     */
    public void fill(Shape s) throws GDIPException {
        if (!intersects(s.getBounds2D()))
            return;
        GDIPPath path = new GDIPPath(s);
        GDIPBrush brush = null;
        // A radial gradient needs the shape's path to build its brush; any other paint goes
        // through GDIPBrush(Paint), which throws for anything but Color and GradientPaint.
        if (currentPaint instanceof RadialGradient) {
            brush = new GDIPBrush((RadialGradient) currentPaint, path);
        } else {
            brush = new GDIPBrush(currentPaint);
        }
        gdip.Graphics_FillPath(handle, brush.handle, path.getHandle());
        path.dispose();
        brush.dispose();
    }

    /**
     * Refer : java.awt.Graphics2D.rotate(double theta, double x, double y)
     */
    public void rotate(double theta, double x, double y) {
        // x and y are not read; the transform turns about the origin, and theta is also added to
        // the radian total that drawString uses for fonts.
        rotate(theta);
        this.theta += theta;
    }

    /**
     * The rotation is joined to the current transform, as Graphics2D.rotate does, so the
     * transform holds the same total as degreeRotation.
     */
    private void rotate(double theta) {
        if (this.currentTransform == null)
            this.currentTransform = new AffineTransform();
        this.currentTransform.concatenate(new AffineTransform(Math.cos(theta), Math.sin(theta), -Math.sin(theta), Math.cos(theta), 0, 0));
        // Converts radians to degrees with a divisor of about 2π, so a quarter turn of 1.5708 adds
        // about 90.
        this.degreeRotation += theta * 360.0 / 6.283184;
    }

    /**
     * Refer : java.awt.Graphics2D.drawString(String str, float x, float y)
     */
    public void drawString(String str, float x, float y) throws GDIPException {
        final Font f = getFont();
        final FontRenderContext frc = new FontRenderContext(currentTransform, true, false);
        final GlyphVector gv;
        if (degreeRotation != 0.0) {
            // A lone character that VerticalCharacterRotation flags keeps the unrotated font;
            // other text uses a font derived with the rotation held in theta.
            if (str.length() == 1 && new VerticalCharacterRotation(Locale.getDefault()).cannotBeRotatedSimply(str)) {
                gv = f.createGlyphVector(frc, str);
            } else {
                AffineTransform at2 = new AffineTransform();
                at2.rotate(theta);
                final Font rf = f.deriveFont(at2);

                gv = rf.createGlyphVector(frc, str);
            }
        } else {
            gv = f.createGlyphVector(frc, str);
        }
        // calculate the rotated coordinate
        if (degreeRotation != 0.0) {
            Point2D dst = new Point2D.Double();
            currentTransform.transform(new Point2D.Double(x, y), dst);
            x = (float) dst.getX();
            y = (float) dst.getY();
        }
        // Text is filled as outline shapes with the current paint, so the same bounds check and
        // brush rules as fill apply.
        fill(gv.getOutline(x, y));
    }


    /**
     * Draws a bitmapWidth x bitmapHeight bitmap of the image scaled into the given destination rectangle
     */
    public void drawImage(Image img, int dx, int dy, int dWidth, int dHeight, int bitmapWidth, int bitmapHeight) throws GDIPException {
        // The bitmap is sampled at bitmapWidth x bitmapHeight pixels and the native call scales it
        // to dWidth x dHeight; the bitmap is deleted right after drawing.
        final GDIPBitmap bmp = new GDIPBitmap(img, bitmapWidth, bitmapHeight);
        gdip.Graphics_DrawImage(handle, bmp.getHandle(), dx, dy, dWidth, dHeight);
        bmp.dispose();
    }

    /**
     * Draws a dWidth x dHeight bitmap of the image at the given position
     */
    public void drawImage(Image img, int dx, int dy, int dWidth, int dHeight) throws GDIPException {
        final GDIPBitmap bmp = new GDIPBitmap(img, dWidth, dHeight);
        gdip.Graphics_DrawImage(handle, bmp.getHandle(), dx, dy);
        bmp.dispose();
    }

    /**
     * Refer : java.awt.Graphics2D.setClip(Shape clip)
     */
    public void setClip(Area clip) throws GDIPException {
        if (clip.isRectangular()) {
            final Rectangle2D rect = clip.getBounds2D();
            gdip.Graphics_SetClip(this.handle, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

            // currentClip keeps the very Area passed in, so later changes to that Area show
            // through getClip.
            currentClip = clip;
            return;
        }

        //GraphicsPath
        GDIPPath path = new GDIPPath(clip);
        gdip.Graphics_SetClip(handle, path.getHandle());
        path.dispose();
        currentClip = clip;
    }

    /**
     * Refer : java.awt.Graphics2D.setClip(null)
     */
    public void clearClip() throws GDIPException {
        gdip.Graphics_ResetClip(handle);
        currentClip = null;
    }

    public Area getClip(){
        return this.currentClip;
    }

    /**
     * Delete Drawing environment
     */
    @Override
    public void dispose() {
        if (isDisposed())
            return;

        // Both the graphics handle and the EMF handle go to one native call; zeroing handle marks
        // the object disposed.
        gdip.DeleteEMFGraphics(handle, emfHandler);
        handle = 0;
        emfHandler = 0;
    }

    /**
     * A shape with both corners outside the image still counts as intersecting when its bounds
     * overlap the image.
     */
    private boolean intersects(Rectangle2D srcBounds) {
        // Quick accept when the top-left or bottom-right corner of the bounds lies inside the
        // image.
        if(imageSize.contains(srcBounds.getX(),srcBounds.getY()))
            return true;
        else if(imageSize.contains(srcBounds.getX() + srcBounds.getWidth(),srcBounds.getY() + srcBounds.getHeight()))
            return true;

        return imageSize.intersects(srcBounds);
    }

}
