package com.qualara.charteditor.factory.agents;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Puts a bitmap, given as the bytes of a device independent bitmap (a BMP without its file
 * header), on the system clipboard as an image.
 */
public class BitmapMaker {

    /**
     * The BMP file header is 14 bytes: "BM", the file size, 4 reserved bytes, and the offset of
     * the pixels.
     */
    private static final int kFileHeaderSize = 14;

    /**
     * @param dib             the bitmap
     * @param emptyClipboard  replace what the clipboard holds (an image always does)
     */
    public void putBitmapOnClipboard(final byte[] dib, final boolean emptyClipboard) throws IOException {
        // A DIB starts with its header size as a little-endian int. A DIB shorter than 4 bytes
        // throws.
        final int headerSize = ByteBuffer.wrap(dib, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        final ByteBuffer bmp = ByteBuffer.allocate(kFileHeaderSize + dib.length).order(ByteOrder.LITTLE_ENDIAN);
        // The pixel offset is counted from the file start, so the file header's 14 bytes are added
        // to the offset within the DIB.
        bmp.put((byte) 'B').put((byte) 'M').putInt(kFileHeaderSize + dib.length).putInt(0)
                .putInt(kFileHeaderSize + pixelDataOffset(dib, headerSize)).put(dib);
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(bmp.array()));
        // ImageIO returns null when no reader accepts the bytes.
        if (image == null) {
            throw new IOException("Not a bitmap");
        }
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new ImageSelection(image), null);
    }

    /** Offset of the pixels from the start of the DIB: header, then masks, then color table. */
    private static int pixelDataOffset(final byte[] dib, final int headerSize) {
        final ByteBuffer b = ByteBuffer.wrap(dib).order(ByteOrder.LITTLE_ENDIAN);
        // A 12-byte core header keeps the bit count at byte 10, and its color table has 3-byte
        // entries. At 8 bits that is 12 + 3 × 256 = 780.
        if (headerSize == 12) {
            final int bits = b.getShort(10);
            return headerSize + (bits >= 1 && bits <= 8 ? 3 * (1 << bits) : 0);
        }
        // Larger headers keep the bit count at 14, the compression at 16 and the colors used at
        // 32. Zero colors at 8 bits or fewer means a full table: 4 bits gives 16 entries of 4
        // bytes, or 64 bytes.
        final int bits = b.getShort(14);
        final int compression = b.getInt(16);
        int colors = b.getInt(32);
        if (colors == 0 && bits >= 1 && bits <= 8) {
            colors = 1 << bits;
        }
        int masks = 0;
        // With a 40-byte header, bit-field compression (3) puts three 4-byte masks after the
        // header and 6 puts four. Larger headers hold their masks inside.
        if (headerSize == 40 && compression == 3) {
            masks = 12;
        } else if (headerSize == 40 && compression == 6) {
            masks = 16;
        }
        return headerSize + masks + 4 * colors;
    }

    /** An image on the clipboard. */
    private static class ImageSelection implements Transferable {

        private final Image mImage;

        ImageSelection(final Image image) {
            mImage = image;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { DataFlavor.imageFlavor };
        }

        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            // Only the image flavor is offered.
            return DataFlavor.imageFlavor.equals(flavor);
        }

        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return mImage;
        }
    }
}
