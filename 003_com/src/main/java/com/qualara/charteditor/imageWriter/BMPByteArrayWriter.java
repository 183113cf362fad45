package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Writes a chart as the bytes of a device independent bitmap, as the clipboard takes it: a BMP
 * without its 14 byte file header.
 */
public class BMPByteArrayWriter extends BaseImageWriter {

    private static final int kFileHeaderSize = 14;

    public boolean write(final Visualization vis, final OutputStream out) throws Exception {
        final ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        // Nothing is written to out when no writer accepts the image.
        if (!writeBitmap(vis, bmp, "bmp", BufferedImage.TYPE_INT_RGB)) {
            return false;
        }
        final byte[] bytes = bmp.toByteArray();
        // Skips the file header: of a 1000 byte file, bytes 14 to 999 (986 bytes) remain.
        out.write(bytes, kFileHeaderSize, bytes.length - kFileHeaderSize);
        return true;
    }
}
