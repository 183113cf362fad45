package com.qualara.charteditor.imageWriter;

import com.qualara.charteditor.IImageWriter;
import com.qualara.charteditor.UILocale;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * What the chart image writers share: the rendering hints of the chart editor's images, the
 * drawing of a chart to a bitmap, and the error chart written in place of one that fails.
 */
public abstract class BaseImageWriter implements IImageWriter {

    /** The rendering hints the chart editor draws its charts with (antialiased, best quality). */
    public static Map getRendingHints() {
        // A new map on each call, so a caller can change its copy without touching other charts.
        final Map hints = new HashMap();
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return hints;
    }

    /** Draws the chart as an image of the type (BufferedImage.TYPE_INT_RGB, ...). */
    protected BufferedImage makeImage(final Visualization vis, final int imageType) throws VisualizationException {
        vis.setRenderingHints(getRendingHints());
        final BufferedImage img = vis.makeImage();
        // Already of the wanted type: returned as drawn, with no copy.
        if (img.getType() == imageType) {
            return img;
        }
        final BufferedImage converted = new BufferedImage(img.getWidth(), img.getHeight(), imageType);
        final java.awt.Graphics2D g = converted.createGraphics();
        // A new image starts all zero, black or transparent; filling it white first makes the
        // chart's transparent parts white.
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return converted;
    }

    /** Writes the chart as a bitmap of the format ImageIO knows by the name. */
    protected boolean writeBitmap(final Visualization vis, final OutputStream out, final String format,
            final int imageType) throws IOException, VisualizationException {
        // False when ImageIO has no writer for the format and image type; nothing is written then.
        return ImageIO.write(makeImage(vis, imageType), format, out);
    }

    /** The text shown in the error chart for the exception. */
    protected String getErrorMessage(final Exception e) {
        // E.g. "VEError_java.io.IOException". The label counts as missing when the lookup returns
        // the key unchanged; then the message, or toString when the message is null, is shown.
        final String key = "VEError_" + e.getClass().getName();
        final String label = UILocale.getLabel(key);
        if (!label.equals(key)) {
            return label;
        }
        return (e.getMessage() != null) ? e.getMessage() : e.toString();
    }

    /** The chart that shows an error, from its VizML. */
    protected VisualizationSpecification getVisSpecificationForErrorMessage(final String vizml)
            throws VisualizationException {
        return new VisualizationSpecification(new ByteArrayInputStream(vizml.getBytes()));
    }
}
