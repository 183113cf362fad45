// Replacement for javax.media.jai.JAI of Java Advanced Imaging (not served by Maven Central).
// Only the operations the project calls, run at once on java.awt images:
// "Xor", "Threshold", "scale" and "encode" (which hands on to javax.imageio through ImageCodec).
package javax.media.jai;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class JAI {

    private JAI() {
    }

    /**
     * Runs "Xor" (sources: two images of the same layout), "Threshold" (source: one image;
     * parameters: double[] low, double[] high, double[] constants) or "scale" (source: one image;
     * a ParameterBlockJAI with xScale, yScale, xTrans, yTrans and interpolation).
     */
    public static RenderedOp create(String operationName, ParameterBlock block) {
        if ("xor".equalsIgnoreCase(operationName)) {
            return xor(block.getRenderedSource(0), block.getRenderedSource(1));
        }
        if ("threshold".equalsIgnoreCase(operationName)) {
            return threshold(block.getRenderedSource(0), (double[]) block.getObjectParameter(0),
                    (double[]) block.getObjectParameter(1), (double[]) block.getObjectParameter(2));
        }
        // Only a ParameterBlockJAI with named parameters reaches scale here; a plain
        // ParameterBlock falls through to the IllegalArgumentException below, unlike JAI, which
        // reads scale's parameters by position.
        if ("scale".equalsIgnoreCase(operationName) && block instanceof ParameterBlockJAI) {
            return scale(block.getRenderedSource(0), (ParameterBlockJAI) block);
        }
        throw new IllegalArgumentException("Unsupported operation " + operationName);
    }

    /** Runs "encode": writes source to param1 (an OutputStream) in format param2 with the settings param3. */
    public static RenderedOp create(String operationName, RenderedImage source, Object param1, Object param2,
            Object param3) {
        if (!"encode".equalsIgnoreCase(operationName)) {
            throw new IllegalArgumentException("Unsupported operation " + operationName);
        }
        try {
            ImageCodec.createImageEncoder((String) param2, (OutputStream) param1, (ImageEncodeParam) param3).encode(source);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PlanarImage image = PlanarImage.wrapRenderedImage(source);
        return new RenderedOp(image.getColorModel(), image.getRaster());
    }

    private static RenderedOp xor(RenderedImage first, RenderedImage second) {
        Raster a = first.getData();
        Raster b = second.getData();
        if (a.getNumBands() != b.getNumBands()) {
            throw new IllegalArgumentException("Xor needs images with the same number of bands");
        }
        int width = Math.min(a.getWidth(), b.getWidth());
        int height = Math.min(a.getHeight(), b.getHeight());
        WritableRaster result = a.createCompatibleWritableRaster(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int band = 0; band < a.getNumBands(); band++) {
                    result.setSample(x, y, band, a.getSample(a.getMinX() + x, a.getMinY() + y, band)
                            ^ b.getSample(b.getMinX() + x, b.getMinY() + y, band));
                }
            }
        }
        return new RenderedOp(first.getColorModel(), result);
    }

    /**
     * Sets each sample of a band that lies within [low, high] to that band's constant. An array
     * shorter than the number of bands gives its first entry to every band.
     */
    private static RenderedOp threshold(RenderedImage source, double[] low, double[] high, double[] constants) {
        Raster data = source.getData();
        WritableRaster result = data.createCompatibleWritableRaster(data.getWidth(), data.getHeight());
        result.setRect(-data.getMinX(), -data.getMinY(), data);
        int bands = result.getNumBands();
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                for (int band = 0; band < bands; band++) {
                    double value = result.getSampleDouble(x, y, band);
                    if (value >= entry(low, band, bands) && value <= entry(high, band, bands)) {
                        result.setSample(x, y, band, entry(constants, band, bands));
                    }
                }
            }
        }
        return new RenderedOp(source.getColorModel(), result);
    }

    private static double entry(double[] values, int band, int bands) {
        return values.length < bands ? values[0] : values[band];
    }

    private static RenderedOp scale(RenderedImage source, ParameterBlockJAI block) {
        float xScale = ((Number) block.getNamedParameter("xScale")).floatValue();
        float yScale = ((Number) block.getNamedParameter("yScale")).floatValue();
        Number xTrans = (Number) block.getNamedParameter("xTrans");
        Number yTrans = (Number) block.getNamedParameter("yTrans");
        Interpolation interpolation = (Interpolation) block.getNamedParameter("interpolation");

        PlanarImage image = PlanarImage.wrapRenderedImage(source);
        int width = Math.max(1, Math.round(image.getWidth() * xScale));
        int height = Math.max(1, Math.round(image.getHeight() * yScale));
        WritableRaster raster = image.getColorModel().createCompatibleWritableRaster(width, height);
        BufferedImage result = new BufferedImage(image.getColorModel(), raster, image.isAlphaPremultiplied(), null);
        Graphics2D g = result.createGraphics();
        try {
            if (interpolation != null) {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation.getRenderingHint());
            }
            // The translation moves the picture inside a raster whose origin stays at 0,0, so a
            // non-zero xTrans or yTrans crops pixels or leaves them empty, whereas JAI keeps every
            // pixel and shifts the bounds of the result instead.
            AffineTransform transform = AffineTransform.getTranslateInstance(
                    xTrans == null ? 0 : xTrans.doubleValue(), yTrans == null ? 0 : yTrans.doubleValue());
            transform.scale(xScale, yScale);
            g.drawImage(image, transform, null);
        } finally {
            g.dispose();
        }
        return new RenderedOp(result.getColorModel(), result.getRaster());
    }
}
