/*
 * Packs a java.awt.Color into one 32-bit ARGB int and creates a native color from it, which
 * dispose deletes.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;

import java.awt.Color;

/**
 * color for draw or fill
 */
public class GDIPColor extends GDIPResource{

    private GDIP gdip = GDIPMgr.getInstance().getGdip();

    public GDIPColor(Color color) throws GDIPException{
        GDIPMgr.getInstance().checkGDIP();
        int colorIntVal = getColorRef(color);
        handle = this.gdip.Color_new(colorIntVal);
    }

    private int getColorRef(Color color) {
        // Alpha goes in bits 24-31, then red, green and blue, so opaque-half red (alpha 128)
        // becomes 0x80FF0000.
        return ((color.getAlpha() << 24) & 0xFF000000) |
                ((color.getRed() << 16) & 0x00FF0000) |
                ((color.getGreen() << 8) & 0x0000FF00) |
                (color.getBlue() & 0x000000FF);

    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;

        gdip.Color_delete(handle);
        handle = 0;
    }
}
