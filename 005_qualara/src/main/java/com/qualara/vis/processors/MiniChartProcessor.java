package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.SourcedImage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * This class extends Graphics2DProcessor to render a chart purely for purposes
 * of generating facet images.
 * <p/>
 * While drawing, the bounds of everything drawn for each distinct facet key are
 * collected. When rendering is finished, the part of the image covering each facet
 * is written as a numbered PNG file into the given directory, and passed on to the
 * "hookupToMiniChart" hook point of this class.
 */
public class MiniChartProcessor extends Graphics2DProcessor {

    /**
     * Created before the superclass constructor runs and passed through the private
     * constructor, since no instance field is usable yet.
     */
    private final BufferedImage image;
    private final File directory;
    /**
     * Maps a facet key (the FACET_KEY strings as a List, so equal values match) to the union of
     * the bounds drawn for it.
     */
    final Map facetBounds = new HashMap();
    /**
     * Length of the facet keys accepted so far; only meaningful once facetBounds is non-empty.
     */
    private int knownLength;

    public MiniChartProcessor(File directory, Dimension size) throws VisualizationIOException {
        // TYPE_4BYTE_ABGR keeps an alpha channel, so areas nothing is drawn on stay transparent in
        // the PNGs.
        this(directory, new BufferedImage((int) size.getWidth(), (int) size.getHeight(), BufferedImage.TYPE_4BYTE_ABGR));
    }

    private MiniChartProcessor(File directory, BufferedImage image) throws VisualizationIOException {
        super(makeGraphics(image));
        this.image = image;
        if (!directory.exists()) {
            throw new VisualizationIOException(new FileNotFoundException(directory.getAbsolutePath()));
        }
        if (!directory.isDirectory()) {
            throw new VisualizationIOException(new IOException(directory.getAbsolutePath() + " is not a directory"));
        }

        this.directory = directory;
    }

    public void start(Dimension2D size) {
        // Cleared before the superclass starts so bounds from an earlier render never reach the
        // next finish().
        facetBounds.clear();
        super.start(size);
    }

    private static Graphics2D makeGraphics(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    public void draw(Shape shape) {
        lookForFacetChange(shape);
        super.draw(shape);
    }

    public void fill(Shape shape) {
        lookForFacetChange(shape);
        super.fill(shape);
    }

    public void drawInternal(DrawableText text) {
        // Text uses its logical boundary, so a facet's area covers the whole text box rather than
        // only the glyph outlines.
        lookForFacetChange(text.getBoundary(BoundaryOption.LOGICAL));
        super.drawInternal(text);
    }

    protected void drawInternal(SourcedImage img, Rectangle2D area) {
        lookForFacetChange(area);
        super.drawInternal(img, area);
    }

    public boolean needsInfo() {
        return true;
    }

    public void finish() {
        int i = 0;
        // Files are numbered in HashMap iteration order, so which facet gets which number is not
        // stable between runs.
        for (Iterator it = facetBounds.keySet().iterator(); it.hasNext();) {
            List key = (List) it.next();
            Rectangle2D area = (Rectangle2D) facetBounds.get(key);
            File fileName = new File(directory, Integer.toString(i++) + ".png");
            try {
                ImageIO.write(getSubImage(image, area), "PNG", fileName);
                hookupToMiniChart(key, fileName, area);
            } catch (Exception e) {
                throw new RuntimeException("Error writing facet chart ", e);
            }
        }
        super.finish();
    }

    /**
     * Called once per facet after its PNG is written, with the key values, the file and the pixel
     * bounds used.
     */
    void hookupToMiniChart(List values, File imageFile, Rectangle2D bounds) {
        // Hook for subclasses; does nothing by default
    }

    /**
     * Pads the bounds by one pixel up and left and one pixel in size, then limits it to the image;
     * e.g. bounds (10,20,30,40) give a crop at (9,19) of 31x41.
     */
    private RenderedImage getSubImage(BufferedImage img, Rectangle2D bounds) {
        int realWidth = img.getWidth();
        int realHeight = img.getHeight();
        double x = Math.min(Math.max(0, bounds.getX() - 1), realWidth - 1);
        double y = Math.min(Math.max(0, bounds.getY() - 1), realHeight - 1);
        // The width and height are limited to what is left of the image after x and y.
        double w = Math.max(1, Math.min(realWidth - (int) x, bounds.getWidth() + 1));
        double h = Math.max(1, Math.min(realHeight - (int) y, bounds.getHeight() + 1));
        return img.getSubimage((int) x, (int) y, (int) w, (int) h);
    }

    /**
     * Grows the recorded area of the current item's facet; does nothing unless item info with a
     * facet key is present.
     */
    private void lookForFacetChange(Shape shape) {
        if (info == null) {
            return;
        }
        String[] values = (String[]) info.get(ItemInfo.FACET_KEY);
        // Only track items whose facet key has the same length as the keys already recorded
        if (values == null || (facetBounds.size() > 0 && knownLength != values.length)) {
            return;
        }
        knownLength = values.length;
        List vals = Arrays.asList(values);
        Rectangle2D bounds = shape.getBounds2D();
        Rectangle2D distance = (Rectangle2D) facetBounds.get(vals);
        // The first shape of a facet sets its bounds; later shapes are unioned with them.
        if (distance == null) {
            facetBounds.put(vals, bounds);
        } else {
            facetBounds.put(vals, bounds.createUnion(distance));
        }
    }


}
