/*
 * Creates a native brush from a Java paint. A Color becomes a solid brush, a GradientPaint becomes
 * a linear gradient brush between its two points, and a RadialGradient together with an existing
 * native path becomes a path gradient brush centered on the gradient's first point. The temporary
 * native colors built for each case are disposed as soon as the brush holds their values.
 * brushType records which kind was made so that dispose calls the matching native delete.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.RadialGradient;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

/**
 * This class encapsulates the Brush concept in GDI+
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class GDIPBrush extends GDIPResource{
    private static final int TYPE_SOLID = 1;
    private static final int TYPE_LINEAR_GRADIENT = 2;
    private static final int TYPE_PATH_GRADIENT = 3;
    /**
     * Chooses which of the three native delete calls dispose makes; it must match the constructor
     * that created handle.
     */
    private int brushType;
    private GDIP gdip;

    /**
     * Any paint other than Color or GradientPaint throws GDIPException with Unsupported, which is
     * why GDIPGraphics.fill routes a RadialGradient to the path constructor instead.
     */
    public GDIPBrush(Paint p) throws GDIPException{
        gdip = GDIPMgr.getInstance().getGdip();
        GDIPMgr.getInstance().checkGDIP();
        if (p instanceof Color){
            GDIPColor c = new GDIPColor((Color) p);
            handle = gdip.SolidBrush_new(c.getHandle());
            brushType = TYPE_SOLID;
            c.dispose();
        }
        else if(p instanceof GradientPaint){
            GradientPaint temp = (GradientPaint)p;
            Point2D p1 = temp.getPoint1();
            Point2D p2 = temp.getPoint2();
            GDIPColor c1 = new GDIPColor(temp.getColor1());
            GDIPColor c2 = new GDIPColor(temp.getColor2());
            // Point coordinates are narrowed from double to float for the native call.
            handle = gdip.LinearGradientBrush_new((float)p1.getX(), (float)p1.getY(), (float)p2.getX(), (float)p2.getY(), c1.getHandle(), c2.getHandle());
            brushType = TYPE_LINEAR_GRADIENT;
            c1.dispose();
            c2.dispose();
        }
        else
            throw new GDIPException("GDIPBrush(Paint p)", GDIPException.Unsupported);
    }

    /**
     * The path must already exist as a native object; color1 is set at the center point and color2
     * as the surrounding color at the path's outline.
     */
    public GDIPBrush(RadialGradient rp, GDIPPath path) throws GDIPException{
        gdip = GDIPMgr.getInstance().getGdip();
        GDIPColor inColor = new GDIPColor(rp.getColor1());
        GDIPColor outColor = new GDIPColor(rp.getColor2());
        Point2D p = rp.getPoint1();
        handle = gdip.PathGradientBrush_new(path.getHandle());
        gdip.PathGradientBrush_SetCenterPoint(handle, (float)p.getX(), (float)p.getY());
        gdip.PathGradientBrush_SetCenterColor(handle, inColor.getHandle());
        gdip.PathGradientBrush_SetSurroundColor(handle, outColor.getHandle());
        brushType = TYPE_PATH_GRADIENT;
        inColor.dispose();
        outColor.dispose();
    }

    @Override
    public void dispose(){
        if(isDisposed())
            return;
        // A brushType matching none of the three constants deletes nothing, but handle is still
        // zeroed below.
        if(brushType == TYPE_SOLID)
            gdip.SolidBrush_delete(handle);
        else if(brushType == TYPE_LINEAR_GRADIENT)
            gdip.LinearGradientBrush_delete(handle);
        else if(brushType == TYPE_PATH_GRADIENT)
            gdip.PathGradientBrush_delete(handle);
        handle = 0;
    }
}
