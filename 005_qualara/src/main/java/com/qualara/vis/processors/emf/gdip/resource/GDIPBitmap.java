/*
 * Copies an AWT image's pixels into an int array of packed ARGB values and passes it to the native
 * layer as a w-by-h bitmap, whose handle dispose later deletes.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.util.Log;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

import sun.awt.image.ToolkitImage;

/**
 * image bitmap
 */
public class GDIPBitmap extends GDIPResource {

    private GDIP gdip = GDIPMgr.getInstance().getGdip();

    public GDIPBitmap(Image image, int w, int h) throws GDIPException {
        // One int per pixel, row after row with a stride of w, so a 10x4 request fills 40 entries.
        int[] data = new int[w * h];
        if (null != image && image instanceof BufferedImage) {
            ((BufferedImage) image).getRGB(0, 0, w, h, data, 0, w);
        } else if (null != image && image instanceof ToolkitImage) {
            ((ToolkitImage) image).getBufferedImage().getRGB(0, 0, w, h, data, 0, w);
        } else {
            // Other image types are read through a PixelGrabber, which waits up to 500 ms for the
            // pixels.
            PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, data, 0, w);
            try {
                pg.grabPixels(500);
            } catch (InterruptedException e) {
                Log.severe(e.getMessage());
                // Returning here leaves handle at 0, so the object reports itself disposed and
                // dispose does nothing.
                return;
            }
            if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                Log.severe("image fetch aborted or errored");
                return;
            }
        }

        handle = gdip.Bitmap_new(w, h, data);
    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;

        gdip.Bitmap_delete(handle);
        handle = 0;
    }

}
