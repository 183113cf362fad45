// Replacement for javax.media.jai.RenderedOp of Java Advanced Imaging (not served by Maven Central).
// The result of JAI.create: here the operation has already run and this holds its pixels.
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class RenderedOp extends PlanarImage {

    RenderedOp(ColorModel colorModel, WritableRaster raster) {
        super(colorModel, raster);
    }
}
