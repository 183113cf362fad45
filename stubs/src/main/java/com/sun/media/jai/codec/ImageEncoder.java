// Replacement for com.sun.media.jai.codec.ImageEncoder of Java Advanced Imaging (not served by
// Maven Central): writes an image to the stream it was made for (see ImageCodec).
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageEncoder {

    void encode(RenderedImage image) throws IOException;
}
