package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Writes a chart as a Windows bitmap (24 bit).
 */
public class BMPWriter extends BaseImageWriter {

    public boolean write(final Visualization vis, final OutputStream out) throws Exception {
        // BMP is written without alpha, so the chart is flattened onto white first.
        return writeBitmap(vis, out, "bmp", BufferedImage.TYPE_INT_RGB);
    }

    /** A small white image with the error message in red, for a chart that could not be drawn. */
    public static BufferedImage getErrorImage(final String message) {
        final Font font = new Font("Dialog", Font.PLAIN, 12);
        // The 1x1 image only supplies font metrics to size the real image.
        final BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        final FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        // A 10 pixel margin on each side and at least 200 wide: a 150 pixel message gives 200, a
        // 300 pixel one gives 320.
        final int width = Math.max(200, fm.stringWidth(message) + 20);
        final int height = fm.getHeight() + 20;
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.red);
        g.setFont(font);
        // The baseline sits one ascent below a 10 pixel top margin.
        g.drawString(message, 10, 10 + fm.getAscent());
        g.dispose();
        return img;
    }
}
