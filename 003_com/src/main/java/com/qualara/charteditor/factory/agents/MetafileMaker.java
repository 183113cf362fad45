package com.qualara.charteditor.factory.agents;

import java.io.IOException;

/**
 * Puts an enhanced metafile on the Windows clipboard. The clipboard call belongs to the host
 * program's native library "vizedit", which is not part of this project; without it the call
 * fails with an IOException.
 */
public class MetafileMaker {

    private static native void putEnhMetafile(byte[] bytes, boolean emptyClipboard);

    /**
     * @param bytes           the metafile
     * @param emptyClipboard  empty the clipboard first
     */
    public void putEnhMetafileOnClipboard(final byte[] bytes, final boolean emptyClipboard) throws IOException {
        try {
            // Loading an already loaded library does nothing. A missing library and a missing
            // native method both surface as UnsatisfiedLinkError, turned into the IOException
            // below.
            System.loadLibrary("vizedit");
            putEnhMetafile(bytes, emptyClipboard);
        } catch (final UnsatisfiedLinkError e) {
            throw new IOException("The host program's clipboard is not available: " + e.getMessage());
        }
    }
}
