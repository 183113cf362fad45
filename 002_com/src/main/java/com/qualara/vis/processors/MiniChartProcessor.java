/*
 * Draws the whole chart into one in-memory image and, while drawing, tracks the region covered by
 * each facet, named by the FACET_KEY array in the current item info. Each draw, fill, text or
 * image call first unions its bounds into that facet's entry and then lets the superclass draw it.
 * At finish each facet region is cut from the image, saved as a numbered PNG in the given
 * directory and passed to hookupToMiniChart, before the superclass finishes. start clears the
 * facets, so tracking begins fresh each time the processor is started.
 */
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
 * A Graphics2D which on completion generates a mini chart for each facet.
 */

public class MiniChartProcessor extends Graphics2DProcessor {

    private final File directory;
    /**
     * Created before the superclass constructor runs and passed through the private
     * constructor, since no instance field is usable yet.
     */
    private final BufferedImage image;
    /**
     * Length of the facet arrays being tracked; once any facet is stored, arrays of another length
     * are ignored.
     */
    private int knownLength;
    /**
     * Keys are Lists from Arrays.asList, which compare by content, so two separate arrays naming
     * the same facet share one entry.
     */
    final Map facetBounds = new HashMap();

    public MiniChartProcessor(File directory, Dimension size)
            throws VisualizationIOException {
        this(directory, new BufferedImage((int) size.getWidth(),
                (int) size.getHeight(),
                6));// BufferedImage.TYPE_4BYTE_ABGR
    }

    private MiniChartProcessor(File directory, BufferedImage image)
            throws VisualizationIOException {
        super(makeGraphics(image));
        this.image = image;
        // The directory is checked only after the graphics exist, because the superclass
        // constructor has to run first.
        if (!directory.exists()) {
            throw new VisualizationIOException(
                    new FileNotFoundException(directory.getAbsolutePath()));
        }
        if (!directory.isDirectory()) {
            throw new VisualizationIOException(
                    new IOException(directory.getAbsolutePath() + " is not a directory"));
        }
        this.directory = directory;
    }

    @Override
    public void start(Dimension2D size) {
        facetBounds.clear();
        super.start(size);
    }

    /**
     * Static because it runs as the argument to super, before any instance state exists; the hints
     * ask for antialiased, high-quality rendering.
     */
    private static Graphics2D makeGraphics(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    @Override
    public void draw(Shape s) {
        // Bounds are recorded before drawing, using the info current at this call.
        lookForFacetChange(s);
        super.draw(s);
    }

    @Override
    public void fill(Shape s) {
        lookForFacetChange(s);
        super.fill(s);
    }

    @Override
    public void drawInternal(DrawableText layout) {
        lookForFacetChange(layout.getBoundary(BoundaryOption.LOGICAL));
        super.drawInternal(layout);
    }

    @Override
    protected void drawInternal(SourcedImage image, Rectangle2D bounds) {
        lookForFacetChange(bounds);
        super.drawInternal(image, bounds);
    }

    @Override
    public boolean needsInfo() {
        // Always true, since facet tracking reads FACET_KEY from the item info.
        return true;
    }

    @Override
    public void finish() {
        // Numbering follows the HashMap's iteration order, not drawing order, so 0.png need not be
        // the first facet drawn.
        int facetIndex = 0;
        for (Iterator iterator = facetBounds.keySet().iterator();
             iterator.hasNext(); ) {
            List facet = (List) iterator.next();
            Rectangle2D bounds = (Rectangle2D) facetBounds.get(facet);
            File output = new File(directory,
                    Integer.toString(facetIndex++) + ".png");
            // A failure on any facet is rethrown unchecked, which stops the remaining facets and
            // skips super.finish.
            try {
                ImageIO.write(getSubImage(image, bounds), "PNG", output);
                hookupToMiniChart(facet, output, bounds);
            } catch (Exception e) {
                throw new RuntimeException("Error writing facet chart ", e);
            }
        }
        super.finish();

    }

    //hook for subclasses to tie a written facet image back to its facet; does nothing by default
    void hookupToMiniChart(List facet, File file, Rectangle2D bounds) { }

    private RenderedImage getSubImage(BufferedImage image, Rectangle2D bounds) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Widens the region one pixel left and up. Bounds x=10, y=20, w=30, h=40 give a subimage
        // at 9,19 sized 31 by 41, limited to what is left of the image after its corner.
        int x = (int) Math.min(Math.max(0, bounds.getX() - 1), width - 1);
        int y = (int) Math.min(Math.max(0, bounds.getY() - 1), height - 1);
        // Math.max(1, ...) keeps both sizes at least one pixel, so a facet lying at or past the
        // image edge still gives a valid subimage.
        return image.getSubimage(
                x,
                y,
                (int) Math.max(1, Math.min(width - x, bounds.getWidth() + 1)),
                (int) Math.max(1, Math.min(height - y, bounds.getHeight() + 1)));

    }

    /**
     * Ignores calls without info or facet, and facets whose length differs from the stored one.
     * Bounds are unioned, so a facet drawn as (0,0,10,10) and then as (20,5,10,10) covers
     * (0,0,30,15).
     */
    private void lookForFacetChange(Shape s) {
        if (info == null) {
            return;
        }
        String[] facet =
                (String[]) info.get(ItemInfo.FACET_KEY);
        if (facet == null || (facetBounds.size() > 0 &&
                knownLength != facet.length)) { //a set needs same len
            return;
        }
        // After start empties the map, the next facet may set a new length.
        knownLength = facet.length;
        List facetKey = Arrays.asList(facet);
        Rectangle2D bounds = s.getBounds2D();

        Rectangle2D existing = (Rectangle2D) facetBounds.get(facetKey);
        // The first shape of a facet sets its bounds; later shapes are unioned with them.
        if (existing == null) {
            facetBounds.put(facetKey, bounds);
            return;
        }
        facetBounds.put(facetKey, bounds.createUnion(existing));

    }

}
