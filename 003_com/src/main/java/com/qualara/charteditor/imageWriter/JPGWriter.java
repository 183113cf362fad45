/*
 * Writes a chart as JPG through the shared bitmap path with an RGB image and no alpha, so any
 * conversion paints white behind the chart.
 */
package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Writes a chart as a JPG image.
 */
public class JPGWriter extends BaseImageWriter {

    public boolean write(final Visualization vis, final OutputStream out) throws Exception {
        return writeBitmap(vis, out, "jpg", BufferedImage.TYPE_INT_RGB);
    }
}
