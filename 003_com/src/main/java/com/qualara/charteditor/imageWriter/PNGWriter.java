/*
 * Writes a chart as PNG through the shared bitmap path with an ARGB image, keeping the alpha
 * channel, and returns the ImageIO result.
 */
package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Writes a chart as a PNG image.
 */
public class PNGWriter extends BaseImageWriter {

    public boolean write(final Visualization vis, final OutputStream out) throws Exception {
        return writeBitmap(vis, out, "png", BufferedImage.TYPE_INT_ARGB);
    }
}
