// Replacement for com.sun.media.jai.codec.ImageCodec of Java Advanced Imaging (not served by Maven
// Central). Only the members the project calls, handing on to the javax.imageio writers.
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.PlanarImage;

public abstract class ImageCodec {

    private ImageCodec() {
    }

    /**
     * An encoder writing the format named (as javax.imageio names it, e.g. "BMP", "tiff") to
     * stream, with the settings of param (BMPEncodeParam, TIFFEncodeParam or null). The stream
     * is left open.
     */
    public static ImageEncoder createImageEncoder(final String name, final OutputStream stream,
            final ImageEncodeParam param) {
        return new ImageEncoder() {
            public void encode(RenderedImage image) throws IOException {
                Iterator writers = ImageIO.getImageWritersByFormatName(name);
                // An unknown format fails here, when encode is called. JAI's ImageCodec instead
                // returns null from createImageEncoder.
                if (!writers.hasNext()) {
                    throw new IOException("No encoder for " + name);
                }
                ImageWriter writer = (ImageWriter) writers.next();
                ImageWriteParam writeParam = writer.getDefaultWriteParam();
                String compression = compression(image, param);
                if (compression != null) {
                    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setCompressionType(compression);
                }
                if ("bmp".equalsIgnoreCase(name)) {
                    image = withoutAlpha(image);
                }
                ImageOutputStream out = ImageIO.createImageOutputStream(stream);
                try {
                    writer.setOutput(out);
                    writer.write(null, new IIOImage(image, null, null), writeParam);
                } finally {
                    writer.dispose();
                    out.close();
                }
            }
        };
    }

    private static String compression(RenderedImage image, ImageEncodeParam param) {
        if (param instanceof TIFFEncodeParam) {
            return ((TIFFEncodeParam) param).getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS ? "PackBits" : null;
        }
        if (param instanceof BMPEncodeParam) {
            int bits = image.getColorModel().getPixelSize();
            if (((BMPEncodeParam) param).isCompressed() && image.getColorModel() instanceof IndexColorModel
                    && (bits == 4 || bits == 8)) {
                return bits == 8 ? "BI_RLE8" : "BI_RLE4";
            }
            return "BI_RGB";
        }
        return null;
    }

    /** BMP keeps no alpha: the colours are written as they are and the alpha dropped. */
    private static RenderedImage withoutAlpha(RenderedImage image) {
        if (!image.getColorModel().hasAlpha()) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage source = PlanarImage.wrapRenderedImage(image);
        int[] rgb = source.getRGB(0, 0, width, height, null, 0, width);
        BufferedImage opaque = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        opaque.setRGB(0, 0, width, height, rgb, 0, width);
        return opaque;
    }
}
