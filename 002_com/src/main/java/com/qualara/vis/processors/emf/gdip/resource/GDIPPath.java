/*
 * Builds a native GDI+ path from a Java2D Shape. The constructor creates the path handle, walks
 * the shape's PathIterator and passes each segment to moveTo, lineTo, cubicTo, quadTo or
 * closePath, then applies the winding rule. These methods share currentPoint and startPoint, which
 * track the pen position that Java2D segments leave implicit but GDI+ add calls need explicitly,
 * so segments must arrive in path order.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.processors.emf.gdip.paras.PointF;
import com.qualara.vis.util.Copyright;

import java.awt.Shape;
import java.awt.geom.PathIterator;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GDIPPath extends GDIPResource {
	private GDIP gdip = GDIPMgr.getInstance().getGdip();

	/**
	 * Pen position: the end of the last segment, used as the first point of the next native add
	 * call.
	 */
	private PointF currentPoint = new PointF();

	/**
	 * Start of the current figure, set by moveTo so that closePath can return currentPoint to it.
	 */
	private PointF startPoint = new PointF();

	public GDIPPath(Shape shape) throws GDIPException {
		GDIPMgr.getInstance().checkGDIP();

		// The handle must exist before the loop, because every segment method writes to it.
		handle = gdip.GraphicsPath_new(0);

		PathIterator iterator = shape.getPathIterator(null);
		while (!iterator.isDone()) {
			createCurrentSegment(iterator);
			iterator.next();
		}
		setFillMode(iterator.getWindingRule());
	}

	/**
	 * Only the two Java2D winding rules are mapped, to GDI+ alternate (0) and winding (1) fill;
	 * any other value leaves the path's fill mode unchanged.
	 */
	private void setFillMode(int windingRule) throws GDIPException {
		if (windingRule == PathIterator.WIND_EVEN_ODD)
			gdip.GraphicsPath_SetFillMode(handle, 0);
		else if (windingRule == PathIterator.WIND_NON_ZERO)
			gdip.GraphicsPath_SetFillMode(handle, 1);
	}

	private void createCurrentSegment(PathIterator iterator) throws GDIPException {
		// Six slots hold the largest segment, a cubic with three points, and smaller segments
		// leave the rest unused. Coordinates are narrowed to float for the native calls, and
		// unknown segment types add nothing.
		double[] coords = new double[6];
		switch (iterator.currentSegment(coords)) {
		case PathIterator.SEG_CLOSE:
			closePath();
			break;
		case PathIterator.SEG_CUBICTO:
			cubicTo((float) coords[0], (float) coords[1], (float) coords[2], (float) coords[3], (float) coords[4],
					(float) coords[5]);
			break;
		case PathIterator.SEG_LINETO:
			lineTo((float) coords[0], (float) coords[1]);
			break;
		case PathIterator.SEG_MOVETO:
			moveTo((float) coords[0], (float) coords[1]);
			break;
		case PathIterator.SEG_QUADTO:
			quadTo((float) coords[0], (float) coords[1], (float) coords[2], (float) coords[3]);
			break;
		}
	}

	public void moveTo(float x, float y) throws GDIPException {
		// Starts a new figure without adding a point; the figure's first point comes from the next
		// segment, which begins at currentPoint.
		gdip.GraphicsPath_StartFigure(handle);
		startPoint.X = currentPoint.X = x;
		startPoint.Y = currentPoint.Y = y;
	}

	public void lineTo(float x, float y) throws GDIPException {
		gdip.GraphicsPath_AddLine(handle, currentPoint.X, currentPoint.Y, x, y);
		// Reads the end back from the native path instead of keeping (x, y), so currentPoint
		// matches what GDI+ stored.
		gdip.GraphicsPath_GetLastPoint(handle, currentPoint);
	}

	public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) throws GDIPException {
		gdip.GraphicsPath_AddBezier(handle, currentPoint.X, currentPoint.Y, x1, y1, x2, y2, x3, y3);
		gdip.GraphicsPath_GetLastPoint(handle, currentPoint);
	}

	// GDI+ has no quadratic curves, so the quadratic segment is converted to an equivalent cubic Bezier.
	public void quadTo(float x1, float y1, float x2, float y2) throws GDIPException {
		// Each control point lies two thirds of the way from an end toward the quadratic control
		// point. Example: from (0,0) with control (3,3) to (6,0), cx1,cy1 = (2,2) and cx2,cy2 =
		// (2,2) + (6,0)/3 = (4,2).
		float cx1 = currentPoint.X + (2 * (x1 - currentPoint.X) / 3);
		float cy1 = currentPoint.Y + (2 * (y1 - currentPoint.Y) / 3);
		float cx2 = cx1 + ((x2 - currentPoint.X) / 3);
		float cy2 = cy1 + ((y2 - currentPoint.Y) / 3);
		gdip.GraphicsPath_AddBezier(handle, currentPoint.X, currentPoint.Y, cx1, cy1, cx2, cy2, x2, y2);
		gdip.GraphicsPath_GetLastPoint(handle, currentPoint);
	}

	public void closePath() throws GDIPException {
		gdip.GraphicsPath_CloseFigure(handle);
		// After a close, Java2D continues from the figure's start, so the next lineTo begins
		// there.
		currentPoint.X = startPoint.X;
		currentPoint.Y = startPoint.Y;
	}

	@Override
	public void dispose() {
		// A zero handle marks the path as disposed, so repeated calls free the native path only
		// once.
		if (isDisposed())
			return;
		gdip.GraphicsPath_delete(handle);
		handle = 0;
	}

}
