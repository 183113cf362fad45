/*
 * Builds a native pen from a BasicStroke and a Color, copying the width, the end cap, the line
 * join, the dash pattern with its offset, and the miter limit. The same cap value is passed for
 * all three cap arguments. The temporary native color is deleted once the pen exists, and dispose
 * deletes the pen.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * the pen for drawing path
 */
public class GDIPPen extends GDIPResource{

    private GDIP gdip = GDIPMgr.getInstance().getGdip();

    public GDIPPen(BasicStroke s, Color p) throws GDIPException{
        GDIPMgr.getInstance().checkGDIP();
        GDIPColor color = new GDIPColor(p);
        float penWidth = s.getLineWidth();
        handle = this.gdip.Pen_new(color.getHandle(), penWidth);
        color.dispose();

        int cap = getLineCap(s.getEndCap());
        gdip.Pen_SetLineCap(handle, cap, cap, cap);

        int join = getLineJoin(s.getLineJoin());
        gdip.Pen_SetLineJoin(handle, join);

        float[] dash = s.getDashArray();
        float offset = s.getDashPhase();
        if(dash != null && dash.length != 0){
            // dash lengths are given in units of the pen width
            float[] emfdash = new float[dash.length];
            for(int i = 0; i < emfdash.length; i++){

                if(i%2 == 1){
                    // Gaps lose one pen width and are divided by the width, with a divisor of at
                    // least 1, while a gap no wider than the pen is only divided; with width 2 a
                    // gap of 6 becomes 2 and a gap of 1 becomes 0.5.
                    float emfdashTemp = (dash[i]-penWidth)/Math.max(1, penWidth);
                    if(emfdashTemp <= 0){
                        emfdash[i] =  dash[i]/Math.max(1, penWidth);
                    }else{
                        emfdash[i] = emfdashTemp;
                    }
                }else{
                    // Dashes gain one pen width before the division; width 2 turns a dash of 4
                    // into 3, and width 0.5 turns it into 4.5 because the divisor is at least 1.
                    emfdash[i] = (dash[i] + penWidth)/Math.max(1, penWidth);
                }

            }

            gdip.Pen_SetDashPattern(handle, emfdash, emfdash.length);

            // The phase is scaled by the same divisor as the dash lengths.
            gdip.Pen_SetDashOffset(handle, offset/Math.max(1, penWidth));
        }

		gdip.Pen_SetMiterLimit(handle, s.getMiterLimit());
    }

    // 0 = flat, 1 = square, 2 = round
    private int getLineCap(int cap){
        // Cap values not matched below stay at 1.
        int newCap = 1;
        switch(cap){
            case BasicStroke.CAP_BUTT:
                newCap = 0;
                break;
            case BasicStroke.CAP_ROUND:
                newCap = 2;
                break;
            case BasicStroke.CAP_SQUARE:
                newCap = 1;
                break;
        }
        return newCap;
    }
    // 0 = miter, 1 = bevel, 2 = round
    private int getLineJoin(int join){
        // Join values not matched below stay at 0.
        int newJoin = 0;
        switch(join){
            case BasicStroke.JOIN_BEVEL:
                newJoin = 1;
                break;
            case BasicStroke.JOIN_MITER:
                newJoin = 0;
                break;
            case BasicStroke.JOIN_ROUND:
                newJoin = 2;
                break;
        }
        return newJoin;
    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;

        gdip.Pen_delete(handle);
        handle = 0;
    }
}
