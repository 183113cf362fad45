/*
 * Turns a java.awt.Shape into a native graphics path by walking its PathIterator segment by
 * segment, then sets the native fill mode from the shape's winding rule. currentPoint and
 * startPoint carry the pen position between segment calls. moveTo sets both, each drawing segment
 * reads the native path's last point back into currentPoint, and closePath returns currentPoint to
 * startPoint.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.processors.emf.gdip.paras.PointF;

import java.awt.Shape;
import java.awt.geom.PathIterator;

/**
 * GraphicsPath
 */
public class GDIPPath extends GDIPResource{

    private GDIP gdip = GDIPMgr.getInstance().getGdip();

    /**
     * Start point of the next segment, since the native AddLine and AddBezier calls need both
     * endpoints.
     */
    private PointF currentPoint = new PointF();
    /**
     * First point of the current figure, restored by closePath.
     */
    private PointF startPoint = new PointF();

    public GDIPPath(Shape p) throws GDIPException{
        GDIPMgr.getInstance().checkGDIP();
        handle = this.gdip.GraphicsPath_new(0);

        final PathIterator it = p.getPathIterator(null);
        while (!it.isDone()) {
            createCurrentSegment(it);
            it.next();
        }
        // The winding rule is read after the loop; a rule other than the two Java constants leaves
        // the fill mode set at creation.
        setFillMode(it.getWindingRule());
    }

    private void setFillMode(int rule) throws GDIPException {
        // 0 = alternate (even-odd), 1 = winding
        if (rule == PathIterator.WIND_EVEN_ODD)
            gdip.GraphicsPath_SetFillMode(handle, 0);
        else if (rule == PathIterator.WIND_NON_ZERO)
            gdip.GraphicsPath_SetFillMode(handle, 1);
    }

    private void createCurrentSegment(PathIterator it) throws GDIPException {
        // Six slots hold up to three points, and only the first 2, 4 or 6 are read depending on
        // the segment kind.
        double[] coor = new double[6];
        switch (it.currentSegment(coor)) {
            case PathIterator.SEG_MOVETO:
                moveTo((float)coor[0], (float)coor[1]);
                break;
            case PathIterator.SEG_LINETO:
                lineTo((float)coor[0], (float)coor[1]);
                break;
            case PathIterator.SEG_QUADTO:
                quadTo((float)coor[0], (float)coor[1], (float)coor[2], (float)coor[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                cubicTo((float)coor[0], (float)coor[1], (float)coor[2], (float)coor[3], (float)coor[4], (float)coor[5]);
                break;
            case PathIterator.SEG_CLOSE:
                closePath();
                break;
        }
    }

    public void moveTo(float x1, float y1) throws GDIPException {
        gdip.GraphicsPath_StartFigure(handle);
        currentPoint.X = startPoint.X = x1;
        currentPoint.Y = startPoint.Y = y1;
    }

    public void lineTo(float x1, float y1) throws GDIPException {
        gdip.GraphicsPath_AddLine(handle, currentPoint.X, currentPoint.Y, x1, y1);
        // Reading the last point back keeps currentPoint equal to the point the native path
        // stored.
        gdip.GraphicsPath_GetLastPoint(handle, currentPoint);
    }

    public void cubicTo(float ctrlx1, float ctrly1, float ctrlx2, float ctrly2, float x2, float y2) throws GDIPException {
        gdip.GraphicsPath_AddBezier(handle, currentPoint.X, currentPoint.Y, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
        gdip.GraphicsPath_GetLastPoint(handle, currentPoint);
    }

    public void quadTo(float ctrlx, float ctrly, float x1, float y1) throws GDIPException {
        // convert the quadratic curve to an equivalent cubic bezier
        float c1x = currentPoint.X + 2 * (ctrlx - currentPoint.X) / 3;
        float c1y = currentPoint.Y + 2 * (ctrly - currentPoint.Y) / 3;
        float c2x = c1x + (x1 - currentPoint.X) / 3;
        float c2y = c1y + (y1 - currentPoint.Y) / 3;
        gdip.GraphicsPath_AddBezier(handle, currentPoint.X, currentPoint.Y, c1x, c1y, c2x, c2y, x1, y1);
        gdip.GraphicsPath_GetLastPoint(handle, currentPoint);
    }

    public void closePath() throws GDIPException {
        gdip.GraphicsPath_CloseFigure(handle);
        // The pen moves back to the figure's start, so a following segment without a moveTo begins
        // there.
        currentPoint.X = startPoint.X;
        currentPoint.Y = startPoint.Y;
    }


    @Override
    public void dispose() {
        if (isDisposed())
            return;

        gdip.GraphicsPath_delete(handle);
        handle = 0;
    }
}
