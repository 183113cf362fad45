package com.qualara.vis.util;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;

import sun.awt.image.IntegerComponentRaster;

/**
 * Paint context for a radial gradient that blends from color1 at the center
 * to color2 at the rim, rendered into a 32-bit ARGB DirectColorModel.
 */
class RadialGradientPaintContext implements PaintContext {
    private final double x1, y1;

    private final double scaleX;
    private final double scaleY;

    private final Color color1, color2;

    private static final ColorModel colorModel = ColorModel.getRGBdefault();

    RadialGradientPaintContext(float cx, float cy,
                               Color color1,
                               float fx, float fy,
                               Color color2,
                               float radius, AffineTransform t) {
        this.color1 = color1;
        this.color2 = color2;

        // Unit vectors mapped back from device space into user space
        Point2D xvec = new Point2D.Double(1, 0);
        Point2D yvec = new Point2D.Double(0, 1);
        try {
            AffineTransform inverse = t.createInverse();
            inverse.deltaTransform(xvec, xvec);
            inverse.deltaTransform(yvec, yvec);
        } catch (NoninvertibleTransformException ex) {
            // A singular transform zeroes both vectors, so later scales are zero and the whole
            // area takes color1.
            xvec.setLocation(0, 0);
            yvec.setLocation(0, 0);
        }

        // The gradient radius is radius * distance between the two points
        double udx = (cx - fx);
        double udy = (cy - fy);
        // Squared rim length in user space, so only its square root is ever needed; a zero
        // center-to-focus distance makes it degenerate too.
        double ulenSq = radius*radius * (udx*udx + udy*udy);
        if (ulenSq <= .000001) {
            // Degenerate radius: every pixel gets the inner color
            this.scaleX = 0;
            this.scaleY = 0;
        } else {
            double dx2 = xvec.distanceSq(0, 0);
            double dy2 = yvec.distanceSq(0, 0);
            // Scale device-space distances so that the rim lies at 1.0
            this.scaleX = Math.sqrt(dx2 / ulenSq);
            this.scaleY = Math.sqrt(dy2 / ulenSq);
        }

        // Center of the gradient in device space
        Point2D dp1 = t.transform(new Point2D.Double(cx, cy), null);
        this.x1 = dp1.getX();
        this.y1 = dp1.getY();
    }

    /**
     * Release the resources allocated for the operation.
     */
    public void dispose() {}

    /**
     * Return the ColorModel of the output.
     */
    public ColorModel getColorModel() {
        return colorModel;
    }

    /**
     * Return a Raster containing the colors generated for the graphics
     * operation.
     * @param x,y,w,h The area in device space for which colors are
     * generated.
     */
    public Raster getRaster(int x, int y, int w, int h) {
        IntegerComponentRaster raster =
            (IntegerComponentRaster) colorModel.createCompatibleWritableRaster(w, h);
        int off = raster.getDataOffset(0);
        // The scanline stride may exceed w, so this gap is skipped after each row to keep at
        // pointing at the next row's first pixel.
        int adjust = raster.getScanlineStride() - w;
        int[] pixels = raster.getDataStorage();

        int rgb1 = color1.getRGB();
        int rgb2 = color2.getRGB();
        int a1 = (rgb1 >> 24) & 0xff;
        int r1 = (rgb1 >> 16) & 0xff;
        int g1 = (rgb1 >> 8) & 0xff;
        int b1 = (rgb1 >> 0) & 0xff;
        int da = ((rgb2 >> 24) & 0xff) - a1;
        int dr = ((rgb2 >> 16) & 0xff) - r1;
        int dg = ((rgb2 >> 8) & 0xff) - g1;
        int db = ((rgb2 >> 0) & 0xff) - b1;

        for (int i, j = 0, at = off; j < h; j++) {
            for (i = 0; i < w; i++, at++) {
                // Squared device offsets are scaled per axis so the rim maps to 1.0; with both
                // scales zero every pixel gets rel 0 and the inner color.
                double d2 = (x+i - x1)*(x+i - x1) * scaleX*scaleX
                    + (y+j - y1)*(y+j - y1) * scaleY*scaleY;
                double rel = Math.sqrt(d2);
                if (rel < 1.0) {
                    // Alpha is packed into the top byte, which the 32-bit color model reads as
                    // the alpha channel. At rel 0.5 with r1 0 and r2 200, red is 100.
                    pixels[at] = ((int) (a1 + da * rel) << 24 |
                                  (int) (r1 + dr * rel) << 16 |
                                  (int) (g1 + dg * rel) <<  8 |
                                  (int) (b1 + db * rel));
                } else {
                    // outside the rim, use the outer color
                    pixels[at] = rgb2;
                }
            }
            at += adjust;
        }
        return raster;
    }
}
