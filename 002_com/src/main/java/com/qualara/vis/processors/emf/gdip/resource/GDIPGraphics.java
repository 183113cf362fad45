/*
 * Offers a Graphics2D-like API that records drawing into a native EMF graphics object created for
 * a given image rectangle. Paint, stroke, font, transform and clip are kept as Java state and
 * converted on each call: draw and fill build a temporary native path plus a pen or brush, draw,
 * then dispose them. Text is drawn natively by drawString, or turned into glyph outlines and
 * filled, with bidirectional text split into single-direction runs by the nested BidiString and
 * DirectionalSegment helpers. dispose finalizes the native graphics and stores the produced bytes,
 * which getResult returns only after dispose has run.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.RadialGradient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.Bidi;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Graphics2D-like drawing in GDI+ fact.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class GDIPGraphics extends GDIPResource{
    private GDIP gdip;
    private Color currentColor;
    /**
     * currentColor changes only when a Color is passed to setPaint, so after a gradient it keeps
     * the last solid color, which draw uses for pens.
     */
    private Paint currentPaint = Color.black;
    private BasicStroke currentStroke;
    private Font currentFont;
    /**
     * Null until the first rotate; a FontRenderContext built from null uses the identity
     * transform, and the point transforms below run only when degreeRotation is nonzero, which
     * needs a prior rotate.
     */
    private AffineTransform currentTransform;
    private long emfHandle;
    private long streamHandle;
    /**
     * Total rotation in degrees; it adds up every rotate call, as currentTransform and theta do.
     */
    private double degreeRotation = 0D;
    private double theta = 0D;
    private java.awt.geom.Area currentClip;
    private java.awt.geom.Rectangle2D imageSize;
    /**
     * Filled by dispose with the bytes returned from DeleteEMFGraphics; null before that.
     */
    private byte[] result;

    /**
     * size goes to NewEMFGraphics and is kept for culling in intersects; the native call fills g
     * with the emf and stream handles needed at dispose.
     */
    public GDIPGraphics(java.awt.geom.Rectangle2D size) throws GDIPException{
        imageSize = size;
        gdip = GDIPMgr.getInstance().getGdip();
        GDIPMgr.getInstance().checkGDIP();
        EmfGraphics g = new EmfGraphics();
        handle = gdip.NewEMFGraphics(size, g);
        emfHandle = g.emfHandle;
        streamHandle = g.streamHandle;
        init();
    }

    private void init() throws GDIPException{
        gdip.Graphics_SetSmoothingMode(handle, 2);// 2 for SmoothingModeHighQuality
    }

    public void setPaint(Paint p){
        currentPaint = p;
        if(p instanceof Color)
            currentColor = (Color) p;
    }

    public Paint getPaint(){
        // Returns the current paint, which may be a gradient.
        return currentPaint;
    }

    public Color getColor(){
        return currentColor;
    }

    public void setStroke(Stroke s){
        // Any stroke that is not a BasicStroke is ignored, leaving the previous stroke in place.
        if(!(s instanceof BasicStroke))
            return;
        currentStroke = (BasicStroke) s;
    }

    public void setFont(Font f){
        currentFont = f;
    }

    public Font getFont(){
        return currentFont;
    }

    public void draw(Shape shape) throws GDIPException{
        // Skips shapes whose bounds do not overlap the image.
        if (!intersects(shape.getBounds2D()))
            return;
        // The pen is built from currentStroke and currentColor, not currentPaint, so a gradient
        // paint has no effect on outlines.
        GDIPPen pen = new GDIPPen(currentStroke, currentColor);
        GDIPPath path = new GDIPPath(shape);
        gdip.Graphics_DrawPath(handle, pen.getHandle(), path.getHandle());
        path.dispose();
        pen.dispose();
    }

    public void fill(Shape shape) throws GDIPException{
        if (!intersects(shape.getBounds2D()))
            return;
        GDIPPath path = new GDIPPath(shape);
        // a radial gradient brush is built on the path it fills
        GDIPBrush brush = null;
        // Color and GradientPaint go through the Paint constructor; any other paint type makes
        // GDIPBrush throw Unsupported.
        if (currentPaint instanceof RadialGradient)
            brush = new GDIPBrush((RadialGradient)currentPaint, path);
        else
            brush = new GDIPBrush(currentPaint);

        gdip.Graphics_FillPath(handle, brush.handle, path.getHandle());
        path.dispose();
        brush.dispose();
    }

    public void rotate(double theta, double x, double y){
        rotate(theta);
        // makeRotatedFont uses the accumulated total, like degreeRotation.
        this.theta += theta;
    }

    private void rotate(double theta){
        // Joined to the current transform, as Graphics2D.rotate does, so it holds the total angle.
        if (currentTransform == null)
            currentTransform = new AffineTransform();
        currentTransform.concatenate(new AffineTransform(Math.cos(theta), Math.sin(theta),// build the rotation matrix
                -Math.sin(theta), Math.cos(theta),
                0, 0));
        // 6.283184 is close to 2 * PI, so a theta of PI / 2 adds about 90 degrees.
        degreeRotation += (theta * 360) / 6.283184;
    }

    public void drawBidiString(AttributedCharacterIterator text, float x, float y, boolean fillTextFlag) throws GDIPException{
        Font currentFont = getFont();
        // Antialiased, without fractional metrics; passing the transform makes glyph layout follow
        // the rotation.
        FontRenderContext frc = new FontRenderContext(currentTransform, true, false);
        // True draws the text run by run with each run's own direction; false lays out the whole
        // remaining text as one right-to-left glyph vector and fills its outline.
        if(fillTextFlag) {
            // test if the current transformation matrix represents a rotation.
            if(degreeRotation != 0){
                Point2D src = new Point2D.Double(x, y);
                Point2D dst = new Point2D.Double();
                currentTransform.transform(src, dst);//transform (x,y) from the current coordinate space to the nonrotated coordinate system
                // The rotated font lays out the glyphs, while the unrotated font measures the
                // widths used to step between runs.
                drawRotatedBidiString(text, (float)dst.getX(), (float)dst.getY(), currentFont, makeRotatedFont(currentFont), frc);
            }
            else
                drawNonRotatedBidiString(text, x, y, currentFont, frc);
        }
        else{
            char[] chars;
            if (degreeRotation != 0)
                currentFont = makeRotatedFont(currentFont);
            chars = getChars(text);
            // LAYOUT_RIGHT_TO_LEFT forces right-to-left layout for the whole string here, whatever
            // its characters are.
            GlyphVector vec = currentFont.layoutGlyphVector(frc, chars, 0, chars.length, Font.LAYOUT_RIGHT_TO_LEFT);
            Shape shape = vec.getOutline(x, y);
            fill(shape);
        }
    }

    /**
     * Rotates by theta, the sum from the public rotate calls, so the glyphs turn by the same total
     * angle as currentTransform.
     */
    private Font makeRotatedFont(Font f){
        AffineTransform fontRotation = new AffineTransform();
        fontRotation.rotate(theta);
        return f.deriveFont(fontRotation);
    }

    private void drawRotatedBidiString(AttributedCharacterIterator text, float x, float y, Font currFont, Font rotatedFont, FontRenderContext frc) throws GDIPException{
        BidiString bidiString = new BidiString(text, frc, rotatedFont);
        // Widths are measured unrotated and rounded up, then turned into x and y steps by
        // rotateWidth.
        final int[] widths = bidiString.getStringWidths(currFont);
        GlyphVector gv;
        Point2D offset;

        List vectors = bidiString.getSegments();
        // widths and vectors both have one entry per segment, so the same index pairs each glyph
        // vector with its width.
        for (int i = 0; i < widths.length; i++){
            gv = (GlyphVector) vectors.get(i);
            Shape shape = gv.getOutline(x, y);
            fill(shape);
            // Example: if currentTransform holds only a 90-degree rotation, a width of 20 becomes
            // an offset of about (0, 20), so the next run starts 20 units along the rotated
            // baseline.
            offset = rotateWidth(widths[i]);
            x += offset.getX();
            y += offset.getY();
        }
    }

    private void drawNonRotatedBidiString(AttributedCharacterIterator text, float x, float y, Font currFont, FontRenderContext frc) throws GDIPException{
        BidiString bidiString = new BidiString(text, frc, currFont);

        List v = bidiString.getSegments();
        for (Iterator i = v.iterator(); i.hasNext();){
            GlyphVector gv = (GlyphVector) i.next();
            Shape shape = gv.getOutline(x, y);
            fill(shape);
            // Moves past each run by its logical advance width.
            x += gv.getLogicalBounds().getWidth();
        }
    }

    private Point2D rotateWidth(int width){
        // rotate the advance (width, 0) by the current transform
        Point2D src = new Point2D.Double(width, 0D);
        return currentTransform.transform(src, null);
    }

    private char[] getChars(AttributedCharacterIterator sci){
        // Reads from the iterator's current position to its end and leaves it there, so only the
        // remaining characters are returned.
        char[] chars = new char[sci.getEndIndex() - sci.getIndex()];
        for(int i = 0; i < chars.length; i++){
            chars[i] = sci.current();
            sci.next();
        }
        return chars;
    }

    public void drawString(String str, float x, float y) throws GDIPException{
        Font devFont = getFont();
        // The line metrics supply the ascent used to shift the origin below.
        LineMetrics metrics = devFont.getLineMetrics(str, new FontRenderContext(currentTransform, true, false));//currentTransform as fontrendercontext
        if (degreeRotation != 0 ){
            Point2D src = new Point2D.Double(x, y);
            Point2D dst = new Point2D.Double();
            currentTransform.transform(src, dst); //transform (x,y) from the current coordinate space to the nonrotated coordinate system
            x = (float) dst.getX();
            y = (float) dst.getY();
        }
        // Shifts the point by the ascent along the rotated up direction: at 0 degrees x stays and
        // y drops by the ascent, so ascent 10 at y 50 gives 40; at 90 degrees x grows by the
        // ascent instead.
        x = x + metrics.getAscent()*(float)Math.sin(Math.PI*degreeRotation/180);
        y = y - metrics.getAscent()*(float)Math.cos(Math.PI*degreeRotation/180);

        // Uses currentPaint, so a paint that is neither a Color nor a GradientPaint throws
        // Unsupported here.
        GDIPBrush brush = new GDIPBrush(currentPaint);
        // The font size is taken as points, converted to pixels through Length, scaled by 0.92 and
        // truncated to an int for the native call.
        Length small = new Length(devFont.getSize(), UnitType.PT);
        gdip.Graphics_DrawString(handle, str, x, y, degreeRotation, brush.handle, devFont.getFamily(), (int)(small.getValueInUnits(UnitType.PX, Float.NaN)*0.92D), devFont.getStyle());
        brush.dispose();
    }

    public void drawImage(java.awt.Image bitmap, int x, int y, int pixWidth, int pixHeight, int bitmapWidth, int bitmapHeight) throws GDIPException{
        // A fresh native bitmap is built from the image pixels on every call and deleted right
        // after drawing.
        GDIPBitmap b = new GDIPBitmap(bitmap, bitmapWidth, bitmapHeight);
        // The bitmap width and height set how many source pixels are copied, while pixWidth and
        // pixHeight give the drawn size.
        gdip.Graphics_DrawImage(handle, b.getHandle(), x, y, pixWidth, pixHeight);
        b.dispose();
    }

    public void drawImage(java.awt.Image bitmap, int x, int y, int bitmapWidth, int bitmapHeight) throws GDIPException{
        GDIPBitmap b = new GDIPBitmap(bitmap, bitmapWidth, bitmapHeight);
        // Draws at the bitmap's own size with no scaling arguments.
        gdip.Graphics_DrawImage(handle, b.getHandle(), x, y);
        b.dispose();
    }

    public void setClip(java.awt.geom.Area clipArea) throws GDIPException{
        java.awt.geom.Rectangle2D rect = null;
        // A rectangular area is sent as a plain rectangle taken from its bounds; any other area is
        // sent as a native path that is disposed right after the clip is set.
        if(clipArea.isRectangular()){
            rect = clipArea.getBounds2D();
            gdip.Graphics_SetClip(handle, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            currentClip = clipArea;
        }
        else{
            GDIPPath path2 = new GDIPPath(clipArea);
            gdip.Graphics_SetClip(handle, path2.getHandle());
            path2.dispose();
            currentClip = clipArea;
        }
    }

    public void clearClip() throws GDIPException{
        gdip.Graphics_ResetClip(handle);
        currentClip = null;
    }

    public java.awt.geom.Area getClip(){
        return currentClip;
    }

    @Override
    public void dispose(){
        if(isDisposed())
            return;

        // Hands the graphics, emf and stream handles back to the native side and keeps the
        // returned bytes for getResult.
        result = gdip.DeleteEMFGraphics(handle, emfHandle, streamHandle);
        handle = 0;
        emfHandle = 0;
    }

    private boolean intersects(Rectangle2D rect){
        // Returns false only when both corners lie outside and the bounds do not overlap the image.
        if(!imageSize.contains(rect.getX(), rect.getY())
                && !imageSize.contains(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight())
                && !imageSize.intersects(rect))
            return false;
        // Example: with a 100 x 100 image at the origin, bounds at (150, 150) of size 10 x 10 fail
        // all three tests, so the shape is skipped.
        return true;
    }

    public byte[] getResult(){
        // Null until dispose has run.
        return result;
    }

    /**
     * Text split into single-direction runs; the runs are built once in the constructor and laid
     * out on demand with the stored font and render context.
     */
    private static class BidiString{
        AttributedCharacterIterator iterator;
        FontRenderContext frc;
        Font font;
        private List<DirectionalSegment> segments;

        BidiString(AttributedCharacterIterator it, FontRenderContext frc, Font font){
            this.iterator = it;
            this.frc = frc;
            this.font = font;
            segments = makeSegments(it);
        }

        int[] getStringWidths(Font f){
            // An identity-scaled context that keeps the original antialias and fractional-metrics
            // flags, so widths are measured without rotation.
            FontRenderContext frc2 = new FontRenderContext(AffineTransform.getScaleInstance(1.0, 1.0), frc.isAntiAliased(), frc.usesFractionalMetrics());
            int[] widths = new int[segments.size()];
            for (int i = 0; i < widths.length; i++){
                widths[i] = segments.get(i).getWidth(f, frc2);
            }
            return widths;
        }

        List<GlyphVector> getSegments(){
            List<GlyphVector> result = new ArrayList<GlyphVector>();
            for (int i = 0, size = segments.size(); i < size; i++){
                // Each run is laid out with its own direction flag.
                result.add(segments.get(i).getGlyphVector(font, frc));
            }

            return result;
        }

        // Splits the text into runs of a single direction; runs are stored in reverse order.
        private List<DirectionalSegment> makeSegments(AttributedCharacterIterator text){
            List<DirectionalSegment> result = new LinkedList<DirectionalSegment>();
            StringBuilder buffer = new StringBuilder();

            // On empty text first returns DONE, and that character is still appended, so the
            // result always has at least one segment.
            char c = text.first();
            buffer.append(c);
            boolean ltr = getDirection(buffer.toString());
            boolean whitespace = Character.isWhitespace(c);

            c = text.next();
            while(c != CharacterIterator.DONE){
                buffer.append(c);

                // After whitespace, the first non-whitespace character decides the buffer's
                // direction again, since whitespace alone does not settle it.
                if (whitespace && !Character.isWhitespace(c)){
                    ltr = getDirection(buffer.toString());
                }
                // Example: a buffer of ab followed by a Hebrew letter is mixed, so ab is saved as
                // a left-to-right run and the Hebrew letter starts the next buffer.
                if (isMixed(buffer.toString())){
                    // delete last character because it does not fit to buffer
                    // this happens if last character changes direction.
                    buffer.delete(buffer.length() - 1, buffer.length());

                    // create segment with correct direction
                    result.add(0, new DirectionalSegment(ltr, buffer.toString().toCharArray()));
                    // start new buffer with the last character
                    buffer = new StringBuilder();
                    buffer.append(c);
                    // get the direction of the new buffer
                    ltr = getDirection(buffer.toString());
                }
                c = text.next();
                // At the end c is DONE, which is not whitespace, and the loop exits on the next
                // check.
                whitespace = Character.isWhitespace(c);
            }
            // The final buffer is prepended too, so the list runs from the last run back to the
            // first, and callers draw the runs in that reversed order.
            result.add(0, new DirectionalSegment(ltr, buffer.toString().toCharArray()));
            return result;
        }

        private boolean isMixed(String text){
            // Each check builds a new Bidi over the whole buffer, so the cost of each check grows
            // with the length of the run.
            Bidi b = new Bidi(AString.getInstance(text).getIterator());
            return b.isMixed();
        }

        private boolean getDirection(String text){
            Bidi b = new Bidi(AString.getInstance(text).getIterator());
            // isLeftToRight is true only when the whole text is left-to-right, which for an
            // unmixed buffer gives its single direction.
            return b.isLeftToRight();
        }
    }

    /**
     * One run of characters with a fixed direction flag that chooses its layout flag.
     */
    private static class DirectionalSegment{
        boolean leftToRight;
        char[] chars;

        DirectionalSegment(boolean ltr, char[] chars){
            leftToRight = ltr;
            this.chars = chars;
        }

        boolean isLeftToRight(){
            return leftToRight;
        }

        GlyphVector getGlyphVector(Font f, FontRenderContext frc){
            return f.layoutGlyphVector(frc, chars, 0, chars.length, getFlag());
        }

        int getWidth(Font f, FontRenderContext frc){
            // The width is rounded up to a whole unit, so 37.2 becomes 38.
            return (int) Math.ceil(f.getStringBounds(chars, 0, chars.length, frc).getWidth());
        }

        private int getFlag() {
            return (leftToRight ? Font.LAYOUT_LEFT_TO_RIGHT : Font.LAYOUT_RIGHT_TO_LEFT);
        }
    }
}
