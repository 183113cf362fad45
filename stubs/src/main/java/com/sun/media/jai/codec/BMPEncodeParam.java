// Replacement for com.sun.media.jai.codec.BMPEncodeParam of Java Advanced Imaging (not served by
// Maven Central). Only the members the project calls.
package com.sun.media.jai.codec;

public class BMPEncodeParam implements ImageEncodeParam {

    private int version = 1;
    private boolean compressed;

    /**
     * The header version. javax.imageio writes the Windows version 3 header, the one the callers
     * ask for with 1.
     */
    public void setVersion(int version) {
        // Unlike JAI, which throws for an unknown version, this stub keeps any number, and the
        // encoder never reads it.
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /** Run-length compression, which BMP allows for 4- and 8-bit indexed images only. */
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
