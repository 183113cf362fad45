/*
 * Copies the pixels of an AWT image into an int ARGB array and hands them to the native side to
 * create a bitmap, whose handle is kept in the inherited handle field until dispose deletes it. A
 * BufferedImage is read directly with getRGB, and any other image goes through PixelGrabber.
 * GDIPGraphics.drawImage creates one of these per call and disposes it right after drawing, so a
 * bitmap never outlives a single draw.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

/**
 * This class represents a gdip bitmap.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class GDIPBitmap extends GDIPResource{
    private GDIP gdip;

    public GDIPBitmap(java.awt.Image img, int width, int height) throws GDIPException{
        gdip = GDIPMgr.getInstance().getGdip();
        // Row-major buffer whose scanline stride equals width, so a 100 x 50 image needs 5000
        // ints.
        int pixels[] = new int[width * height];

        if(img != null && img instanceof BufferedImage){
                ((BufferedImage)img).getRGB(0, 0, width, height, pixels, 0, width);
        }
        else{
            PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
            try{
                pg.grabPixels(500); // wait up to 500 ms
            }
            catch (InterruptedException e){
                Log.severe(e.getMessage());
                // On interruption the constructor returns without calling Bitmap_new, so handle is
                // not assigned by this constructor.
                return;
            }
            if((pg.getStatus() & ImageObserver.ABORT) != 0){
                Log.severe("image fetch aborted or errored");
                // Any ABORT bit in the status ends construction the same way, with no native
                // bitmap created.
                return;
            }
        }

        handle = gdip.Bitmap_new(width, height, pixels);
    }

    @Override
    public void dispose(){
        // Returns early once isDisposed reports true, so the native delete runs at most once
        // before handle is zeroed.
        if(isDisposed())
            return;
        gdip.Bitmap_delete(handle);
        handle = 0;
    }
}
