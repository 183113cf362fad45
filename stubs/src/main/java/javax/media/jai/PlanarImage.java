// Replacement for javax.media.jai.PlanarImage of Java Advanced Imaging (not served by Maven Central).
// Only the members the project calls: an image held in memory as a java.awt.image.BufferedImage.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class PlanarImage extends BufferedImage {

    PlanarImage(ColorModel colorModel, WritableRaster raster) {
        super(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
    }

    /** Gives the image as a PlanarImage, sharing the pixels of a BufferedImage. */
    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        if (image instanceof PlanarImage) {
            return (PlanarImage) image;
        }
        ColorModel colorModel = image.getColorModel();
        WritableRaster raster;
        if (image instanceof BufferedImage) {
            raster = ((BufferedImage) image).getRaster();
        } else {
            raster = colorModel.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
            raster.setRect(-image.getMinX(), -image.getMinY(), image.getData());
        }
        return new PlanarImage(colorModel, raster);
    }

    public BufferedImage getAsBufferedImage() {
        // Gives this image, sharing its pixels; JAI returns a copy.
        return this;
    }
}
