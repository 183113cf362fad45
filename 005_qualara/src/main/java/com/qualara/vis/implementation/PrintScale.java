package com.qualara.vis.implementation;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * This class represents the calculations necessary for setting the print scale for printing a graphic to paged print
 * or an image.
 */
class PrintScale {
    // constructor parameters
    private double scale;
    private PageFormat pageFormat;

    /**
     * Constructor
     * 
     * @param useFitWidth
     * @param useFitHeight
     * @param pageFormat
     * @param visualizationImplementation
     * @param scale
     * @param headerHeight
     * @throws VisualizationException
     */
    PrintScale(boolean useFitWidth, boolean useFitHeight, PageFormat pageFormat,
            VisualizationImplementation visualizationImplementation, float scale,
            int headerHeight) throws VisualizationException {
        this.pageFormat = pageFormat;

        this.scale = scale;

        if (useFitWidth) {
            // scale so that the whole width of the Visualization fits on one page
            int printWidth = visualizationImplementation.getOutputWidth();
            // The 0.5 keeps rounding from pushing the content past the imageable edge. A fit never
            // enlarges past the requested scale, because of Math.min.
            this.scale = Math.min(this.scale, (pageFormat.getImageableWidth() - 0.5)
                    / printWidth);

            // and if both width and height are fit, set the scale so the whole
            // Visualization fits on a page, no bigger than what is needed for the
            // width and the requested scale
            if (useFitHeight) {
                int printHeight = visualizationImplementation.getOutputHeight();
                // The header height is taken from the available height, so the page header and the
                // visualization share one page.
                this.scale = Math.min(this.scale, (pageFormat.getImageableHeight()
                        - headerHeight - 0.5)
                        / printHeight);
            }
        }
        else if (useFitHeight) {
            // scale so that the whole height of the Visualization fits on one page
            int printHeight = visualizationImplementation.getOutputHeight();
            this.scale = Math.min(this.scale, (pageFormat.getImageableHeight()
                    - headerHeight - 0.5)
                    / printHeight);
        }
    }

    int getScaledImageableWidth() {
        // This is the page size in unscaled visualization units, rounded up so the content covers
        // the whole page. For example, 500 at scale 0.5 gives 1000.
        return (int) Math.ceil(pageFormat.getImageableWidth() / scale);
    }

    int getScaledImageableHeight() {
        return (int) Math.ceil(pageFormat.getImageableHeight() / scale);
    }

    void scaleForDrawing(Graphics2D g) {

        // translate to the left and vertical top of the imageable area of the page
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        // scale the Graphics2D
        g.scale(scale, scale);
    }

    void scaleForDrawing(Graphics2DProcessor g) {

        // translate the clip to the imageable origin (before scaling)
        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();
        // The clip is moved into the imageable origin's frame and then divided by the scale, so
        // that it matches the Graphics2D after its own translate and scale.
        g.translateClip(-x, -y);

        // scale the clip
        g.scaleClip(1 / scale, 1 / scale);

        // translate to the original (x, y) before scaling (still using the Graphics2D of this Graphics2DProcessor)
        Graphics2D g2d = g.getGraphics();
        g2d.translate(x, y);
        g2d.scale(scale, scale);
    }

    void unscaleForDrawing(Graphics2DProcessor g) {

        // un-scale the clip
        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();
        // This reverses scaleForDrawing in the opposite order, scale then translate, so the clip
        // and transform return exactly to where they started.
        g.scaleClip(scale, scale);

        // un-translate the clip from the imageable origin (after un-scaling)
        g.translateClip(x, y);

        // un-translate back to the (x, y) before scaling (still using the Graphics2D of this Graphics2DProcessor)
        Graphics2D g2d = g.getGraphics();
        g2d.scale(1 / scale, 1 / scale);
        g2d.translate(-x, -y);
    }

    void unscaleForDrawing(Graphics2D g) {

        // un-scale the Graphics2D
        g.scale(1 / scale, 1 / scale);

        // un-translate from the left and vertical top of the imageable area of the page
        g.translate(-pageFormat.getImageableX(), -pageFormat.getImageableY());
    }

    Dimension getUnscaledSize(Dimension size) {
        // This multiplies by the scale and rounds down. For example, 1000 at scale 0.5 gives 500.
        return new Dimension((int) Math.floor(size.width * scale),
                (int) Math.floor(size.height * scale));
    }
}
