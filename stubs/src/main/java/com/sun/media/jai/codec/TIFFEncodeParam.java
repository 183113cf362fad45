// Replacement for com.sun.media.jai.codec.TIFFEncodeParam of Java Advanced Imaging (not served by
// Maven Central). Only the members the project calls; the values are those of the TIFF
// Compression tag.
package com.sun.media.jai.codec;

public class TIFFEncodeParam implements ImageEncodeParam {

    public static final int COMPRESSION_NONE = 1;
    public static final int COMPRESSION_PACKBITS = 32773;

    private int compression = COMPRESSION_NONE;

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getCompression() {
        return compression;
    }
}
