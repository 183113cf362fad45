/*
 * Renders drawing calls into an EMF file through a GDI+ graphics object. The constructor checks
 * GDI+ and creates that object for the initial bounds, and `start` reads the "clip" parameter.
 * Draw, fill, string and image calls are forwarded to the object, and `finish` disposes it, shuts
 * GDI+ down and writes the result bytes to `filename`. A `GDIPException` from an individual
 * drawing call is logged and that call is dropped. Failures in setup or while writing the file
 * become `VisualizationRuntimeException`. A fill uses the background image if one is set,
 * otherwise a pattern set by `setPattern`, otherwise a plain fill.
 */
package com.qualara.vis.processors;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.processors.emf.gdip.resource.GDIPException;
import com.qualara.vis.processors.emf.gdip.resource.GDIPGraphics;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.SourcedImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates an EMF with support for drawing, fill, rotation, and line style modifications
 * <p/>
 * Supports pattern fills
 */

public class EMFProcessor extends GraphicsProcessor {
    private GDIPGraphics gc;

    public Rectangle frame;
    /**
     * Zero means no pattern; any positive index sends fills through `PatternFiller`.
     */
    private int patternIndex = 0;
    private Paint patternColor;
    /**
     * Set only when the "clip" parameter equals "false" ignoring case; `setClip` then does
     * nothing.
     */
    private boolean ignoreClipping = false;
    private final String filename;

    public EMFProcessor(Rectangle initialBounds, String filename, boolean fixStyles) throws VisualizationException {
        super(initialBounds, fixStyles);
        this.filename = filename;

        // Any `Throwable` from the GDI+ check or graphics creation is wrapped as an unchecked
        // `VisualizationRuntimeException`.
        try {
            GDIPMgr.getInstance().checkGDIP();
            this.gc = new GDIPGraphics(initialBounds);
        }
        catch (Throwable e) {
            throw new VisualizationRuntimeException(e);
        }
    }


    public static boolean isInstalled() {
        // Probes GDI+ with the same check the constructor uses; any `Throwable` reports it as not
        // installed.
        try {
            GDIPMgr.getInstance().checkGDIP();
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void start(Dimension2D size) {
        // A missing parameter yields null, and `equalsIgnoreCase(null)` is false, so clipping
        // stays on.
        ignoreClipping = "false".equalsIgnoreCase((String)parameters.get("clip"));
    }

    public void finish() {
        super.finish();

        try {
            if (gc == null)
                return;

            // The graphics is disposed and GDI+ shut down before `getResult` is read, and only an
            // `IOException` from writing is caught here.
            gc.dispose();
            GDIPMgr.getInstance().shutdownGDIP();
            OutputStream out = new FileOutputStream(filename);
            // The stream is closed even if the write fails.
            try {
                out.write(gc.getResult());
            }
            finally {
                out.close();
            }
        }
        catch (IOException t) {
            Log.severe(t.getMessage());
            throw new VisualizationRuntimeException(t);
        }
    }


    public void draw(Shape shape) {
        try {
            gc.draw(shape);
        }
        catch (GDIPException t) {
            Log.severe(t.getMessage());
        }
    }


    public void fill(Shape shape) {
        try {
            // With a background image, the shape is first filled with the current paint and the
            // image is then drawn over it.
            if (backImage != null) {
                gc.fill(shape);
                drawBackgroundImage(shape);
            }    // if background image
            else if (patternIndex > 0) {
                // No fill. Bounds are empty
                if (shape.getBounds2D().isEmpty())
                    return;
                // The pattern is drawn in `patternColor` over the current paint; shapes with empty
                // bounds are skipped before this.
                PatternFiller.fill(this, shape, patternIndex, patternColor, gc.getPaint());
            }    // if fill pattern
            else
                gc.fill(shape);
        }
        catch (GDIPException t) {
            Log.severe(t.getMessage());
        }
    }


    // Draw a text element
    protected void drawInternal(DrawableText text) {
        // Text draws itself back through this processor, carrying the current info.
        text.draw(this, info);
    }


    protected void drawInternal(SourcedImage si, Rectangle2D shape) {
        // Get real image size
        int imageWidth = si.getImage().getWidth(null);
        int imageHeight = si.getImage().getHeight(null);

        try {
            gc.drawImage(si.getImage(),
                    (int)shape.getX(), (int)shape.getY(),
                    (int)shape.getWidth(), (int)shape.getHeight(),
                    imageWidth, imageHeight);
        }
        catch (GDIPException t) {
            Log.severe(t.getMessage());
        }
    }

    public void drawString(String t, float x, float y) {
        try {
            gc.drawString(t, x, y);
        }
        catch (GDIPException t1) {
            Log.severe(t1.getMessage());
        }
    }

    public void rotate(double theta, float x, float y) {
        gc.rotate(theta, x, y);
    }


    public void setPattern(int index, Paint p) {
        patternIndex = index;
        // The paint is reduced to its single main color for pattern drawing.
        patternColor = NamedColor.getMainColor(p);
    }


    public void setPaint(Paint p) {
        gc.setPaint(p);
    }


    public void setStroke(BasicStroke s) {
        gc.setStroke(s);
    }


    public void setFont(Font f) {
        gc.setFont(f);
    }


    public Font getFont() {
        return gc.getFont();
    }


    public Color getColor() {
        Paint p = gc.getPaint();
        // A `Color` paint is mapped through `NamedColor`; any other paint falls back to the
        // graphics object's own color.
        return p instanceof Color ? NamedColor.getMainColor(p) : gc.getColor();
    }

    /**
     * Sets the clipping area in the graphics to the supplied area, unless clipping is ignored.
     *
     * @param s The area to clip to, or null to clear the clip.
     */
    protected void setClip(Area s) {
        if (ignoreClipping)
            return;

        // The base class records the clip before the GDI+ clip is replaced.
        super.setClip(s);

        try {
            // The clip is cleared first, so a null area leaves the graphics unclipped.
            gc.clearClip();
            if (s != null)
                gc.setClip(s);
        }
        catch (GDIPException t) {
            Log.severe(t.getMessage());
        }
    }
}    // EMFProcessor
