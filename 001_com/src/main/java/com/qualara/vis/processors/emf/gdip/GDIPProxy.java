/*
 * Wraps every operation of the GDIP interface in a call to the matching static method of GDIPStub,
 * adding entry and exit logging and turning failure results into GDIPException. Two failure rules
 * are used: methods that return an int status throw when it is nonzero and carry that status as
 * the code, while most constructors that return a long handle throw when the handle is 0 and carry
 * the fixed code 22. Delete methods and a few getters and constructors pass results through
 * without any check. The class keeps no state, so callers own every handle: they create handles
 * before use and release them with the matching delete.
 */
package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.processors.emf.gdip.paras.PointF;
import com.qualara.vis.processors.emf.gdip.resource.GDIPException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;

/**
 * Proxy implementation of the GDI+ interface. Wraps calls to the GDIPStub
 * implementation class.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GDIPProxy implements GDIP {

    /**
     * Releases a color handle; nothing is checked or returned, so the caller gets no sign of
     * whether the release worked.
     */
    public void Color_delete(long color) {
        Log.entering(color);
        GDIPStub.Color_delete(color);
        Log.exiting();
    }

    /**
     * A zero handle from the stub counts as failure and raises GDIPException("Color_new", 22),
     * logged before it is thrown; any nonzero value is returned as the new color handle.
     */
    public long Color_new(int argb) throws GDIPException {
        Log.entering(argb);
        long result = GDIPStub.Color_new(argb);
        if (result == 0) {
            GDIPException e = new GDIPException("Color_new", 22);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The three handles go to the stub as given, and its byte array, null or empty included, is
     * returned without a check.
     */
    public byte[] DeleteEMFGraphics(long graphics, long emf, long context) {
        Log.entering(graphics, emf, context);
        byte[] result = GDIPStub.DeleteEMFGraphics(graphics, emf, context);
        Log.exiting(result);
        return result;
    }

    /**
     * The token array goes to the stub unchanged; there is no status to check.
     */
    public void GdiplusShutdown(long[] token) {
        Log.entering(new Object[]{token});
        GDIPStub.GdiplusShutdown(token);
        Log.exiting();
    }

    /**
     * Any nonzero status is thrown as GDIPException carrying that status, so a normal return
     * always yields 0. The token array is passed to the stub for it to read or fill.
     */
    public int GdiplusStartup(long[] token) throws GDIPException {
        Log.entering(new Object[]{token});
        int result = GDIPStub.GdiplusStartup(token);
        if (result != 0) {
            GDIPException e = new GDIPException("GdiplusStartup", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Same status rule as the other drawing calls: for example, a stub status of 7 throws
     * GDIPException("Graphics_DrawPath", 7), and only 0 is ever returned.
     */
    public int Graphics_DrawPath(long graphics, long pen, long path)
            throws GDIPException {
        Log.entering(graphics, pen, path);
        int result = GDIPStub.Graphics_DrawPath(graphics, pen, path);
        if (result != 0) {
            GDIPException e = new GDIPException("Graphics_DrawPath", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The int status from the stub is widened to the long return type; since nonzero throws, the
     * returned value is always 0.
     */
    public long Graphics_SetClip(long graphics, long path) throws GDIPException {
        Log.entering(graphics, path);
        int result = GDIPStub.Graphics_SetClip(graphics, path);
        if (0 != result) {
            GDIPException ex = new GDIPException("Graphics_SetClip(int graphics, int path)", result);
            Log.throwing(ex);
            throw ex;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The clip rectangle's doubles go to the stub unchanged; only a zero status returns.
     */
    public int Graphics_SetClip(long graphics, double x, double y, double width, double height) throws GDIPException {
        Log.entering(graphics, x, y, width, height);
        int result = GDIPStub.Graphics_SetClip(graphics, x, y, width, height);
        if (0 != result) {
            GDIPException ex = new GDIPException("Graphics_SetClip(int graphics, double x, double y, double width, double height)", result);
            Log.throwing(ex);
            throw ex;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Clears the clip through the stub; a nonzero status throws with that status as the code.
     */
    public int Graphics_ResetClip(long graphics) throws GDIPException {
        Log.entering(graphics);
        int result = GDIPStub.Graphics_ResetClip(graphics);
        if (0 != result) {
            GDIPException ex = new GDIPException("Graphics_ResetClip", result);
            Log.throwing(ex);
            throw ex;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Fills the path handle with the brush handle; a nonzero status throws.
     */
    public int Graphics_FillPath(long graphics, long brush, long path)
            throws GDIPException {
        Log.entering(graphics, brush, path);
        int result = GDIPStub.Graphics_FillPath(graphics, brush, path);
        if (result != 0) {
            GDIPException e = new GDIPException("Graphics_FillPath", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Forwards the text, origin, rotation, brush handle and font family, style and size. Unlike
     * most methods here, it logs only on successful exit, and a nonzero status is thrown without a
     * Log.throwing call.
     */
    public int Graphics_DrawString(long graphics, String text, float x, float y,
            double rotation, long brush, String family, int style, int size) throws GDIPException {
        int result = GDIPStub.Graphics_DrawString(graphics, text, x, y, rotation,
                brush, family, style, size);
        if (result != 0) {
            final GDIPException e = new GDIPException("Graphics_DrawString", result);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The smoothing mode integer is passed unchanged, so its meaning is defined by the stub; a
     * nonzero status throws.
     */
    public int Graphics_SetSmoothingMode(long graphics, int smoothingMode)
            throws GDIPException {
        Log.entering(graphics, smoothingMode);
        int result = GDIPStub.Graphics_SetSmoothingMode(graphics, smoothingMode);
        if (result != 0) {
            GDIPException e = new GDIPException("Graphics_SetSmoothingMode", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Appends a cubic Bezier segment: the first and fourth points are its ends and the middle two
     * are control points. A nonzero status throws.
     */
    public int GraphicsPath_AddBezier(long graphicsPath, float x1, float y1, float x2, float y2,
            float x3, float y3, float x4, float y4)
            throws GDIPException {
        Log.entering(graphicsPath, x1, y1, x2, y2, x3, y3, x4, y4);
        int result = GDIPStub.GraphicsPath_AddBezier(graphicsPath, x1, y1, x2, y2, x3, y3,
                x4, y4);
        if (result != 0) {
            GDIPException e = new GDIPException("GraphicsPath_AddBezier", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Appends a straight segment from (x1, y1) to (x2, y2); a nonzero status throws.
     */
    public int GraphicsPath_AddLine(long graphicsPath, float x1, float y1, float x2, float y2)
            throws GDIPException {
        Log.entering(graphicsPath, x1, y1, x2, y2);
        int result = GDIPStub.GraphicsPath_AddLine(graphicsPath, x1, y1, x2, y2);
        if (result != 0) {
            GDIPException e = new GDIPException("GraphicsPath_AddLine", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Appends another path handle to this one, with closeLoop forwarded as given; a nonzero status
     * throws.
     */
    public int GraphicsPath_AddPath(long graphicsPath, long addedPath, boolean closeLoop)
            throws GDIPException {
        Log.entering(graphicsPath, addedPath, closeLoop);
        int result = GDIPStub.GraphicsPath_AddPath(graphicsPath, addedPath, closeLoop);
        if (result != 0) {
            GDIPException e = new GDIPException("GraphicsPath_AddPath(", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Closes the current figure of the path through the stub; a nonzero status throws.
     */
    public int GraphicsPath_CloseFigure(long graphicsPath) throws GDIPException {
        Log.entering(graphicsPath);
        int result = GDIPStub.GraphicsPath_CloseFigure(graphicsPath);
        if (result != 0) {
            GDIPException e = new GDIPException("GraphicsPath_CloseFigure", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Starts a new figure in the path through the stub; a nonzero status throws.
     */
    public int GraphicsPath_StartFigure(long graphicsPath) throws GDIPException {
        Log.entering(graphicsPath);
        int result = GDIPStub.GraphicsPath_StartFigure(graphicsPath);
        if (result != 0) {
            GDIPException e = new GDIPException("GraphicsPath_StartFigure", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Releases a path handle with no status check.
     */
    public void GraphicsPath_delete(long graphicsPath) {
        Log.entering(graphicsPath);
        GDIPStub.GraphicsPath_delete(graphicsPath);
        Log.exiting();
    }

    /**
     * The status is returned rather than thrown, so callers must test it themselves; lastPoint is
     * handed to the stub together with the path handle.
     */
    public int GraphicsPath_GetLastPoint(long graphicsPath, PointF lastPoint) {
        Log.entering(graphicsPath, lastPoint);
        int result = GDIPStub.GraphicsPath_GetLastPoint(graphicsPath, lastPoint);
        Log.exiting(result);
        return result;
    }

    /**
     * Unlike Color_new, a zero handle is not treated as failure here; whatever the stub returns
     * goes back to the caller.
     */
    public long GraphicsPath_new(int fillMode) {
        Log.entering(fillMode);
        long result = GDIPStub.GraphicsPath_new(fillMode);
        Log.exiting(result);
        return result;
    }

    /**
     * Changes the path's fill mode to the given integer; a nonzero status throws.
     */
    public int GraphicsPath_SetFillMode(long graphicsPath, int mode)
            throws GDIPException {
        Log.entering(graphicsPath, mode);
        int result = GDIPStub.GraphicsPath_SetFillMode(graphicsPath, mode);
        if (result != 0) {
            GDIPException e = new GDIPException("GraphicsPath_SetFillMode", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The rectangle is unpacked into x, y, width and height before the stub call, so a null
     * rectangle fails in r.getX() before the stub is reached. A zero handle throws with the fixed
     * code 22.
     */
    public long NewEMFGraphics(Rectangle2D r, EmfGraphics g) throws GDIPException {
        Log.entering(r, g);
        long result = GDIPStub.NewEMFGraphics(r.getX(), r.getY(),
                r.getWidth(), r.getHeight(), g);
        if (result == 0l) {
            GDIPException e = new GDIPException("NewEMFGraphics", 22);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Releases a pen handle with no status check.
     */
    public void Pen_delete(long pen) {
        Log.entering(pen);
        GDIPStub.Pen_delete(pen);
        Log.exiting();
    }

    /**
     * Builds a pen from a color handle and a width; a zero result is returned to the caller rather
     * than thrown.
     */
    public long Pen_new(long color, float width) {
        Log.entering(color, width);
        long result = GDIPStub.Pen_new(color, width);
        Log.exiting(result);
        return result;
    }

    /**
     * The dash pattern array and offset are forwarded as given; a nonzero status throws.
     */
    public int Pen_SetDashPattern(long pen, float[] pattern, int offset)
            throws GDIPException {
        Log.entering(pen, pattern, offset);
        int result = GDIPStub.Pen_SetDashPattern(pen, pattern, offset);
        if (result != 0) {
            GDIPException e = new GDIPException("Pen_SetDashPattern", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Sets where the pen's dash pattern starts; a nonzero status throws.
     */
    public int Pen_SetDashOffset(long pen, float dashOffset) throws GDIPException {
        Log.entering(pen, dashOffset);
        int result = GDIPStub.Pen_SetDashOffset(pen, dashOffset);
        if (result != 0) {
            GDIPException e = new GDIPException("Pen_SetDashOffset", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The dash style integer is passed unchanged; a nonzero status throws.
     */
    public int Pen_SetDashStyle(long pen, int dashStyle) throws GDIPException {
        Log.entering(pen, dashStyle);
        int result = GDIPStub.Pen_SetDashStyle(pen, dashStyle);
        if (result != 0) {
            GDIPException e = new GDIPException("Pen_SetDashStyle", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Start, end and dash caps are set in one stub call, so a nonzero status throws with no sign
     * of which cap was rejected.
     */
    public int Pen_SetLineCap(long pen, int startCap, int endCap, int dashCap)
            throws GDIPException {
        Log.entering(pen, startCap, endCap, dashCap);
        int result = GDIPStub.Pen_SetLineCap(pen, startCap, endCap, dashCap);
        if (result != 0) {
            GDIPException e = new GDIPException("Pen_SetLineCap", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The line join integer is passed unchanged; a nonzero status throws.
     */
    public int Pen_SetLineJoin(long pen, int lineJoin) throws GDIPException {
        Log.entering(pen, lineJoin);
        int result = GDIPStub.Pen_SetLineJoin(pen, lineJoin);
        if (result != 0) {
            GDIPException e = new GDIPException("Pen_SetLineJoin", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The miter limit float is passed unchanged; a nonzero status throws.
     */
    public int Pen_SetMiterLimit(long pen, float miterLimit) throws GDIPException {
        Log.entering(pen, miterLimit);
        int result = GDIPStub.Pen_SetMiterLimit(pen, miterLimit);
        if (result != 0) {
            GDIPException e = new GDIPException("Pen_SetMiterLimit", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Releases a solid brush handle with no status check.
     */
    public void SolidBrush_delete(long brush) {
        Log.entering(brush);
        GDIPStub.SolidBrush_delete(brush);
        Log.exiting();
    }

    /**
     * A zero handle throws with the fixed code 22. A nonzero handle is returned without a
     * Log.exiting call.
     */
    public long SolidBrush_new(long color) throws GDIPException {
        Log.entering(color);
        long brush = GDIPStub.SolidBrush_new(color);
        if (brush == 0l) {
            GDIPException e = new GDIPException("SolidBrush_new", 22);
            Log.throwing(e);
            throw e;
        }
        return brush;
    }

    /**
     * Releases a linear gradient brush handle with no status check.
     */
    public void LinearGradientBrush_delete(long brush) {
        Log.entering(brush);
        GDIPStub.LinearGradientBrush_delete(brush);
        Log.exiting();
    }

    /**
     * The gradient runs from (x1, y1) to (x2, y2) between two color handles; a zero handle throws
     * with code 22.
     */
    public long LinearGradientBrush_new(float x1, float y1, float x2, float y2,
            long startColor, long endColor) throws GDIPException {
        Log.entering(x1, y1, x2, y2, startColor, endColor);
        long result = GDIPStub.LinearGradientBrush_new(x1, y1, x2, y2, startColor, endColor);
        if (result == 0l) {
            GDIPException e = new GDIPException("LinearGradientBrush_new", 22);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Builds a gradient brush from a path handle; a zero handle throws with code 22.
     */
    public long PathGradientBrush_new(long graphicsPath) throws GDIPException {
        Log.entering(graphicsPath);
        long brush = GDIPStub.PathGradientBrush_new(graphicsPath);
        if (brush == 0l) {
            GDIPException e = new GDIPException("PathGradientBrush_new", 22);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(brush);
        return brush;
    }

    /**
     * Releases a path gradient brush handle with no status check.
     */
    public void PathGradientBrush_delete(long brush) {
        Log.entering(brush);
        GDIPStub.PathGradientBrush_delete(brush);
        Log.exiting();
    }

    /**
     * Sets the center color of a path gradient brush from a color handle; a nonzero status throws.
     */
    public int PathGradientBrush_SetCenterColor(long brush, long color)
            throws GDIPException {
        Log.entering(brush, color);
        int result = GDIPStub.PathGradientBrush_SetCenterColor(brush, color);
        if (result != 0) {
            GDIPException e = new GDIPException("PathGradientBrush_SetCenterColor", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Moves the gradient's center point to (x, y); a nonzero status throws.
     */
    public int PathGradientBrush_SetCenterPoint(long brush, float x, float y)
            throws GDIPException {
        Log.entering(brush, x, y);
        int result = GDIPStub.PathGradientBrush_SetCenterPoint(brush, x, y);
        if (result != 0) {
            GDIPException e = new GDIPException("PathGradientBrush_SetCenterPoint", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * The single color handle goes to the stub's plural SetSurroundColors call, and the exception
     * message uses that plural name.
     */
    public int PathGradientBrush_SetSurroundColor(long brush, long color)
            throws GDIPException {
        Log.entering(brush, color);
        int result = GDIPStub.PathGradientBrush_SetSurroundColors(brush, color);
        if (result != 0) {
            GDIPException e = new GDIPException("PathGradientBrush_SetSurroundColors", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Releases a bitmap handle with no status check.
     */
    public void Bitmap_delete(long bitmap) {
        Log.entering(bitmap);
        GDIPStub.Bitmap_delete(bitmap);
        Log.exiting();
    }

    /**
     * Builds a bitmap from a stream handle and a second long argument; a zero handle throws with
     * code 22.
     */
    public long Bitmap_new(long stream, long useImageColors) throws GDIPException {
        Log.entering(stream, useImageColors);
        long result = GDIPStub.Bitmap_new(stream, useImageColors);
        if (result == 0l) {
            GDIPException e = new GDIPException("Bitmap_new", 22);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Builds a bitmap from a width, a height and an int pixel buffer passed as given; a zero
     * handle throws with code 22.
     */
    public long Bitmap_new(int width, int height, int[] buffer) throws GDIPException {
        Log.entering(width, height, buffer);
        long result = GDIPStub.Bitmap_new(width, height, buffer);
        if (result == 0l) {
            GDIPException e = new GDIPException("Bitmap_new", 22);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Uses the same width, height and buffer arguments as Bitmap_new but calls a separate stub
     * method; a zero handle throws with code 22.
     */
    public long CreateHBITMAP(int width, int height, int[] buffer) throws GDIPException {
        Log.entering(width, height, buffer);
        long result = GDIPStub.CreateHBITMAP(width, height, buffer);
        if (result == 0l) {
            GDIPException e = new GDIPException("CreateHBITMAP", 22);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * Draws the image handle at the integer position (x, y); a nonzero status throws.
     */
    public int Graphics_DrawImage(long graphics, long image, int x,
            int y) throws GDIPException {
        Log.entering(graphics, image, x, y);
        int result = GDIPStub.Graphics_DrawImage(graphics, image, x, y);
        if (result != 0) {
            GDIPException e = new GDIPException("Graphics_DrawImage", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }

    /**
     * This overload also passes a destination width and height to the stub, and its entry is
     * logged without arguments. A nonzero status throws.
     */
    public int Graphics_DrawImage(long graphics, long image, int destX,
            int destY, int destWidth, int destHeight) throws GDIPException{
        Log.entering();
        int result = GDIPStub.Graphics_DrawImage(graphics, image, destX,
                destY, destWidth, destHeight);
        if (result != 0) {
            GDIPException e = new GDIPException("Graphics_DrawImage", result);
            Log.throwing(e);
            throw e;
        }
        Log.exiting(result);
        return result;
    }
}
