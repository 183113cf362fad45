/*
 * Renders chart drawing calls into a PDF through the PDFlib library, flipping each y coordinate by
 * the page height because PDF measures y upward from the bottom. Paints, strokes, gradients, clips
 * and rotations are turned into PDFlib graphics-state calls. A count of save levels is kept so
 * that clip changes and the final cleanup can restore exactly what was saved. Call start before
 * drawing and finish afterwards. In stream mode finish closes the page and document and copies the
 * in-memory PDF to the stream; in embedded mode the caller's pdflib object keeps its page open.
 */
package com.qualara.vis.processors;

import com.pdflib.PDFlibException;
import com.pdflib.pdflib;
import com.qualara.vis.PDFFontProvider;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.RadialGradient;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.view.styles.Style;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class PDFProcessor extends GraphicsProcessor {

    public static final String cvLIC_KEY = "YOUR-PDFLIB-LICENSE-KEY";

    private final pdflib pdf;
    private Paint paint;
    private Font font = Style.getDefaultStyle().getFont(10);
    /**
     * Cache of PDFlib image handles keyed by source URL; a stored -1 marks an image that failed,
     * so it is not tried again.
     */
    private Map IMAGES = new HashMap();
    private int pattern;
    private Paint patternColor;
    /**
     * Alpha last sent to PDFlib; pdfRestore sets it to -1 so the next setRegularPaint always sends
     * a new gstate.
     */
    private float opacity = 1;
    private int shading1 = -1;
    private int shading2 = -1;
    private final OutputStream stream;
    private final PDFFontProvider fontProvider;
    private final boolean needsPageInfo;
    /**
     * Page height, set in start and used by every y flip, so start must run before any drawing.
     */
    private float HEIGHT;
    /**
     * Number of pdfSave calls not yet matched by pdfRestore; finish restores until this reaches
     * zero.
     */
    private int unmatchedSaves;
    private BasicStroke stroke;
    /**
     * Rotations collected in PDF space, so setClip can reapply them after its restore drops the
     * graphics state.
     */
    private final AffineTransform transform = new AffineTransform();

    /**
     * Standalone mode: the processor owns the whole document, begins and ends its own page, and
     * writes the bytes to the stream in finish; with no font provider, text is drawn as outlines.
     */
    public PDFProcessor(OutputStream stream) throws VisualizationException {
        super(null, true);
        this.stream = stream;
        this.fontProvider = null;
        this.needsPageInfo = true;
        try {
            pdf = new pdflib();
            pdf.set_parameter("license", cvLIC_KEY);

            // The empty file name makes PDFlib build the document in memory, and finish reads it
            // back with get_buffer.
            if (pdf.open_file("") == -1) {
                throw new IOException("Cannot start up PDF");
            }
            unmatchedSaves = 0;
        } catch (Exception e) {
            throw VisualizationInternalException.create(e);
        }
    }

    /**
     * Embedded mode: draws into a caller's pdflib object, which must already have a page, and uses
     * the provider for real PDF fonts; nothing is written to a stream.
     */
    public PDFProcessor(Object pdfLib, PDFFontProvider fontProvider) {
        super(null, true);
        this.fontProvider = fontProvider;
        this.stream = null;
        this.needsPageInfo = false;
        pdf = (pdflib) pdfLib;
        unmatchedSaves = 0;
    }

    public void start(Dimension2D size) {
        try {
            // Stored before any drawing because every y flip, including the gradient points in
            // setPaint, reads HEIGHT.
            HEIGHT = (float) size.getHeight();
            if (needsPageInfo) {
                pdf.set_info("Creator", "Vizml");
                pdf.set_info("Author", "SPSS visualization");
                pdf.set_info("Title", "Visualization");
                pdf.begin_page((float) size.getWidth(), HEIGHT);
            }
            setPaint(Color.black);
            // Opens the base save level that setClip restores to and saves again, so each clip
            // replaces the previous one instead of nesting.
            pdfSave();
        } catch (PDFlibException e) {
            reportError(e);
        }
        super.start(size);
    }

    public void finish() {
        super.finish();
        try {
            // Pops every remaining save, including the base level from start, before the page is
            // ended.
            while (unmatchedSaves > 0) {
                pdfRestore();
            }
            if (needsPageInfo) {
                pdf.end_page();
                pdf.close();
            }
            if (stream != null) {
                stream.write(pdf.get_buffer());
            }
        } catch (PDFlibException e) {
            reportError(e);
        } catch (IOException e1) {
            Log.severe("IO Error writing to stream: " + e1.getMessage());
        }
    }

    public void draw(Shape shape) {
        try {
            // Strokes only when writeShape emitted a segment, so an empty shape draws nothing.
            if (writeShape(shape)) {
                pdf.stroke();
            }
        } catch (PDFlibException e) {
            reportError(e);
        }
    }

    protected void drawInternal(SourcedImage si, Rectangle2D bounds) {
        try {
            Integer imageHandle = (Integer) IMAGES.get(si.getSourceURL());
            if (imageHandle == null) {
                byte[] bytes = getBytes(si.getImage());
                if (bytes != null) {
                    // Tries the URL as a file first; if PDFlib cannot load it, the PNG bytes are
                    // registered as a virtual file under the same name and loaded again.
                    imageHandle = pdf.load_image("auto", si.getSourceURL(), "");
                    if (imageHandle < 0) {
                        pdf.create_pvf(si.getSourceURL(), bytes, "");
                        imageHandle = pdf.load_image("auto", si.getSourceURL(), "");
                    }
                    if (imageHandle < 0) {
                        Log.warning("Problem processing image file: " + pdf.get_errmsg());
                    }
                    IMAGES.put(si.getSourceURL(), (imageHandle));
                } else {
                    Log.warning("Could not load image : " + si.getSourceURL());
                    IMAGES.put(si.getSourceURL(), (new Integer(-1)));
                }
            }
            if (imageHandle != null && imageHandle >= 0) {
                // fit_image places the image by its lower-left corner, so the y is HEIGHT minus
                // the bottom edge; with HEIGHT 400 and bounds y 50, height 100, it is 250.
                pdf.fit_image(imageHandle, (float) bounds.getX(), HEIGHT - (float) bounds.getMaxY(),
                        "fitmethod entire boxsize {" + bounds.getWidth() + " " + bounds.getHeight() + "}");
            }
        } catch (PDFlibException e) {
            reportError(e);
        } catch (Exception e) {
            Log.warning("Error loading image " + si.getSourceURL() + ":" + e.toString());
        }
    }

    private byte[] getBytes(Image sourceImage) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Produces PNG bytes of the image for a PDFlib virtual file.
        RenderedImage image = null;
        // Images that are not already rendered are copied onto a buffered image
        // whose background is explicitly made transparent.
        if (sourceImage instanceof RenderedImage) {
            image = (RenderedImage) sourceImage;
        } else {
            int iw = sourceImage.getWidth(null);
            int ih = sourceImage.getHeight(null);
            BufferedImage buffer = new BufferedImage(iw, ih, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g = buffer.createGraphics();
            // The CLEAR composite wipes the buffer to transparent, and SrcOver then draws the
            // image on top, keeping its alpha.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
            g.fill(new Rectangle2D.Double(0, 0, iw, ih));
            g.setComposite(AlphaComposite.SrcOver);
            g.drawImage(sourceImage, 0, 0, null);
            image = buffer;
        }
        ImageIO.write(image, "PNG", bos);
        return bos.toByteArray();
    }

    public void drawString(String string, float x, float y) {
        // Without a font provider, text is drawn as filled glyph outlines, so it keeps its look
        // but is not stored as PDF text.
        if (fontProvider == null) {
            fill(font.createGlyphVector(getFontRenderContext(), string).getOutline(x, y));
        } else {
            try {
                // Looks up the font by the name that Style.toOriginalName returns, falling back to
                // the Java font name when that is null or empty.
                String fontFamily = Style.toOriginalName(font.getFamily());
                if (fontFamily == null || fontFamily.length() < 1) {
                    fontFamily = font.getName();
                }
                int fontNumber = fontProvider.getFontHandle(fontFamily, font.isBold(), font.isItalic());
                // A negative handle means the provider has no such font, so the string falls back
                // to outlines.
                if (fontNumber < 0) {
                    Log.warning("No font found for family " + fontFamily);
                    fill(font.createGlyphVector(getFontRenderContext(), string).getOutline(x, y));
                    return;
                }
                pdf.setfont(fontNumber, font.getSize2D());
                // Text position needs the same y flip as shapes.
                pdf.set_text_pos(x, HEIGHT - y);
                pdf.show(string);
            } catch (PDFlibException e) {
                reportError(e);
            }
        }
    }

    protected void drawInternal(DrawableText text) {
        // The text object draws itself through this processor, so it reaches drawString or fill
        // with the current item info.
        text.draw(this, info);
    }

    public void fill(Shape shape) {
        try {
            // With a background image the shape is first painted and then the image is drawn on
            // it; otherwise a positive pattern number selects pattern filling, and zero means a
            // plain or shaded fill.
            if (backImage != null) {
                shadeOrFill(shape);
                drawBackgroundImage(shape);
            } else if (pattern > 0) {
                PatternFiller.fill(this, shape, pattern, patternColor, getColor());
            } else {
                shadeOrFill(shape);
            }
        } catch (PDFlibException e) {
            reportError(e);
        }
    }

    private void shadeOrFill(Shape shape) throws PDFlibException {
        // A shading is painted inside a temporary clip of the shape; the save and restore in
        // finally make sure the clip never outlives this fill, even on error.
        if (shading1 >= 0) {
            pdfSave();
            try {
                if (writeShape(shape)) {
                    pdf.clip();
                    pdf.shfill(shading1);
                    // shading2 is set only by an axial gradient, for the mirrored half.
                    if (shading2 >= 0) {
                        pdf.shfill(shading2);
                    }
                }
            } finally {
                pdfRestore();
            }
        } else {
            if (writeShape(shape)) {
                pdf.fill();
            }
        }
    }

    public void setPattern(int pattern, Paint patternColor) {
        this.pattern = pattern;
        this.patternColor = patternColor;
    }

    public void rotate(double angle, float x, float y) {
        try {
            pdf.translate(x, HEIGHT - y);
            // PDF angles are in degrees and, with y pointing up, turn the other way, so radians
            // are negated and converted; the translates make the turn happen about (x, flipped y).
            pdf.rotate((float) (-180 * angle / Math.PI));
            pdf.translate(-x, -HEIGHT + y);
            transform.rotate(-angle, x, HEIGHT - y);
        } catch (PDFlibException e) {
            reportError(e);
        }
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        if (paint instanceof GradientPaint) {
            setGradientPaint();
        } else if (paint instanceof RadialGradient) {
            setRadialGradientPaint();
        } else {
            setRegularPaint(paint);
            // Plain paints clear the shading so later fills use a normal fill; shading2 is only
            // read while shading1 is set.
            shading1 = -1;
        }
    }

    private void setRadialGradientPaint() {
        try {
            RadialGradient gp = (RadialGradient) paint;
            // The current fill colour becomes color1, the start colour of the shading.
            setRegularPaint(gp.getColor1());
            float x1 = (float) gp.getPoint1().getX();
            float y1 = HEIGHT - ((float) gp.getPoint1().getY());
            float x2 = (float) gp.getPoint2().getX();
            float y2 = HEIGHT - ((float) gp.getPoint2().getY());
            // The outer radius is the distance between the two points; from (0,0) to (3,4) it is
            // 5, while the inner radius comes from getSize.
            float d = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
            float r = (float) gp.getColor2().getRed() / 255;
            float g = (float) gp.getColor2().getGreen() / 255;
            float b = (float) gp.getColor2().getBlue() / 255;
            shading1 = pdf.shading("radial", x1, y1, x1, y1, r, g, b, 0, "N 0.75 extend1 true r0 " + gp.getSize() + " r1 " + d);
            shading2 = -1;
        } catch (PDFlibException e) {
            reportError(e);
        }
    }

    private void setGradientPaint() {
        try {
            GradientPaint gp = (GradientPaint) paint;
            setRegularPaint(gp.getColor1());
            float x1 = (float) gp.getPoint1().getX();
            float y1 = HEIGHT - ((float) gp.getPoint1().getY());
            float x2 = (float) gp.getPoint2().getX();
            float y2 = HEIGHT - ((float) gp.getPoint2().getY());
            // Mirrors point2 through point1: with point1 (10,10) and point2 (20,10), point3 is
            // (0,10).
            float x3 = x1 - (x2 - x1);
            float y3 = y1 - (y2 - y1);
            float r = (float) gp.getColor2().getRed() / 255;
            float g = (float) gp.getColor2().getGreen() / 255;
            float b = (float) gp.getColor2().getBlue() / 255;

            shading1 = pdf.shading("axial", x1, y1, x2, y2, r, g, b, 0, "extend1 true N 0.75");
            // A second shading from point1 toward the mirrored point gives the same colour change
            // on the other side of point1.
            shading2 = pdf.shading("axial", x1, y1, x3, y3, r, g, b, 0, "extend1 true N 0.75");
        } catch (PDFlibException e) {
            e.printStackTrace();
        }
    }

    private void setRegularPaint(Paint paint) {
        try {
            Color color = NamedColor.getMainColor(paint);
            // Alpha is converted to the 0..1 range; an alpha of 255 gives 1, and a new gstate is
            // made only when it differs from the last one sent.
            float alpha = (float) color.getAlpha() / 255;
            if (alpha != this.opacity) {
                pdf.set_gstate(pdf.create_gstate("opacityfill " + alpha + " opacitystroke " + alpha));
                this.opacity = alpha;
            }
            pdf.setcolor("fillstroke", "rgb", (float) color.getRed() / 255, (float) color.getGreen() / 255, (float) color.getBlue() / 255, 0);
        } catch (PDFlibException e) {
            reportError(e);
        }
    }

    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;
        try {
            pdf.setlinewidth(stroke.getLineWidth());
            // Java join codes are mapped to PDF's: 0 miter, 1 round, 2 bevel; caps map to 0 butt,
            // 1 round, 2 square.
            if (stroke.getLineJoin() == BasicStroke.JOIN_ROUND) {
                pdf.setlinejoin(1);
            }
            if (stroke.getLineJoin() == BasicStroke.JOIN_BEVEL) {
                pdf.setlinejoin(2);
            }
            if (stroke.getLineJoin() == BasicStroke.JOIN_MITER) {
                pdf.setlinejoin(0); //regular miter join used with miter limit(see below)
            }

            if (stroke.getEndCap() == BasicStroke.CAP_ROUND) {
                pdf.setlinecap(1);
            }
            if (stroke.getEndCap() == BasicStroke.CAP_BUTT) {
                pdf.setlinecap(0);
            }
            if (stroke.getEndCap() == BasicStroke.CAP_SQUARE) {
                pdf.setlinecap(2);
            }

            // Kept at 1 or more, the smallest miter limit PDF allows.
            pdf.setmiterlimit(Math.max(1, stroke.getMiterLimit()));

            float[] array = stroke.getDashArray();
            if (array == null) {
                // A zero dash and gap gives a solid line.
                pdf.setdash(0, 0);
            } else if (array.length == 1) {
                // A single length serves as both dash and gap, so {3} becomes 3 on, 3 off.
                pdf.setdash(array[0], array[0]);
            } else if (array.length == 2) {
                pdf.setdash(array[0], array[1]);
            } else {
                StringBuilder buf = new StringBuilder();
                buf.append("dasharray {");
                for (int i = 0; i < array.length; i++) {
                    buf.append(' ').append(array[i]);
                }
                // An odd-length array is written twice to make the on/off pattern even: {4,2,1}
                // becomes "dasharray { 4.0 2.0 1.0 4.0 2.0 1.0}".
                if (array.length % 2 == 1) {
                    for (int i = 0; i < array.length; i++) {
                        buf.append(' ').append(array[i]);
                    }
                }
                buf.append("}");
                pdf.setdashpattern(buf.toString());
            }
        } catch (PDFlibException e) {
            reportError(e);
        }
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getColor() {
        return NamedColor.getMainColor(paint);
    }

    public Font getFont() {
        return font;
    }

    protected void setClip(Area clip) {
        super.setClip(clip);
        try {
            // Returning to the base save level drops the old clip and all graphics state, so the
            // transform, stroke and paint are set again below.
            pdfRestore();
            pdfSave();
            if (clip != null) {
                // An empty clip shape still needs a path to clip against, so a one-point path far
                // off the page is used, which leaves nothing drawable.
                if (!writeShape(clip)) {
                    pdf.moveto(-1000, -1000);
                    pdf.closepath();
                }
                pdf.clip();
            }
            if (!transform.isIdentity()) {
                pdf.concat((float) transform.getScaleX(), (float) transform.getShearY(),
                        (float) transform.getShearX(), (float) transform.getScaleY(),
                        (float) transform.getTranslateX(), (float) transform.getTranslateY());
            }
            if (stroke != null) {
                setStroke(stroke);
            }
            if (paint != null) {
                setPaint(paint);
            }
        } catch (PDFlibException e) {
            reportError(e);
        }
    }

    private void pdfRestore() throws PDFlibException {
        unmatchedSaves--;
        // The restored state may hold a different opacity, so the cached value is made invalid.
        opacity = -1;
        pdf.restore();
    }

    private void pdfSave() throws PDFlibException {
        unmatchedSaves++;
        pdf.save();
    }

    /**
     * Emits the shape as the current PDF path, flipping each y, and returns whether any move, line
     * or curve was written; a path with no segments returns false.
     */
    private boolean writeShape(Shape shape) throws PDFlibException {
        float[] coords = new float[6];
        float prevX = 0;
        float prevY = 0;
        boolean segmentFound = false;
        PathIterator it = shape.getPathIterator(null);
        while (!it.isDone()) {
            switch (it.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    pdf.moveto(coords[0], HEIGHT - coords[1]);
                    prevX = coords[0];
                    prevY = coords[1];
                    segmentFound = true;
                    break;
                case PathIterator.SEG_LINETO:
                    pdf.lineto(coords[0], HEIGHT - coords[1]);
                    prevX = coords[0];
                    prevY = coords[1];
                    segmentFound = true;
                    break;
                case PathIterator.SEG_QUADTO:
                    assert segmentFound;
                    // A quadratic curve becomes a cubic with control points one third of the way
                    // from the quadratic control toward each end: from (0,0) via (3,3) to (6,0),
                    // they are (2,2) and (4,2).
                    float c1x = coords[0] + (prevX - coords[0]) / 3;
                    float c1y = coords[1] + (prevY - coords[1]) / 3;

                    float c2x = coords[0] + (coords[2] - coords[0]) / 3;
                    float c2y = coords[1] + (coords[3] - coords[1]) / 3;

                    pdf.curveto(c1x, HEIGHT - c1y, c2x, HEIGHT - c2y, coords[2], HEIGHT - coords[3]);
                    prevX = coords[2];
                    prevY = coords[3];
                    segmentFound = true;
                    break;
                case PathIterator.SEG_CUBICTO:
                    pdf.curveto(coords[0], HEIGHT - coords[1], coords[2], HEIGHT - coords[3], coords[4], HEIGHT - coords[5]);
                    prevX = coords[4];
                    prevY = coords[5];
                    segmentFound = true;
                    break;
                case PathIterator.SEG_CLOSE:
                    pdf.closepath();
                    break;
            }
            it.next();
        }
        return segmentFound;
    }

    private void reportError(PDFlibException e) {
        Log.severe("Error generated by PDFLib: " + e.getMessage());
        e.printStackTrace();
    }
}
