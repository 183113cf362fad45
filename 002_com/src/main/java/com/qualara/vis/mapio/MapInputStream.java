package com.qualara.vis.mapio;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class MapInputStream.
 */
@Copyright("\r\n" + //
        "\r\n" + //
        "Licensed Materials - Property of Northwind\r\n" + //
        "\r\n" + //
        "Northwind Products: Visualization Designer\r\n" + //
        "\r\n" + //
        "© Copyright Northwind Corp. 2011\r\n" + //
        "\r\n" + //
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + //
        "Schedule Contract with Northwind Corp.\r\n" + //
        "\r\n")
@NotThreadSafe
public class MapInputStream extends DataInputStream {

    /**
     * The Constant NO_DATA.
     */
    // NO_DATA indicates no data for a string, read back as null.
    public static final String NO_DATA = "_nO_dAtA_";

    /**
     * The Constant MAPLAYER.
     */
    public static final String MAPLAYER = "_map__layer_";

    /**
     * The Constant SIZEOF_FLOAT.
     */
    public static final int SIZEOF_FLOAT = 4;

    /**
     * Instantiates a new map input stream.
     * 
     * @param inputStream
     *            the input stream
     */
    public MapInputStream(InputStream inputStream) {
        // Each read method here has a matching skip method that consumes exactly the same bytes
        // without building objects.
        super(inputStream);
    }

    /**
     * Read float rectangle.
     * 
     * @return the float rectangle
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public Rectangle2D.Float readFloatRectangle() throws IOException {

        float x1 = readFloat();
        float y1 = readFloat();
        float x2 = readFloat();
        float y2 = readFloat();

        // The four floats are passed in stream order to Rectangle2D.Float, which takes the third
        // and fourth as width and height.
        return new Rectangle2D.Float(x1, y1, x2, y2);
    }

    /**
     * Skip float rectangle.
     * 
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public void skipFloatRectangle() throws IOException {
        // This is 4 floats of 4 bytes, i.e. 16 bytes. skipBytes can skip fewer near end of stream,
        // and the count it returns is not checked here.
        this.skipBytes(4 * SIZEOF_FLOAT);
    }

    /**
     * Read float point.
     * 
     * @return the float point
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public Point2D.Float readFloatPoint() throws IOException {
        // Java evaluates arguments left to right, so the first float read becomes x and the second
        // becomes y.
        return new Point2D.Float(readFloat(), readFloat());
    }

    /**
     * Skip float point.
     * 
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public void skipFloatPoint() throws IOException {
        // This is 2 floats of 4 bytes, i.e. 8 bytes.
        this.skipBytes(2 * SIZEOF_FLOAT);
    }

    /**
     * Read string.
     * 
     * @return the string
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public String readString() throws IOException {

        String s = super.readUTF();
        // The marker stands for a null string. Any stored text equal to the marker also reads back
        // as null.
        if (NO_DATA.equals(s))
            return null;

        return s;
    }

    /**
     * Skip string.
     * 
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public void skipString() throws IOException {

        // readUTF data is a 2-byte unsigned length followed by that many bytes. For example,
        // length 5 consumes 7 bytes in all, without decoding.
        int len = readUnsignedShort();
        this.skipBytes(len);
    }

    /**
     * Read string array.
     * 
     * @return the string[]
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public String[] readStringArray() throws IOException {

        int len = readInt();
        // A count of zero or less yields an empty array, never null. Elements may still be null
        // through readString.
        if (len < 1)
            return new String[0];

        String[] stra = new String[len];
        for (int i = 0; i < len; i++) {
            stra[i] = readString();
        }

        return stra;
    }

    /**
     * Reads a preview image byte array from the stream. Remember that image bytes has to be
     * read using Header.makePreviewImage() to return the native BufferedImage
     * 
     * @return the image bytes, or null if there is no preview image
     * @throws IOException Signals that an I O exception has occurred.
     */
    public byte[] readPreviewImage() throws IOException {

        int length = readInt();
        // indicate there is no preview image
        if (length < 1) {
            // A length of zero or less means no preview image.
            return null;
        }
        
        byte[] image = new byte[length];
        // readFully blocks until all bytes arrive, or throws EOFException if the stream ends
        // first.
        readFully(image, 0, length);
        
        return image;
    }

    /**
     * Skip string array.
     * 
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    public void skipStringArray() throws IOException {

        int len = readInt();
        if (len < 1)
            return;

        for (int i = 0; i < len; i++) {
            // Each string is decoded rather than skipped by length, but the bytes consumed match
            // readStringArray.
            readUTF();

        }

        return;
    }

}
