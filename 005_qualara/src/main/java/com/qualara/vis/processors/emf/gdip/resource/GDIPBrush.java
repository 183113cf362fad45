/*
 * Builds a native fill brush from a Java paint: a solid color, a two-point linear gradient, or a
 * radial gradient laid over a given path. Each constructor records the kind it made in brushType,
 * and dispose uses that to call the matching native delete. Colors pass through short-lived
 * GDIPColor objects, which are deleted once the brush has been created.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.util.RadialGradient;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

/**
 * brush for fill shape
 */
public class GDIPBrush extends GDIPResource{

    private static final int TYPE_SOLID = 1;
    private static final int TYPE_LINEAR_GRADIENT = 2;
    private static final int TYPE_PATH_GRADIENT = 3;

    private GDIP gdip = GDIPMgr.getInstance().getGdip();

    /**
     * Holds one of the TYPE_ constants; for any other value dispose calls no native delete and
     * only zeroes the handle.
     */
    private int brushType;

    public GDIPBrush(Paint p) throws GDIPException{
        GDIPMgr.getInstance().checkGDIP();
        if(p instanceof Color){
            GDIPColor color = new GDIPColor((Color)p);
            handle = this.gdip.SolidBrush_new(color.getHandle());
            brushType = TYPE_SOLID;

            color.dispose();
        }else if(p instanceof GradientPaint){
            // The gradient runs from point1 in color1 to point2 in color2, and the coordinates are
            // narrowed to float.
            GradientPaint gradientPaint = (GradientPaint) p;
            Point2D p1 = gradientPaint.getPoint1();
            Point2D p2 = gradientPaint.getPoint2();
            GDIPColor color1 = new GDIPColor(gradientPaint.getColor1());
            GDIPColor color2 = new GDIPColor(gradientPaint.getColor2());

            handle = gdip.LinearGradientBrush_new((float)p1.getX(), (float)p1.getY(),
                    (float)p2.getX(), (float)p2.getY(), color1.getHandle(), color2.getHandle());
            brushType = TYPE_LINEAR_GRADIENT;

            color1.dispose();
            color2.dispose();
        }else {
            // unsupported paint type
            throw new GDIPException("GDIPBrush(Paint p)", 23);
        }
    }

    /**
     * The path must still be live, since its handle is the shape of the native path gradient; the
     * brush is centred on point1 with color1 there and color2 as the surround color.
     */
    public GDIPBrush(RadialGradient paint, GDIPPath path) throws GDIPException {
        GDIPColor color1 = new GDIPColor(paint.getColor1());
        GDIPColor color2 = new GDIPColor(paint.getColor2());
        Point2D p1 = paint.getPoint1();

        handle = gdip.PathGradientBrush_new(path.getHandle());
        gdip.PathGradientBrush_SetCenterPoint(handle, (float)p1.getX(), (float)p1.getY());
        gdip.PathGradientBrush_SetCenterColor(handle, color1.getHandle());
        gdip.PathGradientBrush_SetSurroundColor(handle, color2.getHandle());

        brushType = TYPE_PATH_GRADIENT;

        color1.dispose();
        color2.dispose();
    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;

        if(brushType == TYPE_SOLID){
            gdip.SolidBrush_delete(handle);
        } else if(brushType == TYPE_LINEAR_GRADIENT){
            gdip.LinearGradientBrush_delete(handle);
        } else if(brushType == TYPE_PATH_GRADIENT){
            gdip.PathGradientBrush_delete(handle);
        }

        handle = 0;
    }
}
