/*
 * Packs an AWT color into a 32-bit ARGB int and creates a native color from it, keeping the handle
 * until dispose deletes it. GDIPBrush builds these only briefly and disposes them as soon as the
 * brush is set up.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.util.Copyright;

/**
 * This class encapsulates the Color concept in GDI+.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class GDIPColor extends GDIPResource{
    private GDIP gdip;

    public GDIPColor(java.awt.Color color) throws GDIPException{
        gdip = GDIPMgr.getInstance().getGdip();
        GDIPMgr.getInstance().checkGDIP();
        int colorRef = getColorRef(color);

        handle = gdip.Color_new(colorRef);
    }

    private int getColorRef(java.awt.Color colorRef){
        // Example: opaque red, with alpha 255, red 255, green 0 and blue 0, packs to 0xFFFF0000;
        // alpha shifted into the top byte makes the int negative, which the bit pattern allows.
        int argb = ((colorRef.getAlpha() << 24) & 0xFF000000) | // Alpha (0-255)
                ((colorRef.getRed() << 16) & 0x00FF0000) | // Red (0-255)
                ((colorRef.getGreen() << 8) & 0x0000FF00) | // Green (0-255)
                (colorRef.getBlue() & 0x000000FF);          // Blue (0-255)
        return argb;
    }

    @Override
    public void dispose(){
        if(isDisposed())
            return;
        gdip.Color_delete(handle);
        handle = 0;
    }
}
